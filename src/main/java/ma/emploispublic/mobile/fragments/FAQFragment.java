/*
 * Builds the FAQ screen as a two-tab pager on top of BaseTabFragment. newInstance stores the
 * pager's view id in the arguments, and once the activity exists onActivityCreated hands
 * setupViewPager one FAQChildFragment per tab, each fed a pair of string-array resources.
 */
package ma.emploispublic.mobile.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ma.emploispublic.mobile.R;

/**
 * Two tabs of questions: the concours and the personal space.
 */
public class FAQFragment extends BaseTabFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each child takes a questions array and then an answers array, so the order of the two
        // arguments must stay question first.
        setupViewPager(
                new PagerItem(FAQChildFragment.newInstance(R.array.faq_concours_questions, R.array.faq_concours_answers),
                        getString(R.string.concours)),
                new PagerItem(FAQChildFragment.newInstance(R.array.faq_espace_questions, R.array.faq_espace_answers),
                        getString(R.string.mon_espace))
        );
    }

    public static Fragment newInstance() {
        Bundle args = new Bundle();
        Fragment fragment = new FAQFragment();
        // Stored under the key inherited from BaseTabFragment; this screen uses view_pager_faq, an
        // id of its own.
        args.putInt(VIEWPAGER_ID, R.id.view_pager_faq);
        fragment.setArguments(args);

        return fragment;
    }
}
