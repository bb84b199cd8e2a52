package ma.emploispublic.mobile;

import androidx.core.content.FileProvider;

import com.google.firebase.FirebaseApp;

import java.lang.reflect.Field;
import java.util.Map;

import backend.BackendServer;
import ma.emploispublic.mobile.common.DatabaseHelper;
import ma.emploispublic.mobile.common.PreferencesHelper;

/**
 * The application Robolectric runs (it takes Test + the manifest's application class by itself).
 * It does the host's part: points the app at the backend stand-in (started afresh, unless another
 * server was named), and initialises Firebase as
 * Android's FirebaseInitProvider does before Application.onCreate. The app's singletons, which
 * outlive one test in Robolectric, are started afresh.
 */
public class TestMFPApplication extends MFPApplication {

    @Override
    public void onCreate() {
        BackendServer backend = BackendServer.ensureRunning();
        if (backend != null) backend.data().reset();
        if (DatabaseHelper.getInstance() != null) DatabaseHelper.getInstance().close();
        try {
            Field preferences = PreferencesHelper.class.getDeclaredField("sInstance");
            preferences.setAccessible(true);
            preferences.set(null, null);
            // FileProvider keeps the folders of the first application it served
            Field fileProviderPaths = FileProvider.class.getDeclaredField("sCache");
            fileProviderPaths.setAccessible(true);
            ((Map<?, ?>) fileProviderPaths.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
