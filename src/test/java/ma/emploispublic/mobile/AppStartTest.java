/*
 * Tests the app's start-up and the work it does on its own, driving it through the AppDriver
 * helpers against the backend prepared by AppTest. They cover the splash screen and its one-time
 * language choice, and announcements opened from notification extras and from push messages. They
 * also cover the device token kept on the backend, the reference lists stored at start and the
 * user's data synced into the local store. Each test relies on AppTest.startUp having settled the
 * application's start-up calls, so the backend already knows the device and the local store
 * already holds the lists.
 */
package ma.emploispublic.mobile;

import static ma.emploispublic.mobile.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.sql.SQLException;
import java.util.List;

import ma.emploispublic.mobile.activities.ConcoursDetailActivity;
import ma.emploispublic.mobile.activities.LastAnnouncementsActivity;
import ma.emploispublic.mobile.activities.SplashActivity;
import ma.emploispublic.mobile.common.DatabaseHelper;
import ma.emploispublic.mobile.common.PreferencesHelper;
import ma.emploispublic.mobile.models.Administration;
import ma.emploispublic.mobile.models.Alert;
import ma.emploispublic.mobile.models.Corps;
import ma.emploispublic.mobile.models.Grade;
import ma.emploispublic.mobile.models.MyConcours;
import ma.emploispublic.mobile.models.Specialite;
import ma.emploispublic.mobile.models.TypeEmploi;
import ma.emploispublic.mobile.models.User;
import ma.emploispublic.mobile.network.ApiService;
import ma.emploispublic.mobile.network.ServiceGenerator;
import ma.emploispublic.mobile.network.SyncUserDataRequests;

/** The start, notifications, the device, the lists and the user's data. */
public class AppStartTest extends AppTest {

    /**
     * Builds a push message in the shape RemoteMessage reads: "id" and "type" are data keys, and
     * the gcm.n. keys carry the notification part, as in ConsoleSession.push. Type "Emploi" is
     * what leads to the emploi.json URI checked below.
     */
    private static Bundle message(String id, String title) {
        Bundle message = new Bundle();
        message.putString("id", id);
        message.putString("type", "Emploi");
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", title);
        return message;
    }

    /**
     * Searches the window's touchables for a Button whose text equals the given text exactly. It
     * returns null when there is none, which lets the first test check that the language buttons
     * are not shown yet.
     */
    private static Button button(Activity activity, String text) {
        for (android.view.View view : activity.getWindow().getDecorView().getTouchables()) {
            if (view instanceof Button && text.contentEquals(((Button) view).getText())) return (Button) view;
        }
        return null;
    }

    @Test
    public void firstLaunchAsksTheLanguageOnceThenOpensTheAnnouncements() {
        Activity splash = launch(SplashActivity.class, new Intent());
        assertNull(button(splash, "Français"));
        // Only 1000 ms pass before the rotation, so the splash has not finished its wait.
        advance(1000);
        // a rotation during the splash starts its wait again
        splash = recreate();
        // The wait is counted again from the recreation, so these 2000 ms are what bring up the
        // language buttons on the new splash.
        advance(2000);
        // click returns the activity that the tap started; choosing French both stores "fr" and
        // opens the announcements.
        Activity main = click(button(splash, "Français"));
        assertTrue(main instanceof LastAnnouncementsActivity);
        assertEquals("Dernières annonces", main.getTitle());
        assertEquals("fr", PreferencesHelper.getCurrentLanguage());

        // A second launch finds the language already stored, so after its wait the splash goes
        // straight on without asking. follow returns the activity it started.
        splash = launch(SplashActivity.class, new Intent());
        advance(2000);
        assertTrue(follow() instanceof LastAnnouncementsActivity);
    }

    @Test
    public void notificationExtrasOpenTheAnnouncementAndSaveIt() throws SQLException {
        // A stored language makes the splash skip the language choice.
        PreferencesHelper.setLanguage("fr");
        // The extras a notification tap would carry; type "concours" turns into the concour.json
        // URI checked below.
        Intent intent = new Intent().putExtra("id", "103").putExtra("type", "concours");
        launch(SplashActivity.class, intent);
        advance(2000);
        Activity detail = follow();

        assertEquals("concour.json?id=103", detail.getIntent().getStringExtra("URI"));
        assertTrue(texts(detail.getWindow().getDecorView()).contains("Ministère de la Santé"));
        // Opening the detail also stores the announcement in the local last-concours table under
        // its id.
        assertNotNull(DatabaseHelper.getInstance().getLastConcoursDao().queryForId("103"));
    }

    @Test
    public void pushMessagePostsANotificationOpeningItsAnnouncement() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Bundle message = message("501", "Nouveau poste");
        message.putString("gcm.n.body", "Directeur du budget");
        // Three messages: two with a notification part and distinct ids, and one empty bundle.
        service.onMessageReceived(new RemoteMessage(message));
        service.onMessageReceived(new RemoteMessage(message("502", "Autre poste")));
        service.onMessageReceived(new RemoteMessage(new Bundle()));

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        // All three post a notification, the empty message included.
        assertEquals(3, notifications.size());
        // The notification for message 501 is posted with the tag "501" and the id 1, so each
        // message id gets its own notification.
        Notification detail = shadowOf(manager).getNotification("501", 1);
        assertEquals("Nouveau poste", shadowOf(detail).getContentTitle());
        assertEquals("Directeur du budget", shadowOf(detail).getContentText());
        // The saved intent is the one wrapped in the notification's PendingIntent, so this checks
        // where a tap on it leads.
        Intent opened = shadowOf(detail.contentIntent).getSavedIntent();
        assertEquals(ConcoursDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("emploi.json?id=501", opened.getStringExtra("URI"));

        // The empty message gives the untagged notification with the id 1, titled "Emploi Public",
        // which opens the list of announcements.
        Notification latest = shadowOf(manager).getNotification(null, 1);
        assertEquals("Emploi Public", shadowOf(latest).getContentTitle());
        assertEquals(LastAnnouncementsActivity.class.getName(),
                shadowOf(latest.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void deviceIsRegisteredAtStartThenUpdatedWithANewToken() {
        String id = PreferencesHelper.deviceId();
        // At start the backend stored this device under its id with the current Firebase token.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), backend.devices().get(id).get("token").getAsString());

        // Puts the new token where FirebaseInstanceId keeps it, then tells the service, as a token
        // refresh on a device does.
        MFPApplication.getInstance().getSharedPreferences(FirebaseInstanceId.PREFERENCES, Context.MODE_PRIVATE)
                .edit().putString(FirebaseInstanceId.TOKEN_KEY, "refreshed-token").commit();
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("refreshed-token");
        settle();

        // The update rewrites the entry under the same device id instead of adding a second
        // device.
        assertEquals(1, backend.devices().size());
        assertEquals("refreshed-token", backend.devices().get(id).get("token").getAsString());
    }

    @Test
    public void referenceListsAreStoredAtStart() {
        // These counts come from the backend seed, stored locally during start-up; the getters
        // with an argument return only the entries matching it.
        assertEquals(5, Corps.getAllCorps().size());
        assertEquals(2, Grade.getGrades("1").size());
        assertEquals(2, Administration.getAllAdministrations("ep").size());
        List<TypeEmploi> types = TypeEmploi.getAllTypeEmplois();
        assertEquals("Autre", types.get(types.size() - 1).getNameFr());
        assertEquals(2, Specialite.getAllSpecialites("2").size());
    }

    @Test
    public void userDataIsBroughtIntoTheLocalStore() throws Exception {
        // Signs in through the API directly, skipping the screens, and stores the returned user
        // locally, which the sync needs.
        ma.emploispublic.mobile.models.Response<ma.emploispublic.mobile.models.LoginResponse> login =
                ServiceGenerator.createService(ApiService.class).login(EMAIL, PASSWORD, "uid").execute().body();
        DatabaseHelper.getInstance().createOrUpdate(User.parseUserInfo(login.getResults()));

        new SyncUserDataRequests().sync();
        // settle lets the sync's requests and their answers complete before the checks.
        settle();

        assertNotNull(MyConcours.getConcours("103"));
        assertEquals(2, Alert.getAlerts().size());
    }
}
