/*
 * Plain holder for a job posting: ministry, post and job titles in Arabic and French pairs,
 * publication and filing dates kept as unparsed strings, a contact name, an email, two file-name
 * fields and a list of Fichier entries. It has only a no-argument constructor and getters and
 * never assigns its own fields, so every value stays at its default until set from outside.
 */
package ma.emploispublic.mobile.models;

import java.util.List;

public class Emploi {

    private int id;
    private String ministere_ar;
    private String ministere_fr;
    private String poste_ar;
    private String poste_fr;
    private String emploi_ar;
    private String emploi_fr;
    private String datePublication;
    private String dateDepot;
    private String nomContact;
    private String email;
    private String fichierArrete;
    private String fichierListeConvoques;
    /**
     * Null, not an empty list, until assigned.
     */
    private List<Fichier> fichiers;

    public Emploi(){

    }

    /*
     * GETTERS
     */
    public int getId() {
        return id;
    }
    
    public String getMinistere_ar() {
        return ministere_ar;
    }

    public String getMinistere_fr() {
        return ministere_fr;
    }
    
    public String getPoste_ar() {
        return poste_ar;
    }

    public String getPoste_fr() {
        return poste_fr;
    }

    public String getEmploi_ar() {
        return emploi_ar;
    }

    public String getEmploi_fr() {
        return emploi_fr;
    }

    public String getDatePublication() {
        return datePublication;
    }

    public String getDateDepot() {
        return dateDepot;
    }

    public String getNomContact() {
        return nomContact;
    }

    public String getEmail() { return email; }

    public String getFichierArrete() {
        return fichierArrete;
    }

    public String getFichierListeConvoques() {
        return fichierListeConvoques;
    }

    public List<Fichier> getFichiers() {
        return fichiers;
    }

}
