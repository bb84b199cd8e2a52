/*
 * Receives Firebase Cloud Messaging events and turns each incoming message into a system
 * notification. A token refresh re-registers the device with the backend through DeviceRequests. A
 * message whose data carries an "id" opens ConcoursDetailActivity at that announcement's JSON
 * path; any other message opens LastAnnouncementsActivity. The announcement id is used as the
 * notification tag and as the PendingIntent request code, so different announcements stay separate
 * while a repeat of the same one replaces it.
 */
package ma.emploispublic.mobile;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Locale;
import java.util.Map;

import ma.emploispublic.mobile.activities.ConcoursDetailActivity;
import ma.emploispublic.mobile.activities.LastAnnouncementsActivity;
import ma.emploispublic.mobile.network.DeviceRequests;

import timber.log.Timber;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Every notification shares this id; they are told apart by the tag passed to notify.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * Called when FCM issues a new token; the device is registered again so the backend holds the
     * current token.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Timber.d("Refreshed token: %s", token);

        sendRegistrationToServer();
    }

    /**
     * Static so other code can trigger a registration without a service instance.
     */
    public static void sendRegistrationToServer() {
        DeviceRequests.newInstance().registerOrUpdateDevice();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Timber.d("From: %s", remoteMessage.getFrom());
        Timber.d("Notification Message Body: %s",
                remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : null);

        //Calling method to generate notification
        sendNotification(remoteMessage);
    }

    private void sendNotification(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();

        String announceId = null;
        Intent intent = new Intent();

        // Without an "id" key the intent opens the latest-announcements screen and announceId
        // stays null.
        if (data != null && data.containsKey("id")) {
            announceId = data.get("id");
            String type = data.get("type");
            // The type picks the path prefix: "Concours" in any letter case gives "concour", and
            // any other or missing type gives "emploi"; for id "42" and type "Concours" the URI is
            // "concour.json?id=42".
            String lienAnnonce = String.format(Locale.FRENCH, "%s.json?id=%s",
                    "Concours".equalsIgnoreCase(type) ? "concour" : "emploi",
                    announceId);

            intent.setClass(getApplicationContext(), ConcoursDetailActivity.class);
            intent.putExtra("URI", lienAnnonce);
        } else {
            intent.setClass(getApplicationContext(), LastAnnouncementsActivity.class);
        }

        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Extras do not make intents distinct, so each announcement gets its own request code and
        // its own PendingIntent. FLAG_UPDATE_CURRENT refreshes a repeat of the same announcement.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                announceId == null ? 0 : announceId.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Both stay null for a data-only message, in which case the app name becomes the title and
        // the body is empty.
        String title = null;
        String body = null;

        if (notification != null) {
            title = notification.getTitle();
            body = notification.getBody();
        }

        // The builder uses the same channel id as the channel created below, which Android O and
        // later require for the notification to be shown.
        Notification mNotification = new NotificationCompat.Builder(getApplicationContext(), "my_channel_01")
                .setContentTitle(TextUtils.isEmpty(title) ? getString(R.string.app_name) : title)
                .setContentText(body)
                .setPriority(Notification.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.ic_notif)
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.app_blue))
                .setLargeIcon(((BitmapDrawable) ContextCompat.getDrawable(getApplicationContext(), R.mipmap.ic_launcher)).getBitmap())
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setChannelId("my_channel_01")
                .setContentIntent(pendingIntent)
                .build();

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from Android O; creating one that already exists with
        // the same settings has no effect, so repeating this on every message is harmless.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("my_channel_01", "All Notifications", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The announcement id is the tag, so a second message for the same announcement replaces
        // the first, and all messages without an id share the null tag and replace each other.
        notificationManager.notify(announceId, NOTIFICATION_ID, mNotification);
    }
}
