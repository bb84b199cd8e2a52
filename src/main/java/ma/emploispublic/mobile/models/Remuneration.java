/*
 * Pairs a nom string with a valeur string, both read-only through getters.
 */
package ma.emploispublic.mobile.models;

public class Remuneration {

    private String nom;

    private String valeur;

    public String getNom() {
        return nom;
    }

    public String getValeur() {
        return valeur;
    }
}
