/*
 * Gives static access to one private SharedPreferences file holding the UI language, a logged-in
 * flag and a device id. init must run before any other static method, since each one dereferences
 * sInstance. Every write uses commit, which writes synchronously.
 */
package ma.emploispublic.mobile.common;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {
    private static final String LANGUAGE_KEY = "language_key";


    public final static String FRENCH_LANGUAGE_CODE = "fr";
    public final static String ARABIC_LANGUAGE_CODE = "ar";


    private static final String IS_LOGGED_KEY = "IS_USER_LOGGED";
    public static final String DEVICE_ID_KEY = "DEVICE_ID_KEY";

    private final SharedPreferences mPreference;
    private static PreferencesHelper sInstance;

    private PreferencesHelper(Context context) {
        mPreference = context.getSharedPreferences("mfpma_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Later calls are ignored, so only the first context passed is used.
     */
    public static void init(Context context) {
        if (sInstance == null) {
            sInstance = new PreferencesHelper(context);
        }
    }

    public static boolean hasLanguage() {
        return sInstance.mPreference.contains(LANGUAGE_KEY);
    }

    /**
     * Login state is the key's presence, not its value: login stores true and logout removes the
     * key.
     */
    public static boolean isLogged() {
        return sInstance.mPreference.contains(IS_LOGGED_KEY);
    }

    public static void logout() {
        sInstance.mPreference.edit().remove(IS_LOGGED_KEY).commit();
    }

    public static void login() {
        sInstance.mPreference.edit().putBoolean(IS_LOGGED_KEY, true).commit();
    }

    public static void setLanguage(String languageCode) {
        setPreference(LANGUAGE_KEY, languageCode);
    }

    /**
     * Returns "fr" until setLanguage has stored a code; hasLanguage tells the two cases apart.
     */
    public static String getCurrentLanguage() {
        return getStringPreference(LANGUAGE_KEY, FRENCH_LANGUAGE_CODE);
    }

    public static void setPreference(String key, String value) {
        sInstance.mPreference.edit().putString(key, value).commit();
    }

    public static String getStringPreference(String key, String defalutValue) {
        return sInstance.mPreference.getString(key, defalutValue);
    }

    /**
     * Returns an empty string until setDeviceId has stored a value.
     */
    public static String deviceId() {
        return getStringPreference(DEVICE_ID_KEY, "");
    }

    public static void setDeviceId(String deviceId) {
        setPreference(DEVICE_ID_KEY, deviceId);
    }
}
