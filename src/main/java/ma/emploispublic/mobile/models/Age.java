/*
 * Maps an age option to a table row with Arabic and French labels, using Gson names for JSON
 * input. getAllAges reads every row through the shared DAO.
 */
package ma.emploispublic.mobile.models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import ma.emploispublic.mobile.common.DatabaseHelper;

import timber.log.Timber;

public class Age {

    /**
     * Unlike the other models, the primary key here is a string, taken from the JSON field id_age.
     */
    @SerializedName("id_age")
    @DatabaseField(id = true)
    private String id;

    @SerializedName("lib_age_ar")
    @DatabaseField
    private String age_ar;

    @SerializedName("lib_age_fr")
    @DatabaseField
    private String age_fr;

    public Age() {
    }

    public Age(String id, String age_ar, String age_fr) {
        this.id = id;
        this.age_ar = age_ar;
        this.age_fr = age_fr;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAge_ar() {
        return age_ar;
    }

    public void setAge_ar(String age_ar) {
        this.age_ar = age_ar;
    }

    public String getAge_fr() {
        return age_fr;
    }

    public void setAge_fr(String age_fr) {
        this.age_fr = age_fr;
    }

    /**
     * The builder has no where clause or ordering, so it returns every row in database order; on
     * an SQLException it logs with an empty message and returns null.
     */
    public static List<Age> getAllAges() {
        List<Age> ages = null;
        try {
            Dao<Age,String> dao = DatabaseHelper.getInstance().getAgeDao();
            QueryBuilder<Age, String> query = dao.queryBuilder();
            ages = query.query();
        } catch (SQLException e) {
            Timber.e(e, "");
        }
        return ages;
    }

}
