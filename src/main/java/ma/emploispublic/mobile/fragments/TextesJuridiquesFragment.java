/*
 * Builds the legal-texts screen as a two-tab pager on top of BaseTabFragment. newInstance stores
 * view_pager_textes in the arguments, and onActivityCreated gives setupViewPager one
 * TextesListFragment per tab.
 */
package ma.emploispublic.mobile.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ma.emploispublic.mobile.R;

/**
 * Two tabs of legal texts, for the concours and for the emplois supérieurs; a title opens its PDF.
 */
public class TextesJuridiquesFragment extends BaseTabFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each list takes a titles array and then a links array, the same pairing as the FAQ tabs'
        // questions and answers; the order of the two arguments matters.
        setupViewPager(
                new PagerItem(TextesListFragment.newInstance(R.array.textes_concours_titles, R.array.textes_concours_links),
                        getString(R.string.concours)),
                new PagerItem(TextesListFragment.newInstance(R.array.textes_emplois_titles, R.array.textes_emplois_links),
                        getString(R.string.emplois_superieurs))
        );
    }

    public static Fragment newInstance() {
        Bundle args = new Bundle();
        Fragment fragment = new TextesJuridiquesFragment();
        args.putInt(VIEWPAGER_ID, R.id.view_pager_textes);
        fragment.setArguments(args);

        return fragment;
    }
}
