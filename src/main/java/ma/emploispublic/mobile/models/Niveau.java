/*
 * Describes a Niveau entry, stored as an ORMLite row keyed by id and mapped from JSON through Gson
 * @SerializedName keys, with the label fields niveau_ar and niveau_fr. getAllNiveaux reads every
 * stored row.
 */
package ma.emploispublic.mobile.models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import java.sql.SQLException;
import java.util.List;

import ma.emploispublic.mobile.common.DatabaseHelper;

import timber.log.Timber;

public class Niveau {
   /**
    * id is the primary key, so queryForId and createOrUpdate match rows on it; the JSON key
    * id_niveau fills it.
    */
   @DatabaseField(id = true)
    @SerializedName("id_niveau")
    private String id;
    @DatabaseField
    @SerializedName("lib_niveau_ar")
    private String niveau_ar;
    @SerializedName("lib_niveau_fr")
    @DatabaseField
    private String niveau_fr;

    public Niveau() {
    }

    public Niveau(String id, String niveau_ar, String niveau_fr) {
        this.id = id;
        this.niveau_ar = niveau_ar;
        this.niveau_fr = niveau_fr;
    }

    /**
     * No orderBy is set, so rows come in the database's order, unlike Pays and Province. An
     * SQLException yields null rather than an empty list.
     */
    public static List<Niveau> getAllNiveaux() {
        List<Niveau> niveaux = null;
        try {
            niveaux = DatabaseHelper.getInstance().getNiveauDao().queryBuilder().query();
        } catch (SQLException e) {
            Timber.e(e,"");
        }
        return niveaux;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNiveau_ar() {
        return niveau_ar;
    }

    public void setNiveau_ar(String niveau_ar) {
        this.niveau_ar = niveau_ar;
    }

    public String getNiveau_fr() {
        return niveau_fr;
    }

    public void setNiveau_fr(String niveau_fr) {
        this.niveau_fr = niveau_fr;
    }
}
