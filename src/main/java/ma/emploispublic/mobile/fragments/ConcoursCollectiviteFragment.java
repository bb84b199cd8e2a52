/*
 * Declares a competitions screen for administration type "ct" with three sections. newInstance
 * stores the section title resources, the layout and the section container id as arguments for
 * BaseConcoursTypeFragment. buildFragment returns the child fragment for a section index, or null
 * for any index other than 0, 1 or 2.
 */
package ma.emploispublic.mobile.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ma.emploispublic.mobile.R;

public class ConcoursCollectiviteFragment extends BaseConcoursTypeFragment {

    public static final String TYPE_ADMINISTRATION = "ct";

    public ConcoursCollectiviteFragment() {
    }

    public static Fragment newInstance(){
        Fragment fragment = new ConcoursCollectiviteFragment();
        Bundle bundle = new Bundle();

        // The title order matches the indices in buildFragment: 0 is the recent list, 1 is grouped
        // by collectivite and 2 is grouped by grade.
        bundle.putIntArray("sectionTitles", new int[]{R.string.recents, R.string.collectivite, R.string.grade});
        bundle.putInt("layoutId", R.layout.fragment_concours_collectivite_terr);
        bundle.putInt("sectionBlocId", R.id.sectionsCollectiviteTerr);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected Fragment buildFragment(int sectionNumber){
        Fragment fragment = null;

        switch (sectionNumber) {
            case 0:
                fragment = ConcoursTypeFragment.newInstance("concours.json?typeAdministration="+TYPE_ADMINISTRATION+"&next=%d", TYPE_ADMINISTRATION);
                break;

            case 1:
                // Counts per administration. The search prefix keeps a %d for the page and ends
                // with an empty administration parameter; the same prefix shape with a grade
                // parameter is used in case 2.
                fragment = ConcoursGroupFragment.newInstance("count/concours/by/administration.json?typeAdministration="+TYPE_ADMINISTRATION,
                        R.layout.list_item_concours_by_dep, "?next=%d&typeAdministration="+TYPE_ADMINISTRATION+"&administration=", "concours");
                break;

            case 2:
                fragment = ConcoursGroupFragment.newInstance("count/concours/by/grade.json?typeAdministration="+TYPE_ADMINISTRATION,
                        R.layout.list_item_concours_by_grade, "?next=%d&typeAdministration="+TYPE_ADMINISTRATION+"&grade=", "concours");
                break;
        }
        return fragment;
    }


}
