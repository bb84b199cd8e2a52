package ma.emploispublic.mobile;

import static ma.emploispublic.mobile.AppDriver.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendData;
import backend.BackendServer;
import ma.emploispublic.mobile.activities.LastAnnouncementsActivity;
import ma.emploispublic.mobile.common.PreferencesHelper;

/**
 * Base of the tests: the app under Robolectric against the backend stand-in, which starts afresh
 * from its seed with the application of each test (TestMFPApplication).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public static final String EMAIL = "candidat@example.ma";
    public static final String PASSWORD = "secret1";

    protected BackendData backend;

    @Before
    public void startUp() {
        backend = BackendServer.ensureRunning().data();
        // the application's start-up calls
        settle();
    }

    /** The app as a user who chose French opens it. */
    protected static Activity openApp() {
        PreferencesHelper.setLanguage("fr");
        return launch(LastAnnouncementsActivity.class, new Intent());
    }

    protected static void type(Activity activity, String idName, String text) {
        ((EditText) view(activity, idName)).setText(text);
    }

    /** Signs in through the login page of "my space"; returns the activity showing the space. */
    protected static Activity signIn(String email, String password) {
        Activity main = nav(openApp(), "nav_espace");
        type(main, "email_edit", email);
        type(main, "pwd_field", password);
        return click(view(main, "login_but"));
    }
}
