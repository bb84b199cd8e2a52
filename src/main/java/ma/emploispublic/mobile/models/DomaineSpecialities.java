/*
 * Read-only holder of a domain's id, its Arabic and French labels and its Specialite list; the
 * class never assigns its fields, so they stay null unless set from outside.
 */
package ma.emploispublic.mobile.models;

import java.util.List;

public class DomaineSpecialities {
    String id_domaine;
    String lib_domaine_ar;
    String lib_domaine_fr;
    List<Specialite> specialites;

    public String getLib_domaine_ar() {
        return lib_domaine_ar;
    }

    public String getLib_domaine_fr() {
        return lib_domaine_fr;
    }

    public String getId_domaine() {
        return id_domaine;
    }

    public List<Specialite> getSpecialites() {
        return specialites;
    }
}
