/*
 * Holds two name strings, a nature string and an int id_type, all read-only through getters;
 * id_type stays 0 when not filled.
 */
package ma.emploispublic.mobile.models;

public class Type {
    private String nom_type_ar;
    private String nom_type_fr;
    private String nature;
    private int id_type;

    public String getNom_type_ar() {
        return nom_type_ar;
    }

    public String getNom_type_fr() {
        return nom_type_fr;
    }

    public String getNature() {
        return nature;
    }

    public int getId_type() {
        return id_type;
    }
}
