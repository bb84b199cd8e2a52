/*
 * Describes a TypeEtablissement row, stored by ORMLite and mapped from JSON through
 * @SerializedName, with an id key and the labels type_ar and type_fr. getAllTypes returns every
 * stored row, or null if the query throws.
 */
package ma.emploispublic.mobile.models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import java.sql.SQLException;
import java.util.List;

import ma.emploispublic.mobile.common.DatabaseHelper;

import timber.log.Timber;

public class TypeEtablissement {
    /**
     * The JSON key id_type fills the primary key id, which queryForId and createOrUpdate use to
     * match rows.
     */
    @DatabaseField(id = true)
    @SerializedName("id_type")
    private String id;
    @DatabaseField
    @SerializedName("lib_type_ar")
    private String type_ar;
    @SerializedName("lib_type_fr")
    @DatabaseField
    private String type_fr;

    public TypeEtablissement() {
    }

    public TypeEtablissement(String id, String type_ar, String type_fr) {
        this.id = id;
        this.type_ar = type_ar;
        this.type_fr = type_fr;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType_ar() {
        return type_ar;
    }

    public void setType_ar(String type_ar) {
        this.type_ar = type_ar;
    }

    public String getType_fr() {
        return type_fr;
    }

    public void setType_fr(String type_fr) {
        this.type_fr = type_fr;
    }

    /**
     * No orderBy is set, unlike Pays and Province, so the list follows the table's own order.
     */
    public static List<TypeEtablissement> getAllTypes() {
        List<TypeEtablissement> etablissements = null;
        try {
            etablissements = DatabaseHelper.getInstance().getTypeEtablissementDao().queryBuilder().query();
        } catch (SQLException e) {
            Timber.e(e,"");
        }
        return etablissements;
    }
}
