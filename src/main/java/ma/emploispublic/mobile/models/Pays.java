/*
 * Describes a Pays row, stored by ORMLite and read from JSON through @SerializedName keys, with
 * two label fields and a code_pays column. getAllPays returns every row sorted ascending by the
 * label column that matches the current language.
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

public class Pays {
    @DatabaseField(id = true)
    @SerializedName("id_pays")
    private String id;
    @DatabaseField
    @SerializedName("lib_pays_ar")
    private String pays_ar;
    @SerializedName("lib_pays_fr")
    @DatabaseField
    private String pays_fr;
    @DatabaseField
    private String code_pays;

    public Pays() {
    }

    public Pays(String id, String pays_ar, String pays_fr, String code_pays) {
        this.id = id;
        this.pays_ar = pays_ar;
        this.pays_fr = pays_fr;
        this.code_pays = code_pays;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPays_ar() {
        return pays_ar;
    }

    public void setPays_ar(String pays_ar) {
        this.pays_ar = pays_ar;
    }

    public String getPays_fr() {
        return pays_fr;
    }

    public void setPays_fr(String pays_fr) {
        this.pays_fr = pays_fr;
    }

    public String getCode_pays() {
        return code_pays;
    }

    public void setCode_pays(String code_pays) {
        this.code_pays = code_pays;
    }

    /**
     * The sort column is "pays_" plus the current language, so the language must give one of the
     * two label columns; "fr" gives pays_fr. A null result means the query threw.
     */
    public static List<Pays> getAllPays() {
        List<Pays> paysList = null;
        try {
            QueryBuilder<Pays, String> queryBuilder = DatabaseHelper.getInstance().getPaysDao().queryBuilder();
            queryBuilder.orderBy("pays_" + PreferencesHelper.getCurrentLanguage(), true);
            paysList = queryBuilder.query();
        } catch (SQLException e) {
            Timber.e(e,"");
        }
        return paysList;
    }
}
