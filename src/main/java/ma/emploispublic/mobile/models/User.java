/*
 * Holds one candidate profile that is stored as a row through ORMLite, read from server JSON
 * through Gson or org.json, and passed between Android components as a Parcelable. The two
 * parseUserInfo factories build a User from either a raw JSONObject or a typed LoginResponse. Both
 * flatten each nested reference object to its id string and derive isDiplomeMarocain from the
 * diploma country. Static helpers go through the DatabaseHelper singleton: currentUser reads the
 * stored row, and updateToken and updateNotificationSettings rewrite columns in place. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them.
 */
package ma.emploispublic.mobile.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;

import ma.emploispublic.mobile.common.DatabaseHelper;

import org.json.JSONObject;

import timber.log.Timber;

public class User implements Parcelable {

    public static final String TMP_EMAIL = "tmp_email";

    public static final String ANONYMOUS = "anonymous";

    /**
     * id = true makes this the table's id column, and its String type is the key type used by the
     * UpdateBuilder<User, String> calls below; Gson fills it from "id_candidat".
     */
    @SerializedName("id_candidat")
    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String email;

    @DatabaseField
    private String token;

    @DatabaseField
    private String sexe;

    @DatabaseField
    private String age;

    @DatabaseField
    private String lieuNaissance;

    @DatabaseField
    private String niveauEtude;

    @DatabaseField
    private String typeEtablissement;

    @DatabaseField
    private String specialite;

    /**
     * Neither parser reads this flag from the payload; both compute it from paysObtentionDiplome
     * after the other fields are set.
     */
    @DatabaseField
    private boolean isDiplomeMarocain ;

    @DatabaseField
    private String villeObtentioniplome;

    @SerializedName("lieudiplome")
    @DatabaseField
    private String paysObtentionDiplome;

    @SerializedName("est_email")
    @DatabaseField
    private boolean emailNotifActivated;

    @SerializedName("est_push")
    @DatabaseField
    private boolean pushNotifActivation;

    /**
     * OS has no DatabaseField, so it is not stored in the table; a User loaded by currentUser
     * comes back with OS unset even though it travels through a Parcel.
     */
    @SerializedName("provenance")
    private String OS;

    @DatabaseField
    private String password;

    /**
     * The no-arg constructor is what ORMLite uses to build objects from query rows, and both parse
     * factories start from it too.
     */
    public User() {

    }

    /**
     * Every read matches a write in writeToParcel at the same position, and booleans travel as one
     * byte where any nonzero value means true; a field added in one method without the same slot
     * in the other shifts every later value.
     */
    protected User(Parcel in) {
        id = in.readString();
        email = in.readString();
        token = in.readString();
        sexe = in.readString();
        age = in.readString();
        lieuNaissance = in.readString();
        niveauEtude = in.readString();
        typeEtablissement = in.readString();
        specialite = in.readString();
        isDiplomeMarocain = in.readByte() != 0;
        villeObtentioniplome = in.readString();
        paysObtentionDiplome = in.readString();
        emailNotifActivated = in.readByte() != 0;
        pushNotifActivation = in.readByte() != 0;
        OS = in.readString();
        password = in.readString();
    }

    /**
     * Android calls CREATOR to rebuild a User, or an array of them, from a Parcel written by
     * writeToParcel.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * Maps the JSON with optString and optBoolean, which return defaults instead of throwing when
     * a key is missing. The six reference fields are filled only when their key holds a
     * JSONObject, and otherwise stay null. For example, {"age":{"id_age":"3"}} sets age to "3",
     * while a payload without "niveau" leaves niveauEtude null.
     */
    public static User parseUserInfo(JSONObject userJSON) {

        User user = new User();

        user.setEmail(userJSON.optString("email"));
        user.setSexe(userJSON.optString("sexe"));
        user.setPaysObtentionDiplome(userJSON.optString("lieudiplome"));
        user.setId(userJSON.optString("id_candidat"));
        user.setEmailNotifActivated(userJSON.optBoolean("est_email"));
        user.setPushNotifActivation(userJSON.optBoolean("est_push"));
        user.setToken(userJSON.optString("token"));
        user.setOS(userJSON.optString("provenance"));

        JSONObject specialiteJson = userJSON.optJSONObject("specialite");

        if (specialiteJson != null)
            user.setSpecialite(specialiteJson.optString("id_specialite"));

        JSONObject typeJson = userJSON.optJSONObject("type");

        if (typeJson != null)
            user.setTypeEtablissement(typeJson.optString("id_type"));

        JSONObject provinceDiplomeJson = userJSON.optJSONObject("province_diplome");

        if (provinceDiplomeJson != null)
            user.setVilleObtentioniplome(provinceDiplomeJson.optString("id_province"));

        JSONObject ageJson = userJSON.optJSONObject("age");

        if (ageJson != null)
            user.setAge(ageJson.optString("id_age"));

        JSONObject niveauJson = userJSON.optJSONObject("niveau");

        if (niveauJson != null)
            user.setNiveauEtude(niveauJson.optString("id_niveau"));

        JSONObject provinceJson = userJSON.optJSONObject("province");

        if (provinceJson != null)
            user.setLieuNaissance(provinceJson.optString("id_province"));

        // equalsIgnoreCase makes "Maroc" and "MAROC" both give true, and a null country gives
        // false, because the constant is the receiver.
        user.setDiplomeMarocain("maroc".equalsIgnoreCase(user.getPaysObtentionDiplome()));

        return user;
    }

    /**
     * Same mapping as the JSON overload but from a typed LoginResponse. Each nested getter is
     * null-checked before its id is read, so an absent sub-object leaves the field null. The type
     * sub-object exposes getId_type, and the others expose getId.
     */
    public static User parseUserInfo(LoginResponse loginResponse) {

        User user = new User();

        user.setEmail(loginResponse.getEmail());
        user.setSexe(loginResponse.getSexe());
        user.setPaysObtentionDiplome(loginResponse.getLieudiplome());
        user.setId(loginResponse.getId_candidat());
        user.setEmailNotifActivated(loginResponse.isEst_email());
        user.setPushNotifActivation(loginResponse.isEst_push());
        user.setToken(loginResponse.getToken());
        user.setOS(loginResponse.getProvenance());

        if (loginResponse.getSpecialite() != null)
            user.setSpecialite(loginResponse.getSpecialite().getId());

        if (loginResponse.getType() != null)
            user.setTypeEtablissement(loginResponse.getType().getId_type());

        if (loginResponse.getProvince_diplome() != null)
            user.setVilleObtentioniplome(loginResponse.getProvince_diplome().getId());

        if (loginResponse.getAge() != null)
            user.setAge(loginResponse.getAge().getId());

        if (loginResponse.getNiveau() != null)
            user.setNiveauEtude(loginResponse.getNiveau().getId());

        if (loginResponse.getProvince() != null)
            user.setLieuNaissance(loginResponse.getProvince().getId());

        user.setDiplomeMarocain("maroc".equalsIgnoreCase(user.getPaysObtentionDiplome()));

        return user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the same order the Parcel constructor reads, including OS and password even though
     * OS is not persisted to the database.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(email);
        dest.writeString(token);
        dest.writeString(sexe);
        dest.writeString(age);
        dest.writeString(lieuNaissance);
        dest.writeString(niveauEtude);
        dest.writeString(typeEtablissement);
        dest.writeString(specialite);
        dest.writeByte((byte) (isDiplomeMarocain ? 1 : 0));
        dest.writeString(villeObtentioniplome);
        dest.writeString(paysObtentionDiplome);
        dest.writeByte((byte) (emailNotifActivated ? 1 : 0));
        dest.writeByte((byte) (pushNotifActivation ? 1 : 0));
        dest.writeString(OS);
        dest.writeString(password);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSexe() {
        return sexe;
    }

    public void setSexe(String sexe) {
        this.sexe = sexe;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getLieuNaissance() {
        return lieuNaissance;
    }

    public void setLieuNaissance(String lieuNaissance) {
        this.lieuNaissance = lieuNaissance;
    }

    public String getNiveauEtude() {
        return niveauEtude;
    }

    public void setNiveauEtude(String niveauEtude) {
        this.niveauEtude = niveauEtude;
    }

    public String getTypeEtablissement() {
        return typeEtablissement;
    }

    public void setTypeEtablissement(String typeEtablissement) {
        this.typeEtablissement = typeEtablissement;
    }

    public String getSpecialite() {
        return specialite;
    }

    public void setSpecialite(String specialite) {
        this.specialite = specialite;
    }

    public boolean isDiplomeMarocain() {
        return isDiplomeMarocain;
    }

    public void setDiplomeMarocain(boolean diplomeMarocain) {
        isDiplomeMarocain = diplomeMarocain;
    }

    public String getVilleObtentioniplome() {
        return villeObtentioniplome;
    }

    public void setVilleObtentioniplome(String villeObtentioniplome) {
        this.villeObtentioniplome = villeObtentioniplome;
    }

    public String getPaysObtentionDiplome() {
        return paysObtentionDiplome;
    }

    public void setPaysObtentionDiplome(String paysObtentionDiplome) {
        this.paysObtentionDiplome = paysObtentionDiplome;
    }

    /**
     * Returns the stored profile only when the user table holds exactly one row. An empty table,
     * several rows, a null DatabaseHelper or an SQLException all give null, so callers must handle
     * null.
     */
    public static User currentUser() {

        User currentUser = null;

        try {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance();

            if (dbHelper != null) {
                Timber.e("DatabaseHelper not NULL");
                List<User> users = dbHelper.getUserDao().queryForAll();

                if (users.size() == 1) {
                    currentUser = users.get(0);
                } else {
                    Timber.i("");
                }

            } else {
                Timber.e("DatabaseHelper is NULL");
            }

        } catch (SQLException e) {
            Timber.e(e, "");
        }

        return currentUser;
    }

    /**
     * The UpdateBuilder has no where clause, so the new token is written to every row in the
     * table. "token" matches the field name because the DatabaseField sets no columnName; renaming
     * the field breaks this string. SQL errors are logged and not rethrown.
     */
    public static void updateToken(String newToken) {
        try {
            UpdateBuilder<User, String> updateBuilder = DatabaseHelper.getInstance().getUserDao().updateBuilder();
            updateBuilder.updateColumnValue("token", newToken);
            updateBuilder.update();
        } catch (SQLException e) {
            Timber.e(e, "");
        }
    }

    /**
     * Both column values go into a single UPDATE with no where clause, covering every stored row.
     * The column names must stay equal to the field names, and failures are only logged.
     */
    public static void updateNotificationSettings(boolean isEmailEnabled, boolean isPushEnabled) {
        try {
            UpdateBuilder<User, String> updateBuilder = DatabaseHelper.getInstance().getUserDao().updateBuilder();
            updateBuilder.updateColumnValue("emailNotifActivated", isEmailEnabled);
            updateBuilder.updateColumnValue("pushNotifActivation", isPushEnabled);
            updateBuilder.update();
        } catch (SQLException e) {
            Timber.e(e, "");
        }
    }

    public boolean isEmailNotifActivated() {
        return emailNotifActivated;
    }

    public void setEmailNotifActivated(boolean emailNotifActivated) {
        this.emailNotifActivated = emailNotifActivated;
    }

    public boolean isPushNotifActivation() {
        return pushNotifActivation;
    }

    public void setPushNotifActivation(boolean pushNotifActivation) {
        this.pushNotifActivation = pushNotifActivation;
    }

    public void setOS(String OS) {
        this.OS = OS;
    }

    public String getOS() {
        return OS;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
