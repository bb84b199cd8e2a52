/*
 * Shows three concours lists as pager tabs: state services, public establishments and territorial
 * collectivities. It also opens the concours search screen from the options menu. newInstance puts
 * the pager view id in the arguments under "VIEWPAGER_ID". onActivityCreated then fills that pager
 * with one PagerItem per tab, each pairing a child fragment with its localized title.
 */
package ma.emploispublic.mobile.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import ma.emploispublic.mobile.R;
import ma.emploispublic.mobile.activities.ConcoursSearchActivity;

public class ConcoursMenuFragment extends BaseTabFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Tabs appear in the order of these PagerItem arguments, so reordering them reorders the
        // tabs.
        setupViewPager(
                new PagerItem(ConcoursEtatFragment.newInstance(),
                        getString(R.string.service_etat)),
                new PagerItem(ConcoursEtablissementragment.newInstance(),
                        getString(R.string.etablissements_publics)),
                new PagerItem(ConcoursCollectiviteFragment.newInstance(),
                        getString(R.string.collectivites_territoriales))
        );
    }

    public static Fragment newInstance() {
        Bundle args = new Bundle();
        Fragment fragment = new ConcoursMenuFragment();
        args.putInt("VIEWPAGER_ID", R.id.view_pager_concours);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call the fragment gets no menu callbacks, and the search action below would
        // never reach onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_search:
                // The extra "search_base_url" is "concours", so the search screen opened from here
                // works on concours rather than emplois.
                startActivity(new Intent(getContext(), ConcoursSearchActivity.class)
                        .putExtra("search_base_url", "concours"));
                return true;
        }
        // Any item other than search falls through to the default handling, so other menu actions
        // keep working.
        return super.onOptionsItemSelected(item);
    }
}
