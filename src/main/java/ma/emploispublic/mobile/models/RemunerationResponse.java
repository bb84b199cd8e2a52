/*
 * Holds an int error, two arrays of Remuneration entries and the strings salaireBrut and
 * salaireNet, all exposed only through getters. The arrays are returned as they are, so callers
 * share the same array object.
 */
package ma.emploispublic.mobile.models;

public class RemunerationResponse {

    private int error;
    private Remuneration[] bruts;
    private Remuneration[] retenues;

    private String salaireBrut;
    private String salaireNet;

    public int getError() {
        return error;
    }

    public Remuneration[] getBruts() {
        return bruts;
    }

    public Remuneration[] getRetenues() {
        return retenues;
    }

    public String getSalaireBrut() {
        return salaireBrut;
    }

    public String getSalaireNet() {
        return salaireNet;
    }
}
