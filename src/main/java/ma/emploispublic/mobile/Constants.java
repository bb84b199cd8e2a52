package ma.emploispublic.mobile;

public class Constants {

    public static final String EXTRA_ID_CONCOUR = "idConcour";

    public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
    /**
     * Each base ends ready for concatenation: callers append a file name or an announcement id
     * directly.
     */
    public static final String FILES_BASE_URL = "https://www.jobs-portal.example/include/_fichier.asp?file=";
    public static final String LAW_FILES_BASE_URL = "https://www.jobs-portal.example/fichiers/";
    public static final String SHARE_BASE_URL = "http://m.jobs-portal.example/#/app/annonce/";
}
