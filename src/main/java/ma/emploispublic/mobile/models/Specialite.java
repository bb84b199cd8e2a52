/*
 * Describes a Specialite row, stored by ORMLite with an id key, two label fields and a domaineId
 * column that groups entries. getAllSpecialites(domaineId) returns the rows whose domaineId equals
 * the argument, sorted ascending by the label column of the current language.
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

public class Specialite {
    @DatabaseField(id = true)
    @SerializedName("id_specialite")
    private String id;
    @DatabaseField
    @SerializedName("lib_specialite_ar")
    private String specialite_ar;
    @SerializedName("lib_specialite_fr")
    @DatabaseField
    private String specialite_fr;
    @DatabaseField
    private String domaineId;

    public Specialite() {
    }

    public Specialite(String id, String specialite_ar, String specialite_fr) {
        this.id = id;
        this.specialite_ar = specialite_ar;
        this.specialite_fr = specialite_fr;
    }

    public void setDomaineId(String domaineId) {
        this.domaineId = domaineId;
    }

    public String getSpecialite_ar() {
        return specialite_ar;
    }

    public void setSpecialite_ar(String specialite_ar) {
        this.specialite_ar = specialite_ar;
    }

    public String getSpecialite_fr() {
        return specialite_fr;
    }

    public void setSpecialite_fr(String specialite_fr) {
        this.specialite_fr = specialite_fr;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private Domaine domaine;

    public static List<Specialite> getAllSpecialites() {
        return null;
    }

    /**
     * Filters, then sorts: WHERE domaineId equals the argument, ORDER BY "specialite_" plus the
     * language. For example, domaineId "3" with language "fr" returns that group ordered by
     * specialite_fr. No match gives an empty list, and a null result means the query threw.
     */
    public static List<Specialite> getAllSpecialites(String domaineId) {
        List<Specialite> specialites = null;
        try {
            QueryBuilder<Specialite, String> queryBuilder = DatabaseHelper.getInstance().getSpecialiteDao().queryBuilder();
            queryBuilder.where().eq("domaineId", domaineId);
            queryBuilder.orderBy("specialite_" + PreferencesHelper.getCurrentLanguage(), true);
            specialites = queryBuilder.query();
        } catch (SQLException e) {
            Timber.e(e,"");
        }
        return specialites;
    }
}
