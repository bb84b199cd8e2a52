/*
 * Builds the emplois section as three tabs: recent, by type, and by department. The tab titles,
 * layout and section block come through the arguments for the base fragment. buildFragment maps a
 * tab index to its child fragment. Index 0 is the newest emplois list. Index 1 is a count grouped
 * by type and index 2 a count grouped by administration. Both grouped tabs get a query suffix
 * ending in the filter key to append.
 */
package ma.emploispublic.mobile.fragments;

import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import ma.emploispublic.mobile.R;

public class EmploisMenuFragment extends BaseConcoursTypeFragment {

    public static Fragment newInstance() {

        Bundle args = new Bundle();
        // The titles array order must match the indices handled in buildFragment: 0, 1, 2.
        args.putIntArray("sectionTitles", new int[]{R.string.recents, R.string.type, R.string.departement});
        args.putInt("layoutId", R.layout.fragment_concours_etat);
        args.putInt("sectionBlocId", R.id.sectionsServiceEtat);

        Fragment fragment = new EmploisMenuFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Clearing before the base call drops entries already in the menu, so only what the base
        // class adds (if anything) shows for this screen.
        menu.clear();
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected Fragment buildFragment(int itemId) {
        Fragment fragment = null;

        // Any index other than 0, 1 or 2 returns null.
        if (itemId == 0) {
            fragment = NewestEmploiSuperieursFragment.newInstance("emplois.json?next=%d");
        } else if (itemId == 1) {
            fragment = ConcoursGroupFragment.newInstance("count/emplois/by/type.json",
                    R.layout.list_item_concours_by_grade, "?next=%d&type=", "emplois");
        } else if (itemId == 2) {
            fragment = ConcoursGroupFragment.newInstance("count/emplois/by/administration.json",
                    R.layout.list_item_concours_by_dep, "?next=%d&administration=", "emplois");
        }

        return fragment;
    }
}
