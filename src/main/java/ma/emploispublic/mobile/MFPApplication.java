/*
 * Sets up app-wide services once per process start and then starts the background syncs. Order
 * matters: the static instance is stored first, preferences are initialised before the saved
 * language is read and applied, and the crash reporter's custom key and user id are set before the
 * network syncs begin. The search lists are fetched on a separate thread; the user-data sync and
 * device registration are called directly from here.
 */
package ma.emploispublic.mobile;

import android.app.Application;

import com.flurry.android.FlurryAgent;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Locale;

import ma.emploispublic.mobile.common.DatabaseHelper;
import ma.emploispublic.mobile.common.FontManager;
import ma.emploispublic.mobile.common.LocaleHelper;
import ma.emploispublic.mobile.common.PreferencesHelper;
import ma.emploispublic.mobile.models.User;
import ma.emploispublic.mobile.network.DeviceRequests;
import ma.emploispublic.mobile.network.SearchLists;
import ma.emploispublic.mobile.network.SyncUserDataRequests;

public class MFPApplication extends Application {

    private static MFPApplication sInstance;

    public static MFPApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before anything else so code run later in this method can already reach the
        // application through getInstance.
        sInstance = this;

        DatabaseHelper.init(this);

        PreferencesHelper.init(this);
        // The language saved in preferences is applied right after they are initialised, so the
        // rest of start-up runs under that language.
        LocaleHelper.setLocale(this, PreferencesHelper.getCurrentLanguage());

        initFlurry();
        FontManager.getInstance().init(getAssets());

        FirebaseCrashlytics.getInstance().setCustomKey("OS_LOCALE", Locale.getDefault().toString());

        this.logUser();

        // Get the search lists async
        new Thread(new Runnable() {
            @Override
            public void run() {
                SearchLists.newInstance().syncSearchLists();
            }
        }).start();

        // Sync user data
        new SyncUserDataRequests().sync();

        // Register or update the device
        DeviceRequests.newInstance().registerOrUpdateDevice();
    }

    /**
     * Tags crash reports with the current user's email, or "anonymous" when no user is signed in.
     */
    public void logUser() {
        final User user = User.currentUser();
        final String email = user != null ? user.getEmail() : "anonymous";
        FirebaseCrashlytics.getInstance().setUserId(email);
    }

    private void initFlurry() {
        // Flurry is set not to capture uncaught exceptions, so crashes are reported by Crashlytics
        // only.
        new FlurryAgent.Builder()
                .withCaptureUncaughtExceptions(false)
                .withLogEnabled(true)
                .build(this, Constants.FLURRY_API_KEY);
    }
}
