/*
 * Lets a person drive the app under Robolectric with typed commands, one per line on standard
 * input, printing the screen after each command that acts. run reads the lines and passes each
 * command to execute, which dispatches it to a helper. The helpers find views in the shown dialog
 * first and then in the top activity, touching only what is on screen, including only the current
 * page of a ViewPager. They also act as the system does for notifications, tokens, permissions and
 * the network. printScreen then walks the view tree into an indented text outline, adding the last
 * toast, notification and intent to another app. The messaging service and the last answered
 * permission request are kept across commands.
 */
package ma.emploispublic.mobile.console;

import static ma.emploispublic.mobile.AppDriver.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ma.emploispublic.mobile.MFPApplication;
import ma.emploispublic.mobile.MyFirebaseMessagingService;
import ma.emploispublic.mobile.views.MyDateTextView;

/**
 * The device's part for a person using the app by typed commands, one a line on standard input;
 * the screen is printed after each command that acts. Run through Console, not as a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConsoleSession {

    /**
     * Printed at start, and again for an unknown command.
     */
    private static final String HELP = "Commands: start [Activity [key=value ...]], screen, tap <id|text>, type <id> <text>,"
            + " pick <id> <label>, date <id> <dd/MM/yyyy>, tab <title>, back, scroll <id>, refresh <id>, offline, online,"
            + " push key=value ..., notification, token <value>, grant, deny, wait, shot <file.png>, quit";

    private final PrintStream mOut = System.out;
    /**
     * Created on first use by push or token, then reused, so both commands act on one service.
     */
    private MyFirebaseMessagingService mMessaging;
    /**
     * The permission request already answered, so grant or deny cannot answer the same request
     * twice.
     */
    private ShadowActivity.PermissionsRequest mAnswered;

    @Test
    public void run() throws IOException {
        mOut.println(HELP);
        // the device has an app that shows PDF documents
        MFPApplication app = MFPApplication.getInstance();
        // Makes a PDF viewer resolvable on the device, so opening a PDF reaches the chooser
        // instead of failing.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(new File(app.getFilesDir(), "mock_pdf.pdf")), "application/pdf"), new ResolveInfo());
        // With no argument, start opens the splash screen, as a tap on the launcher icon does.
        start("");
        printScreen();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped, so a command file may hold
            // comments.
            if (line.isEmpty() || line.startsWith("#")) continue;
            mOut.println("> " + line);
            // Splits off the command at the first run of spaces: "type email_edit a b" gives
            // "type" and "email_edit a b".
            String[] words = line.split("\\s+", 2);
            if (words[0].equals("quit")) break;
            try {
                // A RuntimeException from a command is printed with "! " and the session goes on;
                // an IOException from shot ends it.
                if (execute(words[0], words.length > 1 ? words[1] : "")) printScreen();
            } catch (RuntimeException e) {
                mOut.println("! " + e.getMessage());
            }
        }
    }

    /** Runs one command; false when the screen need not be printed again. */
    private boolean execute(String command, String argument) throws IOException {
        // The first word and the rest of the argument, used by type, pick and date: "pick
        // corps_field Administrateurs" gives the field "corps_field" and the label
        // "Administrateurs".
        String[] parts = argument.split("\\s+", 2);
        switch (command) {
            case "start": start(argument); break;
            case "screen": break;
            case "tap": tap(argument); break;
            // With no text, the field is cleared; follow picks up any activity the change started.
            case "type": ((EditText) find(parts[0])).setText(parts.length > 1 ? parts[1] : ""); follow(); break;
            case "pick": pick((AutoCompleteTextView) find(parts[0]), parts[1]); break;
            case "date": date((MyDateTextView) find(parts[0]), parts[1]); break;
            case "tab": tab(argument); break;
            case "back": goBack(); break;
            case "scroll": scroll((RecyclerView) find(argument)); break;
            case "refresh": refresh((SwipeRefreshLayout) find(argument)); break;
            case "offline": network(false); break;
            case "online": network(true); break;
            case "push": push(argument); break;
            case "notification": tapNotification(); break;
            case "token": token(argument); break;
            case "grant": permission(true); break;
            case "deny": permission(false); break;
            // Lets 2500 ms of scheduled work run, then follows whatever activity it started.
            case "wait": advance(2500); follow(); break;
            // A screenshot changes nothing, so the screen is not printed again.
            case "shot": shot(argument); return false;
            default:
                mOut.println("? " + HELP);
                return false;
        }
        return true;
    }

    private void start(String argument) {
        // "start ConcoursDetailActivity URI=concour.json?id=103" opens that activity from the
        // app's activities package with a string extra URI. A name containing a dot is taken as a
        // full class name.
        String[] words = argument.isEmpty() ? new String[0] : argument.split("\\s+");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String name = words.length == 0 ? "SplashActivity" : words[0];
        intent.setClassName(MFPApplication.getInstance(), name.contains(".") ? name : "ma.emploispublic.mobile.activities." + name);
        // The extras are the words after the name; with no words, min(1, 0) keeps the range empty.
        // A word without "=" becomes an extra with an empty value.
        for (String extra : Arrays.copyOfRange(words, Math.min(1, words.length), words.length)) {
            String[] pair = extra.split("=", 2);
            intent.putExtra(pair[0], pair.length > 1 ? pair[1] : "");
        }
        launch(intent);
    }

    /**
     * dialog() can return a dialog that is no longer showing, so only a shown one counts.
     */
    private Dialog shownDialog() {
        Dialog dialog = dialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The view with this id name, or showing this text, in the open dialog first, then on screen. */
    private View find(String key) {
        // The dialog is searched first since it covers the screen; the activity is searched when
        // it holds no match.
        Dialog dialog = shownDialog();
        View found = dialog == null ? null : find(dialog.getWindow().getDecorView(), key);
        if (found == null && top() != null) found = find(top().getWindow().getDecorView(), key);
        if (found == null) throw new IllegalArgumentException("nothing named or showing \"" + key + "\"");
        return found;
    }

    /**
     * Matches on the id name first, then on exact text or content description among views on
     * screen. findViewsWithText also matches ignoring case and inside longer text, hence the exact
     * check. A clickable match wins; otherwise the first match is kept, and null means none.
     */
    private View find(View root, String key) {
        int id = id(key);
        for (View view : all(root, View.class)) {
            if (id != 0 && view.getId() == id && onScreen(view)) return view;
        }
        View found = null;
        ArrayList<View> views = new ArrayList<>();
        root.findViewsWithText(views, key, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View view : views) {
            if (onScreen(view) && (key.contentEquals(text(view)) || key.contentEquals(view.getContentDescription() == null ? "" : view.getContentDescription()))) {
                // what takes a tap comes first
                if (view.isClickable()) return view;
                if (found == null) found = view;
            }
        }
        return found;
    }

    /** Shown, and on the page of its pager that is on screen. */
    private static boolean onScreen(View view) {
        if (!view.isShown()) return false;
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
            if (child.getParent() instanceof ViewPager && !current((ViewPager) child.getParent(), child)) return false;
        }
        return true;
    }

    /**
     * Pages lie side by side at lefts 0, W, 2W; once the pager has scrolled to the second page its
     * scroll x is W, which equals that page's left.
     */
    private static boolean current(ViewPager pager, View page) {
        return page.getLeft() == pager.getScrollX();
    }

    private static CharSequence text(View view) {
        return view instanceof TextView ? ((TextView) view).getText() : "";
    }

    private void tap(String key) {
        Activity top = top();
        // With no dialog open, a matching menu or drawer item takes the tap before any view.
        if (shownDialog() == null && top != null && tapMenu(top, key)) return;
        View view = find(key);
        // a row of a list takes the tap for the text in it
        while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        // A list row is tapped through its AdapterView, with the position and item id the list
        // gives it, so the item click listener runs.
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
            follow();
        } else {
            click(view);
        }
    }

    /** The options menu item or drawer item with this id name or title, if there is one. */
    private boolean tapMenu(Activity activity, String key) {
        Toolbar toolbar = view(activity, "toolbar");
        NavigationView drawer = view(activity, "nav_view");
        for (Menu menu : new Menu[]{toolbar == null ? null : menu(activity), drawer == null ? null : drawer.getMenu()}) {
            if (menu == null) continue;
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.isVisible() && (key.contentEquals(item.getTitle()) || id(key) == item.getItemId() && item.getItemId() != 0)) {
                    // as a tap on a drawer item, which the drawer then shows as checked
                    if (menu.performIdentifierAction(item.getItemId(), 0) && item.isCheckable()) item.setChecked(true);
                    follow();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Parses dd/MM/yyyy and passes a 0-based month, as a date picker does: "05/03/2020" gives year
     * 2020, month 2, day 5.
     */
    private void date(MyDateTextView field, String date) {
        String[] dayMonthYear = date.split("/");
        field.onDateSet(null, Integer.parseInt(dayMonthYear[2]), Integer.parseInt(dayMonthYear[1]) - 1, Integer.parseInt(dayMonthYear[0]));
        follow();
    }

    /**
     * Selects the first tab with exactly this title in any TabLayout of the top activity, and
     * throws when there is none.
     */
    private void tab(String title) {
        for (TabLayout tabs : this.<TabLayout>all(top().getWindow().getDecorView(), TabLayout.class)) {
            for (int i = 0; i < tabs.getTabCount(); i++) {
                if (title.contentEquals(tabs.getTabAt(i).getText())) {
                    tabs.getTabAt(i).select();
                    // the pager slides to the page, as the frames drawn meanwhile would do
                    advance(1000);
                    // computeScroll finishes the slide so the pager's scroll x reaches the new
                    // page, which current() and printViews rely on.
                    for (ViewPager pager : this.<ViewPager>all((View) tabs.getParent(), ViewPager.class)) pager.computeScroll();
                    follow();
                    return;
                }
            }
        }
        throw new IllegalArgumentException("no tab " + title);
    }

    /** The back key closes an open dialog, else goes to the top activity. */
    private void goBack() {
        Dialog dialog = shownDialog();
        if (dialog != null) {
            dialog.onBackPressed();
            follow();
        } else {
            back();
        }
    }

    /**
     * Scrolls to the last position the adapter reports, so the rows at the end of the list get
     * bound.
     */
    private void scroll(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        follow();
    }

    /**
     * Sets the active network seen through ConnectivityManager to a Wi-Fi network, connected or
     * disconnected.
     */
    private void network(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) MFPApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    private MyFirebaseMessagingService messaging() {
        if (mMessaging == null) mMessaging = Robolectric.setupService(MyFirebaseMessagingService.class);
        return mMessaging;
    }

    /** A push message: title= and body= make its notification part, the other keys its data. */
    private void push(String argument) {
        Bundle message = new Bundle();
        for (String pair : argument.split("\\s+")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length < 2) continue;
            String value = keyValue[1].replace('_', ' ');
            if (keyValue[0].equals("title") || keyValue[0].equals("body")) {
                message.putString("gcm.n.e", "1");
                message.putString("gcm.n." + keyValue[0], value);
            } else {
                message.putString(keyValue[0], value);
            }
        }
        messaging().onMessageReceived(new RemoteMessage(message));
        follow();
    }

    /** A tap on the last notification: the system sends its content intent. */
    private void tapNotification() {
        List<Notification> notifications = notifications();
        if (notifications.isEmpty()) throw new IllegalStateException("no notification");
        try {
            notifications.get(notifications.size() - 1).contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
        follow();
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) MFPApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Google Play services hands the app a new token. */
    private void token(String token) {
        MFPApplication.getInstance().getSharedPreferences(FirebaseInstanceId.PREFERENCES, Context.MODE_PRIVATE)
                .edit().putString(FirebaseInstanceId.TOKEN_KEY, token).commit();
        messaging().onNewToken(token);
        follow();
    }

    /**
     * Answers the top activity's last permission request with one result for all its permissions.
     * A grant is also recorded with the application, so later permission checks pass. Then
     * onRequestPermissionsResult runs as the system would call it.
     */
    private void permission(boolean granted) {
        Activity top = top();
        ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        if (request == null || request == mAnswered) {
            mOut.println("! no permission request pending");
            return;
        }
        mAnswered = request;
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (granted) shadowOf(top.getApplication()).grantPermissions(request.requestedPermissions);
        top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        follow();
    }

    /**
     * Draws the top activity into a bitmap of its size, then draws any shown dialog centred over
     * it, and saves the result as a PNG; quality is ignored for PNG.
     */
    private void shot(String file) throws IOException {
        View screen = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        Dialog dialog = shownDialog();
        if (dialog != null) {
            View box = dialog.getWindow().getDecorView();
            canvas.translate((screen.getWidth() - box.getWidth()) / 2f, (screen.getHeight() - box.getHeight()) / 2f);
            box.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        mOut.println("saved " + file);
    }

    // ---- the screen

    private void printScreen() {
        Activity top = top();
        if (top == null) {
            mOut.println("(no activity)");
        } else {
            mOut.println("[" + top.getClass().getSimpleName() + "] " + top.getTitle());
            Toolbar toolbar = view(top, "toolbar");
            if (toolbar != null) mOut.println("  menu: " + items(menu(top)));
            NavigationView drawer = view(top, "nav_view");
            if (drawer != null) mOut.println("  drawer: " + items(drawer.getMenu()));
            printViews(top.getWindow().getDecorView(), "  ");
        }
        Dialog dialog = shownDialog();
        if (dialog != null) {
            mOut.println("  dialog:");
            printViews(dialog.getWindow().getDecorView(), "    ");
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null) mOut.println("  last toast: " + ShadowToast.getTextOfLatestToast());
        List<Notification> notifications = notifications();
        if (!notifications.isEmpty()) {
            Notification last = notifications.get(notifications.size() - 1);
            mOut.println("  last notification: " + shadowOf(last).getContentTitle() + " / " + shadowOf(last).getContentText());
        }
        Intent outside = outside();
        if (outside != null) mOut.println("  last intent to another app: " + describe(outside));
    }

    /**
     * Nested intents, such as the one inside a chooser, are described recursively in parentheses.
     */
    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) text.append(" data=").append(intent.getData());
        if (intent.getType() != null) text.append(" type=").append(intent.getType());
        if (intent.getComponent() != null) text.append(" app=").append(intent.getComponent().getPackageName());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                text.append(" ").append(key).append("=").append(value instanceof Intent ? "(" + describe((Intent) value) + ")" : value);
            }
        }
        return text.toString();
    }

    /**
     * Lists the visible items in menu order, marking the checked ones.
     */
    private static String items(Menu menu) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) items.add(item.getTitle() + (item.isChecked() ? " (checked)" : ""));
        }
        return String.join(", ", items);
    }

    /**
     * Hidden views and their subtrees are skipped, and the toolbar and drawer are skipped since
     * printScreen prints their menus. Tabs print on one line with the selected tab in brackets,
     * and lists print one row per line. A text view prints only when it has text or an id name,
     * and other views only when they have an id name and no children.
     */
    private void printViews(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE || view instanceof Toolbar || view instanceof NavigationView) return;
        String name = idName(view);
        if (view instanceof TabLayout) {
            TabLayout tabs = (TabLayout) view;
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < tabs.getTabCount(); i++) {
                titles.add(tabs.getTabAt(i).isSelected() ? "[" + tabs.getTabAt(i).getText() + "]" : String.valueOf(tabs.getTabAt(i).getText()));
            }
            mOut.println(indent + "tabs: " + String.join(" | ", titles));
            return;
        }
        if (view instanceof RecyclerView || view instanceof ListView) {
            mOut.println(indent + name + " " + view.getClass().getSimpleName() + ":");
            for (String row : rows((ViewGroup) view)) mOut.println(indent + "  - " + row);
            return;
        }
        if (view instanceof WebView) {
            mOut.println(indent + name + " WebView \"" + ((WebView) view).getUrl() + "\"");
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            StringBuilder line = new StringBuilder(indent).append(name.isEmpty() ? "" : name + " ")
                    .append(view.getClass().getSimpleName()).append(" \"").append(textView.getText()).append("\"");
            if (textView.getHint() != null && textView instanceof EditText) line.append(" hint=\"").append(textView.getHint()).append("\"");
            if (view instanceof CompoundButton) line.append(((CompoundButton) view).isChecked() ? " [checked]" : " [unchecked]");
            if (!view.isEnabled()) line.append(" [disabled]");
            if (textView.getText().length() > 0 || !name.isEmpty()) mOut.println(line);
            return;
        }
        if (!name.isEmpty() && !(view instanceof ViewGroup)) {
            CharSequence description = view.getContentDescription();
            mOut.println(indent + name + " " + view.getClass().getSimpleName() + (description == null ? "" : " \"" + description + "\""));
        }
        if (view instanceof ViewPager) {
            // only the page on screen
            ViewPager pager = (ViewPager) view;
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (current(pager, pager.getChildAt(i))) printViews(pager.getChildAt(i), indent);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printViews(group.getChildAt(i), indent);
        }
    }

    /**
     * An empty name when the view has no id or its id is not a resource, such as a generated one,
     * whose lookup throws.
     */
    private static String idName(View view) {
        if (view.getId() == View.NO_ID) return "";
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * Collects every view of the type in depth-first order, the root included.
     */
    @SuppressWarnings("unchecked")
    private <V extends View> List<V> all(View root, Class<V> type) {
        List<V> found = new ArrayList<>();
        if (type.isInstance(root)) found.add((V) root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(all(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }
}
