/*
 * Carries the fields of a login reply as private fields, each with one getter and one setter and
 * no other logic. The names use underscores and have no @SerializedName, unlike the entity
 * classes, so a name-based JSON mapper must see keys spelled exactly as these fields.
 */
package ma.emploispublic.mobile.models;

public class LoginResponse {

    /**
     * pays_diplome is held as a plain String, whereas the reference fields below it use model
     * types.
     */
    private String pays_diplome;
    /**
     * These six fields hold whole nested model objects rather than ids: Niveau, Age, Province
     * twice, TypeEmploi and Specialite.
     */
    private Niveau niveau;
    private Age age;
    private Province province;
    private Province province_diplome;
    private TypeEmploi type;
    private Specialite specialite;
    private String email;
    private String nom;
    private String sexe;
    private String lieudiplome;
    /**
     * Primitive flags stay false when never set, so a reply that lacks them looks the same as one
     * that sends false.
     */
    private boolean est_email;
    private boolean est_push;
    private String provenance;
    /**
     * token and id_candidat are plain Strings; the class does nothing with them beyond get and
     * set.
     */
    private String token;
    private String id_candidat;

    public String getPays_diplome() {
        return pays_diplome;
    }

    public void setPays_diplome(String pays_diplome) {
        this.pays_diplome = pays_diplome;
    }

    public Niveau getNiveau() {
        return niveau;
    }

    public void setNiveau(Niveau niveau) {
        this.niveau = niveau;
    }

    public Age getAge() {
        return age;
    }

    public void setAge(Age age) {
        this.age = age;
    }

    public Province getProvince() {
        return province;
    }

    public void setProvince(Province province) {
        this.province = province;
    }

    public Province getProvince_diplome() {
        return province_diplome;
    }

    public void setProvince_diplome(Province province_diplome) {
        this.province_diplome = province_diplome;
    }

    public TypeEmploi getType() {
        return type;
    }

    public void setType(TypeEmploi type) {
        this.type = type;
    }

    public Specialite getSpecialite() {
        return specialite;
    }

    public void setSpecialite(Specialite specialite) {
        this.specialite = specialite;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getSexe() {
        return sexe;
    }

    public void setSexe(String sexe) {
        this.sexe = sexe;
    }

    public String getLieudiplome() {
        return lieudiplome;
    }

    public void setLieudiplome(String lieudiplome) {
        this.lieudiplome = lieudiplome;
    }

    /**
     * Boolean getters add the is prefix to the field name, giving isEst_email and isEst_push.
     */
    public boolean isEst_email() {
        return est_email;
    }

    public void setEst_email(boolean est_email) {
        this.est_email = est_email;
    }

    public boolean isEst_push() {
        return est_push;
    }

    public void setEst_push(boolean est_push) {
        this.est_push = est_push;
    }

    public String getProvenance() {
        return provenance;
    }

    public void setProvenance(String provenance) {
        this.provenance = provenance;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getId_candidat() {
        return id_candidat;
    }

    public void setId_candidat(String id_candidat) {
        this.id_candidat = id_candidat;
    }
}
