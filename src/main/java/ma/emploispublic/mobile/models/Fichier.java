/*
 * File reference holding a numeric id, a file name and a Type, readable only through getters.
 */
package ma.emploispublic.mobile.models;

public class Fichier {

    private int id_fichier;
    private String nom_fichier;
    private Type type;

    public Fichier(){

    }

    public String getNom_fichier() {
        return nom_fichier;
    }

    public int getId_fichier() {
        return id_fichier;
    }

    public Type getType() {
        return type;
    }
}
