/*
 * Switches the app's language at runtime. updateResources sets the JVM default locale, writes the
 * locale and layout direction into the resources' configuration, and stores the language code in
 * the singleton so that isRtl, getLanguageShort and the grid layout manager follow it. The
 * singleton starts from the language saved in preferences, and resetLocale applies that stored
 * language again to the application context. Arabic ("ar") is the only language handled as
 * right-to-left, and it gets the MA country.
 */
package ma.emploispublic.mobile.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

import java.util.Locale;

import timber.log.Timber;

/**
 * Application and device localization helper
 */

public class LocaleHelper {

    public static final String MA = "MA";

    /**
     * Created eagerly when the class loads, which is when the saved language is first read from
     * preferences.
     */
    private static LocaleHelper sInstance = new LocaleHelper();

    /**
     * Holds the language code as passed in, such as "ar" or "fr", and not a Locale object.
     */
    private String locale;

    private LocaleHelper() {
        this.locale = PreferencesHelper.getCurrentLanguage();
    }

    public static LocaleHelper getInstance() {
        return LocaleHelper.sInstance;
    }

    /**
     * Both static entry points are synchronized on the class, so a set and a reset never update
     * the configuration at the same time.
     */
    public synchronized static Context setLocale(final Context context, final String language) {
        return LocaleHelper.updateResources(context, language);
    }

    public synchronized static Context resetLocale(final Context context) {
        return LocaleHelper.updateResources(context.getApplicationContext(), LocaleHelper.sInstance.locale);
    }

    @SuppressWarnings("deprecation")
    private static Context updateResources(final Context context, final String language) {
        Locale locale;

        // For example, "ar" becomes Locale("ar", "MA") and "fr" becomes Locale("fr"). The match
        // ignores case.
        if ("ar".equalsIgnoreCase(language)) {
            locale = new Locale(language, LocaleHelper.MA);
        } else {
            locale = new Locale(language);
        }

        Locale.setDefault(locale);
        final Resources res = context.getResources();
        final Configuration configuration = res.getConfiguration();

        Timber.d("Configuration -- BEFORE = %s", configuration);
        // Only the layout direction bits change; the size, long and round bits stay.
        if (LocaleHelper.isRTLSupported()) {
            // For example, a screenLayout of 0x42 (LTR direction 0x40 plus normal size 0x02)
            // becomes otherBits 0x02, and for "ar" the result is 0x02 | 0x80 = 0x82.
            final int otherBits = configuration.screenLayout & ~Configuration.SCREENLAYOUT_LAYOUTDIR_MASK;
            if ("ar".equalsIgnoreCase(language)) {
                configuration.screenLayout = otherBits | Configuration.SCREENLAYOUT_LAYOUTDIR_RTL;
            } else {
                configuration.screenLayout = otherBits | Configuration.SCREENLAYOUT_LAYOUTDIR_LTR;
            }
        }
        configuration.locale = locale;
        Timber.d("Configuration -- AFTER (%s) = %s", language, configuration);

        // Updates the passed context's resources in place on every API level, before the
        // version-specific branch below.
        res.updateConfiguration(configuration, res.getDisplayMetrics());

        //Keep Language value in memory
        LocaleHelper.sInstance.locale = language;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Oreo on, the locale list is also set and a new configuration context is
            // returned. Callers should use the returned Context, which differs from the argument
            // on these versions.
            configuration.setLocale(locale);
            final LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
            return context.createConfigurationContext(configuration);
        }

        return context;
    }

    public String getLocale() {
        return this.locale;
    }

    /**
     * Any language other than Arabic maps to "fr".
     */
    public String getLanguageShort() {
        if (this.isRtl()) {
            return "ar";
        }
        return "fr";
    }

    public boolean isRtl() {
        return "ar".equalsIgnoreCase(this.locale);
    }

    public static boolean isRTLSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * An inner class, so each instance keeps a reference to its LocaleHelper. isLayoutRTL returns
     * the stored flag instead of the view's direction. Only the (context, spanCount, isRtl)
     * constructor sets the flag, and the other two leave it false.
     */
    class mGridLayoutManager extends GridLayoutManager {

        boolean isRtl;

        public mGridLayoutManager(final Context context, final AttributeSet attrs, final int defStyleAttr,
                                  final int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        public mGridLayoutManager(final Context context, final int spanCount, final boolean isRtl) {
            super(context, spanCount);
            this.isRtl = isRtl;
        }

        public mGridLayoutManager(final Context context, final int spanCount, final int orientation,
                                  final boolean reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);
        }

        @Override
        protected boolean isLayoutRTL() {
            return this.isRtl;
        }

    }

    /**
     * The direction is captured at creation, so a manager built before a language change keeps the
     * old direction.
     */
    public mGridLayoutManager getGridLayoutManager(final Context context, final int spanCount) {
        return new mGridLayoutManager(context, spanCount, this.isRtl());
    }

}
