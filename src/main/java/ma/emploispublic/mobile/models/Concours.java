/*
 * Describes one competition announcement with its details, dates and the names of its related
 * document files, and passes it between components as a Parcelable. The static methods turn a
 * status string into a localized label and a status icon; both compare without regard to case
 * against the Etat constants. Fields are set through the no-argument constructor and setters, or
 * rebuilt from a Parcel. Every date and file field is a plain string, and only nbPostes and id are
 * numeric.
 */
package ma.emploispublic.mobile.models;

import android.os.Parcel;
import android.os.Parcelable;

import ma.emploispublic.mobile.MFPApplication;
import ma.emploispublic.mobile.R;

import timber.log.Timber;

public class Concours implements Parcelable {

    private long id;

    private String administration;

    private String grade;

    private String echelle;

    /**
     * A primitive int, so an unset value reads as 0, and 0 also goes through the parcel.
     */
    private int nbPostes;

    private String etat;

    private String detail;

    private String salaire;

    private String dateConcour;

    private String datePublication;

    private String dateDepot;

    private String email;

    private String fichierArrete;

    private String fichierListeConvoques;

    private String fichierListeConvoquesOral;

    private String fichierListeAdmis;

    private String fichierListeAttente;

    private String fichierListeDesistement;

    /**
     * Known values of the etat status string; both status methods test a value against these names
     * without regard to case.
     */
    public static class Etat {
        public static final String REPORTE = "reporte";
        public static final String ANNULE = "annule";
        public static final String CONVOCATION = "convocation";
        public static final String ORAL = "convocation_oral";
        public static final String DESISTEMENTS = "desistements";
        public static final String RESULTAT = "resultat";
        public static final String AVIS = "avis";
    }

    /**
     * Returns the localized label for a status, or null for null and for any unknown value, so
     * callers must handle null. For example "RESULTAT" and "resultat" both give liste_resultats.
     * The constants are distinct, so the order of the checks does not change the result.
     */
    public static CharSequence getConcoursStatus(String status) {
        // Logs the raw status on every call, including null or unknown values.
        Timber.d("Concours Status is %s", status);
        if (Etat.RESULTAT.equalsIgnoreCase(status)) {
            return MFPApplication.getInstance().getResources().getString(R.string.liste_resultats);
        } else if (Etat.REPORTE.equalsIgnoreCase(status)) {
            return MFPApplication.getInstance().getResources().getString(R.string.reporter);
        } else if (Etat.ANNULE.equalsIgnoreCase(status)) {
            return MFPApplication.getInstance().getResources().getString(R.string.annuler);
        } else if (Etat.CONVOCATION.equalsIgnoreCase(status)) {
            return MFPApplication.getInstance().getResources().getString(R.string.liste_convoques);
        } else if (Etat.AVIS.equalsIgnoreCase(status)) {
            return MFPApplication.getInstance().getResources().getString(R.string.avis_concours);
        } else if (Etat.ORAL.equalsIgnoreCase(status)) {
            // Context.getString reads the same resources as getResources().getString, so these two
            // branches behave like the others.
            return MFPApplication.getInstance().getString(R.string.liste_convoques_oral);
        } else if (Etat.DESISTEMENTS.equalsIgnoreCase(status)) {
            return MFPApplication.getInstance().getString(R.string.liste_desistements);
        }
        return null;
    }

    /**
     * Always returns a drawable id. "avis" has no branch here, so it shares the default icon with
     * null and unknown values, while getConcoursStatus does give it its own label.
     */
    public static int getConcoursDrawableStatusId(String status) {
        if (Etat.RESULTAT.equalsIgnoreCase(status)) {
            return R.drawable.resultats;
        } else if (Etat.REPORTE.equalsIgnoreCase(status)) {
            return R.drawable.report;
        } else if (Etat.ANNULE.equalsIgnoreCase(status)) {
            return R.drawable.annule;
        } else if (Etat.CONVOCATION.equalsIgnoreCase(status)) {
            return R.drawable.ecrit;
        } else if (Etat.ORAL.equalsIgnoreCase(status)) {
            return R.drawable.oral;
        } else if (Etat.DESISTEMENTS.equalsIgnoreCase(status)) {
            return R.drawable.desiste;
        } else {
            return R.drawable.nouvelle;
        }
    }

    /**
     * Leaves every string field null and id and nbPostes at 0 until setters fill them.
     */
    public Concours() {

    }

    /**
     * Reads the 18 values in exactly the order writeToParcel writes them: a long id, three
     * strings, the int nbPostes, then thirteen strings. A mismatch shifts every later field.
     */
    protected Concours(Parcel in) {
        id = in.readLong();
        administration = in.readString();
        grade = in.readString();
        echelle = in.readString();
        nbPostes = in.readInt();
        etat = in.readString();
        detail = in.readString();
        salaire = in.readString();
        dateConcour = in.readString();
        datePublication = in.readString();
        dateDepot = in.readString();
        email = in.readString();
        fichierArrete = in.readString();
        fichierListeConvoques = in.readString();
        fichierListeConvoquesOral = in.readString();
        fichierListeAdmis = in.readString();
        fichierListeAttente = in.readString();
        fichierListeDesistement = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order defines the parcel layout that the Parcel constructor mirrors, so a new
        // field must be added at the same point in both methods.
        dest.writeLong(id);
        dest.writeString(administration);
        dest.writeString(grade);
        dest.writeString(echelle);
        dest.writeInt(nbPostes);
        dest.writeString(etat);
        dest.writeString(detail);
        dest.writeString(salaire);
        dest.writeString(dateConcour);
        dest.writeString(datePublication);
        dest.writeString(dateDepot);
        dest.writeString(email);
        dest.writeString(fichierArrete);
        dest.writeString(fichierListeConvoques);
        dest.writeString(fichierListeConvoquesOral);
        dest.writeString(fichierListeAdmis);
        dest.writeString(fichierListeAttente);
        dest.writeString(fichierListeDesistement);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Concours> CREATOR = new Creator<Concours>() {
        @Override
        public Concours createFromParcel(Parcel in) {
            return new Concours(in);
        }

        @Override
        public Concours[] newArray(int size) {
            return new Concours[size];
        }
    };

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAdministration() {
        return administration;
    }

    public void setAdministration(String administration) {
        this.administration = administration;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getEchelle() {
        return echelle;
    }

    public void setEchelle(String echelle) {
        this.echelle = echelle;
    }

    public int getNbPostes() {
        return nbPostes;
    }

    public void setNbPostes(int nbPostes) {
        this.nbPostes = nbPostes;
    }

    public String getEtat() {
        return etat;
    }

    public void setEtat(String etat) {
        this.etat = etat;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getSalaire() {
        return salaire;
    }

    public void setSalaire(String salaire) {
        this.salaire = salaire;
    }

    public String getDateConcour() {
        return dateConcour;
    }

    public void setDateConcour(String dateConcour) {
        this.dateConcour = dateConcour;
    }

    public String getDatePublication() {
        return datePublication;
    }

    public void setDatePublication(String datePublication) {
        this.datePublication = datePublication;
    }

    public String getDateDepot() {
        return dateDepot;
    }

    public void setDateDepot(String dateDepot) {
        this.dateDepot = dateDepot;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFichierArrete() {
        return fichierArrete;
    }

    public void setFichierArrete(String fichierArrete) {
        this.fichierArrete = fichierArrete;
    }

    @Override
    public String toString() {
        // The file fields are listed in a different order than in the parcel, so this text does
        // not reflect the parcel layout.
        return "Concours{" +
                "id=" + id +
                ", administration='" + administration + '\'' +
                ", grade='" + grade + '\'' +
                ", echelle='" + echelle + '\'' +
                ", nbPostes=" + nbPostes +
                ", etat='" + etat + '\'' +
                ", detail='" + detail + '\'' +
                ", salaire='" + salaire + '\'' +
                ", dateConcour='" + dateConcour + '\'' +
                ", datePublication='" + datePublication + '\'' +
                ", dateDepot='" + dateDepot + '\'' +
                ", email='" + email + '\'' +
                ", fichierArrete='" + fichierArrete + '\'' +
                ", fichierListeAdmis='" + fichierListeAdmis + '\'' +
                ", fichierListeAttente='" + fichierListeAttente + '\'' +
                ", fichierListeConvoques='" + fichierListeConvoques + '\'' +
                ", fichierListeConvoquesOral='" + fichierListeConvoquesOral + '\'' +
                ", fichierListeDesistement='" + fichierListeDesistement + '\'' +
                '}';
    }

    public String getFichierListeConvoques() {
        return fichierListeConvoques;
    }

    public void setFichierListeConvoques(String fichierListeConvoques) {
        this.fichierListeConvoques = fichierListeConvoques;
    }

    public String getFichierListeConvoquesOral() {
        return fichierListeConvoquesOral;
    }

    public void setFichierListeConvoquesOral(String fichierListeConvoquesOral) {
        this.fichierListeConvoquesOral = fichierListeConvoquesOral;
    }

    public String getFichierListeAdmis() {
        return fichierListeAdmis;
    }

    public void setFichierListeAdmis(String fichierListeAdmis) {
        this.fichierListeAdmis = fichierListeAdmis;
    }

    public String getFichierListeAttente() {
        return fichierListeAttente;
    }

    public void setFichierListeAttente(String fichierListeAttente) {
        this.fichierListeAttente = fichierListeAttente;
    }

    public String getFichierListeDesistement() {
        return fichierListeDesistement;
    }

    public void setFichierListeDesistement(String fichierListeDesistement) {
        this.fichierListeDesistement = fichierListeDesistement;
    }
}
