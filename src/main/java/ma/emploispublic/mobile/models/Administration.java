/*
 * Maps an administration record both to a database table, through the ORMLite field annotations,
 * and to JSON, through Gson names for the two name fields. The static methods read through the
 * shared DatabaseHelper DAO. When they hit an SQLException, they log it and return null rather
 * than an empty list.
 */
package ma.emploispublic.mobile.models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import ma.emploispublic.mobile.common.DatabaseHelper;
import ma.emploispublic.mobile.common.PreferencesHelper;

import timber.log.Timber;

public class Administration {

    /**
     * id = true makes this the primary key, and its value is always supplied, never generated;
     * type has no Gson name, so it is read from JSON under its own field name.
     */
    @DatabaseField(id = true)
    private int id;

    @SerializedName("administration_ar")
    @DatabaseField
    private String name_ar;

    @SerializedName("administration_fr")
    @DatabaseField
    private String name_fr;

    @DatabaseField
    private String type;

    public Administration() {
    }

    /**
     * The French name comes before the Arabic one in the parameters, the reverse of the field
     * order, so callers must pass them in this order.
     */
    public Administration(int id, String name_fr, String name_ar, String type) {
        this.id = id;
        this.name_ar = name_ar;
        this.name_fr = name_fr;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName_fr() {
        return name_fr;
    }

    public void setName_fr(String name_fr) {
        this.name_fr = name_fr;
    }

    public String getName_ar() {
        return name_ar;
    }

    public void setName_ar(String name_ar) {
        this.name_ar = name_ar;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "Administration{" +
                "id=" + id +
                ", name_fr='" + name_fr + '\'' +
                ", name_ar='" + name_ar + '\'' +
                ", type='" + type + '\'' +
                '}';
    }

    /**
     * Returns every row in no set order; the result is null if the query fails, so callers must
     * tell null apart from an empty table.
     */
    public static List<Administration> getAllAdministrations() {
        List<Administration> administrations = null;
        try {
            Dao<Administration,Integer> dao = DatabaseHelper.getInstance().getAdministrationDao();
            administrations = dao.queryForAll();
        } catch (SQLException e) {
            Timber.e(e, "getAllAdministrations Failed");
        }
        return administrations;
    }

    public static List<Administration> getAllAdministrations(String type) {
        List<Administration> administrations = null;
        try {
            Dao<Administration,Integer> dao = DatabaseHelper.getInstance().getAdministrationDao();
            QueryBuilder<Administration, Integer> query = dao.queryBuilder();
            // Only rows whose type column equals the argument exactly are returned.
            query.where().eq("type", type);
            // The sort column is built from the language code, for example "ar" gives "name_ar",
            // so the code must match one of the two name column suffixes.
            query.orderBy("name_"+ PreferencesHelper.getCurrentLanguage(), true);
            administrations = query.query();
        } catch (SQLException e) {
            Timber.e(e, "getAllAdministrations Failed");
        }
        return administrations;
    }


}
