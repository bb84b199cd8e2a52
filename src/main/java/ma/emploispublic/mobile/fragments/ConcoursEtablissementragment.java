/*
 * Declares a competitions screen for administration type "ep" with two sections. newInstance packs
 * the title resources, layout and section container id into arguments for
 * BaseConcoursTypeFragment. buildFragment returns a recent list for index 0, a per-administration
 * count list for index 1, and null otherwise.
 */
package ma.emploispublic.mobile.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ma.emploispublic.mobile.R;

public class ConcoursEtablissementragment extends BaseConcoursTypeFragment {
    public static final String TYPE_ADMINISTRATION = "ep";

    public ConcoursEtablissementragment() {
    }

    public static Fragment newInstance(){
        Fragment fragment = new ConcoursEtablissementragment();
        Bundle bundle = new Bundle();

        // Two titles, one for each index buildFragment handles; any other index yields null there.
        bundle.putIntArray("sectionTitles", new int[]{R.string.recents, R.string.etablissement});
        bundle.putInt("layoutId", R.layout.fragment_concours_etab_public);
        bundle.putInt("sectionBlocId", R.id.sectionsEtabPublic);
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
                fragment = ConcoursGroupFragment.newInstance("count/concours/by/administration.json?typeAdministration="+TYPE_ADMINISTRATION,
                        R.layout.list_item_concours_by_dep, "?next=%d&typeAdministration="+TYPE_ADMINISTRATION+"&administration=", "concours");
                break;
        }

        return fragment;
    }

}
