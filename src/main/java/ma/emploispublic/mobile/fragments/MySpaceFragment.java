/*
 * Builds the signed-in user's space as a two-tab pager on top of BaseTabFragment. newInstance puts
 * view_pager_espace in the arguments, and onActivityCreated passes setupViewPager a
 * followed-concours list and an alerts list.
 */
package ma.emploispublic.mobile.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ma.emploispublic.mobile.R;

/**
 * The signed-in user's space: the concours followed and the alerts.
 */
public class MySpaceFragment extends BaseTabFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each list fragment gets the relative API path it loads. The tab order, concours at index
        // 0 and alerts at index 1, is the order AccountTest addresses the tabs by.
        setupViewPager(
                new PagerItem(MyConcoursFragment.newInstance("user/my/concours.json"),
                        getString(R.string.mes_concours)),
                new PagerItem(MesAlertesFragment.newInstance("user/alerts.json"),
                        getString(R.string.mes_alertes))
        );
    }

    public static Fragment newInstance() {
        Bundle args = new Bundle();
        Fragment fragment = new MySpaceFragment();
        args.putInt(VIEWPAGER_ID, R.id.view_pager_espace);
        fragment.setArguments(args);

        return fragment;
    }
}
