/*
 * Domain record with an id and Arabic and French labels, mapped from JSON by Gson through the
 * id_domaine and lib_domaine keys and stored as an ORMLite table keyed by id. The static
 * getDomaines reads every stored row, sorted by the label column for the app's current language.
 */
package ma.emploispublic.mobile.models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import ma.emploispublic.mobile.common.DatabaseHelper;
import ma.emploispublic.mobile.common.PreferencesHelper;

import timber.log.Timber;

public class Domaine {

    /**
     * Primary key of the table; Gson fills it from the id_domaine JSON key.
     */
    @SerializedName(value = "id_domaine")
    @DatabaseField(id = true)
    private String id;

    @SerializedName(value = "lib_domaine_ar")
    @DatabaseField
    private String domaine_ar;

    @SerializedName(value = "lib_domaine_fr")
    @DatabaseField
    private String domaine_fr;

    public Domaine() {

    }

    public Domaine(String id, String domaine_ar, String domaine_fr) {
        this.id = id;
        this.domaine_ar = domaine_ar;
        this.domaine_fr = domaine_fr;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDomaine_ar() {
        return domaine_ar;
    }

    public void setDomaine_ar(String domaine_ar) {
        this.domaine_ar = domaine_ar;
    }

    public String getDomaine_fr() {
        return domaine_fr;
    }

    public void setDomaine_fr(String domaine_fr) {
        this.domaine_fr = domaine_fr;
    }

    /**
     * Builds the sort column as "domaine_" plus the current language, so "fr" sorts by domaine_fr;
     * the language code must match a field suffix. Returns null, not an empty list, when the query
     * throws.
     */
    public static List<Domaine> getDomaines() {
        List<Domaine> domaines = null;
        try {
            QueryBuilder<Domaine, String> domaineQueryBuilder = DatabaseHelper.getInstance().getDomaineDao().queryBuilder();
            domaineQueryBuilder.orderBy("domaine_" + PreferencesHelper.getCurrentLanguage(), true);
            domaines = domaineQueryBuilder.query();
        } catch (SQLException e) {
            Timber.e(e, "");
        }
        return domaines;
    }
}
