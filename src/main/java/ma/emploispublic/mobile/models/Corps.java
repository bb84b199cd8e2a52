/*
 * Maps a corps, an employment body with Arabic and French labels, to a database table, and reads
 * it back through the shared DAO. getAllCorps returns every row sorted by the label of the current
 * language, and getCorps fetches one row by id. Both log an SQLException and return null.
 */
package ma.emploispublic.mobile.models;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import ma.emploispublic.mobile.common.DatabaseHelper;
import ma.emploispublic.mobile.common.PreferencesHelper;

import timber.log.Timber;

public class Corps {

    /**
     * A string primary key; AlertsResponse copies it into Alert.idCorps when it builds an alert
     * from a corps.
     */
    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String corps_ar;

    @DatabaseField
    private String corps_fr;

    public Corps() {
    }

    public Corps(String id, String corps_ar, String corps_fr) {
        this.id = id;
        this.corps_ar = corps_ar;
        this.corps_fr = corps_fr;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCorps_fr() {
        return corps_fr;
    }

    public void setCorps_fr(String corps_fr) {
        this.corps_fr = corps_fr;
    }

    public String getCorps_ar() {
        return corps_ar;
    }

    public void setCorps_ar(String corps_ar) {
        this.corps_ar = corps_ar;
    }

    @Override
    public String toString() {
        return "Corps{" +
                "id='" + id + '\'' +
                ", corps_fr='" + corps_fr + '\'' +
                ", corps_ar='" + corps_ar + '\'' +
                '}';
    }

    public static List<Corps> getAllCorps() {
        List<Corps> corpsList = null;
        try {
            Dao<Corps,String> dao = DatabaseHelper.getInstance().getCorpsDao();
            QueryBuilder<Corps, String> query = dao.queryBuilder();
            // The sort column comes from the language code, for example "fr" gives "corps_fr" in
            // ascending order, so the code must match one of the two label columns.
            query.orderBy("corps_"+ PreferencesHelper.getCurrentLanguage(), true);
            corpsList = query.query();
        } catch (SQLException e) {
            Timber.e(e, "getAllCorps Failed");
        }
        return corpsList;
    }

    /**
     * ORMLite's queryForId returns null when no row has the id, and this method also returns null
     * after a logged SQLException, so callers cannot tell the two cases apart.
     */
    public static Corps getCorps(String id) {
        Corps corps = null;
        try {
            Dao<Corps,String> dao = DatabaseHelper.getInstance().getCorpsDao();
            corps = dao.queryForId(id);
        } catch (SQLException e) {
            Timber.e(e, "getCorps Failed");
        }
        return corps;
    }
}
