package ma.emploispublic.mobile;

public class Constants {

    public static final String EXTRA_ID_CONCOUR = "idConcour";

    public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
    /**
     * The Java system property "emploispublic.server", when set (for example to
     * "http://127.0.0.1:8080/"), points the site and its API at that host instead.
     */
    public static final String SERVER = System.getProperty("emploispublic.server");
    public static final String SITE_URL = SERVER != null ? SERVER : "https://www.jobs-portal.example/";
    /**
     * Each base ends ready for concatenation: callers append a file name or an announcement id
     * directly.
     */
    public static final String FILES_BASE_URL = SITE_URL + "include/_fichier.asp?file=";
    public static final String LAW_FILES_BASE_URL = SITE_URL + "fichiers/";
    public static final String SHARE_BASE_URL = "http://m.jobs-portal.example/#/app/annonce/";
}
