/*
 * Describes a TypeEmploi row, stored by ORMLite and read from JSON, with an id key, the columns
 * nameFr and nameAr, and an extra id_type string. getAllTypeEmplois reads every row sorted by the
 * current language's name column, then moves the entry whose French name is Autre to the end.
 * getTypeEmploi fetches one row by id.
 */
package ma.emploispublic.mobile.models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ma.emploispublic.mobile.Utils;
import ma.emploispublic.mobile.common.DatabaseHelper;
import ma.emploispublic.mobile.common.PreferencesHelper;

import timber.log.Timber;

public class TypeEmploi {
    @DatabaseField(id = true)
    @SerializedName("id_type_emploi")
    private String id;
    private String id_type;
    @SerializedName("lib_type_fr")
    @DatabaseField
    private String nameFr;
    @SerializedName("lib_type_ar")
    @DatabaseField
    private String nameAr;

    public TypeEmploi() {
    }

    public TypeEmploi(String id, String nameAr, String nameFr) {
        this.id = id;
        this.nameAr = nameAr;
        this.nameFr = nameFr;
    }

    public String getId_type() {
        return id_type;
    }

    public void setId_type(String id_type) {
        this.id_type = id_type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNameFr() {
        return nameFr;
    }

    public void setNameFr(String nameFr) {
        this.nameFr = nameFr;
    }

    public String getNameAr() {
        return nameAr;
    }

    public void setNameAr(String nameAr) {
        this.nameAr = nameAr;
    }

    /**
     * The sort column is "name" plus the language with its first letter capitalised, which must
     * give nameFr or nameAr. A failed query gives an empty list.
     */
    public static List<TypeEmploi> getAllTypeEmplois() {
        // Starting from an empty list means a failed query leaves size() at 0, so the loop below
        // does nothing.
        List<TypeEmploi> typeEmplois = new ArrayList<>();
        try {

            QueryBuilder<TypeEmploi,String> builder = DatabaseHelper.getInstance().getTypeEmploiDao().queryBuilder();
            // For example, language "ar" becomes "Ar", giving the column nameAr.
            builder.orderBy("name" + Utils.upperFirstLetter(PreferencesHelper.getCurrentLanguage()),true);
            typeEmplois = builder.query();
        } catch (SQLException e) {
            Timber.e(e,"getAllTypeEmplois Failed");
        }

        // Move the "Autre" entry to the end of the list
        int length = typeEmplois.size();
        // The break right after the move stops the loop as soon as the list changes, so the cached
        // length is never used on the altered list. Only the first match moves, and the comparison
        // ignores case. For example, [Autre, A, B] becomes [A, B, Autre].
        for(int i = 0; i<length;i++) {
            if ("Autre".equalsIgnoreCase(typeEmplois.get(i).getNameFr())) {
                typeEmplois.add(typeEmplois.remove(i));
                break;
            }
        }

        return typeEmplois;
    }

    /**
     * Returns null when no row has typeId or when the query throws.
     */
    public static TypeEmploi getTypeEmploi(String typeId){
        TypeEmploi typeEmploi = null;
        try {
            typeEmploi = DatabaseHelper.getInstance().getTypeEmploiDao().queryForId(typeId);
        } catch (SQLException e) {
            Timber.e(e,"getTypeEmploi Failed");
        }
        return typeEmploi;
    }
}
