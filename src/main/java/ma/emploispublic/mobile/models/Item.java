/*
 * Posting record that serves four roles at once: an entry with integer view-type codes and
 * collapsible children, an ORMLite table whose persisted columns carry @DatabaseField, a Gson
 * target whose keys come from @SerializedName, and a Parcelable that can be passed between Android
 * components. parse fills the fields from an org.json object and buildAttachedFiles appends its
 * attachments to fichiersAutres. The locale getters pick the Arabic field for "ar" and the French
 * one otherwise. copyItem and deepCopy duplicate an item field by field, and save is a no-op here
 * that LastConcours overrides with a real write.
 */
package ma.emploispublic.mobile.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Item implements Parcelable {

    /**
     * View-type codes; the loading code uses 10 so it stays clear of the 0 to 5 range of the
     * others, and all values must stay distinct.
     */
    public static final int VIEW_TYPE_LOADING = 10;
    public static final int HEADER = 0;
    public static final int NORMAL = 1;
    public static final int GROUP = 2;
    public static final int CHILD = 3;
    public static final int CHILD_LAST = 4;
    public static final int GROUP_OPEN = 5;

    /**
     * Primary key of the table; LastConcours.save refuses to write when it is empty.
     */
    @DatabaseField(id = true)
    public String id;
    /**
     * type, isChildrenShown and invisibleChildren are not database columns, yet they are written
     * to and read back from the parcel.
     */
    public int type;
    public boolean isChildrenShown;
    /**
     * Starts empty rather than null so toString can call size(); the parcel constructor replaces
     * it with the list it reads back.
     */
    public List<Item> invisibleChildren = new ArrayList<>();
    @DatabaseField
    public String date;

    @DatabaseField
    @SerializedName("administration_fr")
    public String administrationFr;

    @DatabaseField
    @SerializedName("administration_ar")
    public String administrationAr;

    @DatabaseField
    @SerializedName("grade_fr")
    public String gradeFr;

    @DatabaseField
    @SerializedName("grade_ar")
    public String gradeAr;

    @DatabaseField
    @SerializedName("nom_poste_fr")
    public String jobNameFr;

    @DatabaseField
    @SerializedName("nom_poste_ar")
    public String jobNameAr;

    @DatabaseField
    @SerializedName("echelle_fr")
    public String echelleFr;

    @DatabaseField
    @SerializedName("echelle_ar")
    public String echelleAr;

    /**
     * Persisted column that parse, deepCopy, toString and the parcel methods never touch.
     */
    @DatabaseField
    public String typeOfEtab;
    @DatabaseField
    public String etat;
    @DatabaseField
    public int nbPostes;

    @DatabaseField
    @SerializedName("detail_fr")
    public String detailFr;
    @DatabaseField
    @SerializedName("detail_ar")
    public String detailAr;

    @DatabaseField
    public String email;
    @DatabaseField
    public String fichierArrete;

    @DatabaseField
    public String fichierListeConvoques;
    @DatabaseField
    public String fichierListeConvoquesOral;
    @DatabaseField
    public String fichierListeAdmis;
    @DatabaseField
    public String fichierListeAttente;
    @DatabaseField
    public String fichierListeDesistement;
    /**
     * Persisted as one serialized column and mapped from the "fichiers" JSON key, but left out of
     * the parcel and of deepCopy, so an unparcelled item or a copyItem result has it null.
     */
    @SerializedName(value = "fichiers")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public ArrayList<Fichier> fichiers;
    /**
     * Attachments built by buildAttachedFiles; parcelled and copied, but not persisted.
     */
    public ArrayList<AttachedFile> fichiersAutres = new ArrayList<>(0);
    /**
     * nbConcours, nbEmplois, type_ar and type_fr are neither persisted, parcelled nor copied, so
     * they are lost across all three.
     */
    public String nbConcours;
    public String nbEmplois;
    @DatabaseField
    public String dateConcour;

    @DatabaseField
    public String datePublication;
    @DatabaseField
    public String dateDepot;
    @DatabaseField
    public String dateAction;
    @DatabaseField
    public String salaire;
    @DatabaseField
    public String contactName;

    public String type_ar;
    public String type_fr;
    /**
     * Set to true by parse; carried through the parcel and through deepCopy.
     */
    public boolean isConcours;

    public Item() {

    }

    /**
     * Only "ar" in any letter case selects Arabic; every other value, null included, returns the
     * French field.
     */
    public String getAdministration(String locale) {
        if ("ar".equalsIgnoreCase(locale)) {
            return administrationAr;
        } else {
            return administrationFr;
        }
    }

    /**
     * Takes the grade for the locale, then returns the same-language job name instead when that
     * grade is empty, is the literal text "null", or equals the locale code once trimmed. For
     * example, with locale "fr", a gradeFr of " FR " falls back to jobNameFr, while a gradeFr of
     * "Ingenieur" is returned as is.
     */
    public String getGrade(String locale) {
        boolean isArabic = "ar".equalsIgnoreCase(locale);
        String grade;
        if (isArabic) {
            grade = gradeAr;
        } else {
            grade = gradeFr;
        }

        // Fall back to the job name when no usable grade is set
        if (TextUtils.isEmpty(grade) || grade.equalsIgnoreCase("null") || grade.trim().equalsIgnoreCase(locale)) {
            if (isArabic) {
                return jobNameAr;
            } else {
                return jobNameFr;
            }
        } else {
            return grade;
        }
    }

    /**
     * Same "ar" versus everything-else rule as getAdministration, applied to the echelle labels.
     */
    public String getEchelle(String locale) {
        if ("ar".equalsIgnoreCase(locale)) {
            return echelleAr;
        } else {
            return echelleFr;
        }
    }

    public String getNbConcours() {
        return nbConcours;
    }

    public String getNbEmplois() {
        return nbEmplois;
    }

    /**
     * Reads type_ar and type_fr, which parse never fills, so the result stays null unless those
     * fields are assigned directly.
     */
    public String getType(String locale) {
        if ("ar".equalsIgnoreCase(locale)) {
            return type_ar;
        } else {
            return type_fr;
        }
    }

    /**
     * Same "ar" versus everything-else rule, applied to the detail text.
     */
    public String getDetail(String locale) {
        if ("ar".equalsIgnoreCase(locale)) {
            return detailAr;
        } else {
            return detailFr;
        }
    }

    public String getId() {
        return id;
    }

    public ArrayList<Fichier> getFichiers() {
        return fichiers;
    }

    public void setFichiers(ArrayList<Fichier> fichiers) {
        this.fichiers = fichiers;
    }

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeInt(this.type);
        dest.writeTypedList(this.invisibleChildren);
        dest.writeByte(this.isChildrenShown ? (byte) 1 : (byte) 0);
        dest.writeString(this.date);
        dest.writeString(this.administrationFr);
        dest.writeString(this.administrationAr);
        dest.writeString(this.gradeFr);
        dest.writeString(this.gradeAr);
        dest.writeString(this.jobNameFr);
        dest.writeString(this.jobNameAr);
        dest.writeString(this.echelleFr);
        dest.writeString(this.echelleAr);

        dest.writeString(this.etat);
        dest.writeInt(this.nbPostes);
        dest.writeString(this.detailFr);
        dest.writeString(this.detailAr);
        dest.writeString(this.email);
        dest.writeString(this.fichierArrete);
        dest.writeString(this.fichierListeConvoques);
        dest.writeString(this.fichierListeConvoquesOral);
        dest.writeString(this.fichierListeAdmis);
        dest.writeString(this.fichierListeAttente);
        dest.writeString(this.fichierListeDesistement);
        dest.writeString(this.dateConcour);
        dest.writeString(this.datePublication);
        dest.writeString(this.dateDepot);
        dest.writeString(this.dateAction);
        dest.writeString(this.salaire);
        dest.writeString(this.contactName);
        dest.writeByte(this.isConcours ? (byte) 1 : (byte) 0);
        dest.writeList(this.fichiersAutres);
    }

    /**
     * Protected so LastConcours can reuse it; it understands only the layout writeToParcel
     * produces.
     */
    protected Item(Parcel in) {
        this.id = in.readString();
        this.type = in.readInt();
        // Children are rebuilt with Item.CREATOR, so each child comes back as a plain Item
        // whatever subclass it was written from.
        this.invisibleChildren = in.createTypedArrayList(Item.CREATOR);
        this.isChildrenShown = in.readByte() != 0;
        this.date = in.readString();
        this.administrationFr = in.readString();
        this.administrationAr = in.readString();
        this.gradeFr = in.readString();
        this.gradeAr = in.readString();
        this.jobNameFr = in.readString();
        this.jobNameAr = in.readString();
        this.echelleFr = in.readString();
        this.echelleAr = in.readString();
        this.etat = in.readString();
        this.nbPostes = in.readInt();
        this.detailFr = in.readString();
        this.detailAr = in.readString();
        this.email = in.readString();
        this.fichierArrete = in.readString();
        this.fichierListeConvoques = in.readString();
        this.fichierListeConvoquesOral = in.readString();
        this.fichierListeAdmis = in.readString();
        this.fichierListeAttente = in.readString();
        this.fichierListeDesistement = in.readString();
        this.dateConcour = in.readString();
        this.datePublication = in.readString();
        this.dateDepot = in.readString();
        this.dateAction = in.readString();
        this.salaire = in.readString();
        this.contactName = in.readString();
        this.isConcours = in.readByte() != 0;
        // Reads the list written by writeList, resolving elements with AttachedFile's class
        // loader; the cast is unchecked.
        this.fichiersAutres = (ArrayList<AttachedFile>) in.readArrayList(AttachedFile.class.getClassLoader());
    }

    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel source) {
            return new Item(source);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

    /**
     * Always returns a plain Item, even when called on a LastConcours, holding only the fields
     * deepCopy carries.
     */
    public Item copyItem() {
        Item item = new Item();
        item.deepCopy(this);
        return item;
    }

    @Override
    public String toString() {
        return "Item{" +
                "id='" + id + '\'' +
                ", type=" + type +
                ", isChildrenShown=" + isChildrenShown +
                ", date='" + date + '\'' +
                ", administrationFr='" + administrationFr + '\'' +
                ", administration=Ar'" + administrationAr + '\'' +
                ", gradeFr='" + gradeFr + '\'' +
                ", gradeAr='" + gradeAr + '\'' +
                ", echelleFr='" + echelleFr + '\'' +
                ", echelleAr='" + echelleAr + '\'' +
                ", etat='" + etat + '\'' +
                ", nbPostes=" + nbPostes +
                ", detailFr='" + detailFr + '\'' +
                ", detailAr='" + detailAr + '\'' +
                ", email='" + email + '\'' +
                ", fichierArrete='" + fichierArrete + '\'' +
                ", fichierListeConvoques='" + fichierListeConvoques + '\'' +
                ", fichierListeConvoquesOral='" + fichierListeConvoquesOral + '\'' +
                ", fichierListeAdmis='" + fichierListeAdmis + '\'' +
                ", fichierListeAttente='" + fichierListeAttente + '\'' +
                ", fichierListeDesistement='" + fichierListeDesistement + '\'' +
                ", fichiersAutres=" + fichiersAutres +
                ", dateConcour='" + dateConcour + '\'' +
                ", datePublication='" + datePublication + '\'' +
                ", dateDepot='" + dateDepot + '\'' +
                ", dateAction='" + dateAction + '\'' +
                ", salaire='" + salaire + '\'' +
                ", contactName='" + contactName + '\'' +
                ", InvisibleChildren size='" + invisibleChildren.size() + '\'' +
                ", isConcours=" + isConcours +
                '}';
    }

    /**
     * Base version stores nothing and returns false; LastConcours overrides it with a database
     * write.
     */
    public boolean save() {
        return false;
    }

    /**
     * Appends one AttachedFile per object in the "fichiers" array to item.fichiersAutres without
     * clearing it first, so running it twice on one item doubles the list. A missing array adds
     * nothing, entries that are not JSON objects are skipped, and a file without a "type" object
     * keeps null names and nature. optString turns a numeric id into text, so
     * {"id_fichier":3,"nom_fichier":"a.pdf"} yields id "3" and link "a.pdf".
     */
    public static void buildAttachedFiles(Item item, JSONObject jsonObject) {
        JSONArray filesJsonArray = jsonObject.optJSONArray("fichiers");
        if (filesJsonArray != null) {
            AttachedFile attachedFile;
            JSONObject jsonFile;
            JSONObject jsonType;
            for (int fichiersIdx = 0; fichiersIdx < filesJsonArray.length(); fichiersIdx++) {
                jsonFile = filesJsonArray.optJSONObject(fichiersIdx);
                if (jsonFile != null) {
                    attachedFile = new AttachedFile();
                    attachedFile.link = jsonFile.optString("nom_fichier");
                    attachedFile.id = jsonFile.optString("id_fichier");
                    jsonType = jsonFile.optJSONObject("type");
                    if (jsonType != null) {
                        attachedFile.nameAr = jsonType.optString("nom_type_ar");
                        attachedFile.nameFr = jsonType.optString("nom_type_fr");
                        attachedFile.nature = jsonType.optString("nature");
                    }
                    item.fichiersAutres.add(attachedFile);
                }
            }
        }
    }

    /**
     * Marks the item as a concours and fills the fields; optString gives "" for missing keys, so
     * absent values become empty strings rather than null, and a missing nbPostes becomes 0. date,
     * contactName, type, typeOfEtab and fichiers are not touched, and attachments are appended
     * last.
     */
    public void parse(JSONObject object) {

        isConcours = true;
        id = object.optString("id");
        administrationFr = object.optString("administration_fr");
        administrationAr = object.optString("administration_ar");

        gradeFr = object.optString("grade_fr");
        gradeAr = object.optString("grade_ar");

        jobNameFr = object.optString("nom_poste_fr");
        jobNameAr = object.optString("nom_poste_ar");

        echelleFr = object.optString("echelle_fr");
        echelleAr = object.optString("echelle_ar");

        detailFr = object.optString("detail_fr");
        detailAr = object.optString("detail_ar");

        etat = object.optString("etat");
        nbPostes = object.optInt("nbPostes");
        email = object.optString("email");
        fichierArrete = object.optString("fichierArrete");

        fichierListeConvoques = object.optString("fichierListeConvoques");
        fichierListeConvoquesOral = object.optString("fichierListeConvoquesOral");
        fichierListeAdmis = object.optString("fichierListeAdmis");
        fichierListeAttente = object.optString("fichierListeAttente");
        fichierListeDesistement = object.optString("fichierListeDesistement");

        dateConcour = object.optString("dateConcour");
        dateDepot = object.optString("dateDepot");
        datePublication = object.optString("datePublication");
        dateAction = object.optString("dateAction");
        salaire = object.optString("salaire");
        buildAttachedFiles(this, object);
    }

    /**
     * Copies field references one by one; fichiersAutres becomes the same list object, so adding
     * to it through either item shows on both. Not copied: invisibleChildren, isChildrenShown,
     * typeOfEtab, fichiers, nbConcours, nbEmplois, type_ar and type_fr.
     */
    public void deepCopy(Item item) {
        id = item.id;
        type = item.type;
        date = item.date;
        etat = item.etat;
        nbPostes = item.nbPostes;
        salaire = item.salaire;
        email = item.email;
        contactName = item.contactName;

        administrationFr = item.administrationFr;
        administrationAr = item.administrationAr;
        gradeFr = item.gradeFr;
        gradeAr = item.gradeAr;
        jobNameFr = item.jobNameFr;
        jobNameAr = item.jobNameAr;
        echelleFr = item.echelleFr;
        echelleAr = item.echelleAr;

        detailFr = item.detailFr;
        detailAr = item.detailAr;
        fichierArrete = item.fichierArrete;
        fichierListeConvoques = item.fichierListeConvoques;
        fichierListeConvoquesOral = item.fichierListeConvoquesOral;
        fichierListeAdmis = item.fichierListeAdmis;
        fichierListeAttente = item.fichierListeAttente;
        fichierListeDesistement = item.fichierListeDesistement;
        fichiersAutres = item.fichiersAutres;
        dateConcour = item.dateConcour;
        datePublication = item.datePublication;
        dateDepot = item.dateDepot;
        dateAction = item.dateAction;
        isConcours = item.isConcours;
    }

    /**
     * Replaces the list reference; later buildAttachedFiles calls append to the list passed here.
     */
    public void setFichiersAutres(ArrayList<AttachedFile> fichiersAutres) {
        this.fichiersAutres = fichiersAutres;
    }
}
