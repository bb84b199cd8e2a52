/*
 * Shows two pager tabs, recent concours and recent emplois supérieurs. Each tab's child fragment
 * gets a listing endpoint whose %d placeholder takes the "next" query value. newInstance stores
 * the pager view id under "VIEWPAGER_ID" in the arguments. onActivityCreated then sets up the
 * pager with both tabs in order.
 */
package ma.emploispublic.mobile.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ma.emploispublic.mobile.R;

public class LastAnnouncementsFragment extends BaseTabFragment {

    /**
     * These are format templates, not ready URLs: "%d" must be filled with the next value before a
     * request is made.
     */
    public static final String LAST_CONCOURS_ENDPOINT = "concours.json?next=%d";
    public static final String LAST_EMPLOIS_ENDPOINT = "emplois.json?next=%d";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupViewPager(
                new PagerItem(ConcoursLastAnnFragment.newInstance(LAST_CONCOURS_ENDPOINT),
                        getString(R.string.concours)),
                new PagerItem(EmploiSuperieursFragment.newInstance(LAST_EMPLOIS_ENDPOINT),
                        getString(R.string.emplois_superieurs))
        );
    }

    public static Fragment newInstance() {
        Bundle args = new Bundle();
        Fragment fragment = new LastAnnouncementsFragment();
        args.putInt("VIEWPAGER_ID", R.id.view_pager_annonces);
        fragment.setArguments(args);

        return fragment;
    }

}
