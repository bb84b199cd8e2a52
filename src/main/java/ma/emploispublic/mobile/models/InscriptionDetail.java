/*
 * Bundle of reference lists of Niveau, Pays, Province, Age, TypeEtablissement and
 * DomaineSpecialities, the last pairing each domain with its Specialite list. Only getters exist,
 * and any list that is never assigned stays null.
 */
package ma.emploispublic.mobile.models;

import java.util.List;

public class InscriptionDetail {

    List<Niveau> niveau;
    List<Pays> pays;
    List<Province> provinces;
    List<Age> ages;
    List<TypeEtablissement> types_etablissements;
    List<DomaineSpecialities> specialites;

    public List<Niveau> getNiveau() {
        return niveau;
    }

    public List<Pays> getPays() {
        return pays;
    }

    public List<Province> getProvinces() {
        return provinces;
    }

    public List<Age> getAges() {
        return ages;
    }

    public List<TypeEtablissement> getTypes_etablissements() {
        return types_etablissements;
    }

    public List<DomaineSpecialities> getSpecialites() {
        return specialites;
    }
}
