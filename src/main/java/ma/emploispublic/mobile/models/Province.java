/*
 * Describes a Province row, stored by ORMLite and mapped from JSON through @SerializedName keys,
 * with an id key and the labels province_ar and province_fr. getAllProvinces returns all rows
 * sorted ascending by the label column of the current language.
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

public class Province {
    private String lib_region_fr;


    /**
     * The JSON key id_province fills the primary key id, which queryForId and createOrUpdate use
     * to match rows.
     */
    @SerializedName("id_province")
    @DatabaseField(id = true)
    private String id;
    @SerializedName("lib_province_ar")
    @DatabaseField
    private String province_ar;
    @DatabaseField
    @SerializedName("lib_province_fr")
    private String province_fr;

    public Province() {
    }

    public Province(String id, String province_ar, String province_fr) {
        this.id = id;
        this.province_ar = province_ar;
        this.province_fr = province_fr;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProvince_ar() {
        return province_ar;
    }

    public void setProvince_ar(String province_ar) {
        this.province_ar = province_ar;
    }

    public String getProvince_fr() {
        return province_fr;
    }

    public void setProvince_fr(String province_fr) {
        this.province_fr = province_fr;
    }

    /**
     * Sorts by "province_" plus the current language, so "ar" gives province_ar. Returns null if
     * the query throws and an empty list if the table is empty.
     */
    public static List<Province> getAllProvinces() {
        List<Province> provinces = null;
        try {
            QueryBuilder<Province, String> queryBuilder = DatabaseHelper.getInstance().getProvinceDao().queryBuilder();
            queryBuilder.orderBy("province_" + PreferencesHelper.getCurrentLanguage(), true);
            provinces = queryBuilder.query();
        } catch (SQLException e) {
            Timber.e(e,"");
        }
        return provinces;
    }
}
