package ma.emploispublic.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import ma.emploispublic.mobile.adapters.BaseSearchAdapter;
import ma.emploispublic.mobile.network.ServiceGenerator;

import okhttp3.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays the device for tests and the console: runs the main loop until the app's network calls
 * and the tasks they post are done, starts the activities the app asks for, and finds views by
 * their id names.
 */
public final class AppDriver {

    private static final long QUIET_MS = 200;
    private static final Deque<ActivityController<? extends Activity>> sStack = new ArrayDeque<>();
    private static Intent sOutside;

    private AppDriver() {
    }

    /**
     * Runs the main looper until no network call is running and nothing has been posted to it for
     * a short while (at most 15 s).
     */
    public static void settle() {
        long deadline = System.currentTimeMillis() + 15000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < deadline) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || runningCalls() > 0 || appWorking();
            shadowOf(Looper.getMainLooper()).idle();
            if (busy) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > QUIET_MS) {
                return;
            }
            sleep(10);
        }
    }

    /** Lets the clock run on, so that delayed tasks fire, then settles. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    private static int runningCalls() {
        try {
            Field client = ServiceGenerator.class.getDeclaredField("sHttpClient");
            client.setAccessible(true);
            return ((OkHttpClient) client.get(null)).dispatcher().runningCallsCount();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether another thread is running the app's code, as the start-up sync thread does. */
    private static boolean appWorking() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("ma.emploispublic.mobile.")
                        && !frame.getClassName().startsWith("ma.emploispublic.mobile.console.")) return true;
            }
        }
        return false;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts the app's task afresh with this activity. */
    public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        while (!sStack.isEmpty()) close();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        sOutside = null;
        return push(activityClass, intent);
    }

    /** Like launch, for an intent already set on its activity class. */
    public static Activity launch(Intent intent) {
        return launch(activityClass(intent), intent);
    }

    public static Activity top() {
        return sStack.isEmpty() ? null : sStack.peek().get();
    }

    /**
     * Does what Android does after the app acted: an activity it started comes on top (a cleared
     * task first closes the others), and a finished one is closed, resuming the one below.
     * Returns the top activity.
     */
    public static Activity follow() {
        settle();
        while (true) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null
                    && BuildConfig.APPLICATION_ID.equals(intent.getComponent().getPackageName())) {
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                    while (!sStack.isEmpty()) close();
                }
                push(activityClass(intent), intent);
            } else if (intent != null) {
                sOutside = intent;
            } else if (!sStack.isEmpty() && top().isFinishing()) {
                close();
                if (!sStack.isEmpty()) sStack.peek().restart().start().resume().visible();
                settle();
            } else {
                return top();
            }
        }
    }

    /** A configuration change, such as a rotation, on the top activity; returns the new instance. */
    public static Activity recreate() {
        sStack.peek().recreate();
        settle();
        return top();
    }

    /** The back key on the top activity. */
    public static Activity back() {
        top().onBackPressed();
        return follow();
    }

    /** The last intent handed to another app, if any. */
    public static Intent outside() {
        return sOutside;
    }

    private static <T extends Activity> T push(Class<T> activityClass, Intent intent) {
        if (!sStack.isEmpty()) sStack.peek().pause().stop();
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        sStack.push(controller);
        settle();
        return controller.get();
    }

    private static void close() {
        ActivityController<? extends Activity> controller = sStack.pop();
        if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static int id(String name) {
        return MFPApplication.getInstance().getResources().getIdentifier(name, "id", BuildConfig.APPLICATION_ID);
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> V view(Activity activity, String idName) {
        return (V) activity.findViewById(id(idName));
    }

    public static <V extends View> V view(View root, String idName) {
        return root.findViewById(id(idName));
    }

    /** A tap on the view; returns the top activity after it. */
    public static Activity click(View view) {
        view.performClick();
        return follow();
    }

    /** The options menu, which the toolbar holds. */
    public static Menu menu(Activity activity) {
        settle();
        return ((Toolbar) view(activity, "toolbar")).getMenu();
    }

    /** A tap on the menu item with this id (or title), where the app shows it. */
    public static Activity tapMenu(Activity activity, int itemId) {
        menu(activity).performIdentifierAction(itemId, 0);
        return follow();
    }

    /** Chooses a drawer item, as a tap on it does. */
    public static Activity nav(Activity activity, String itemIdName) {
        NavigationView navigation = view(activity, "nav_view");
        navigation.getMenu().performIdentifierAction(id(itemIdName), 0);
        return follow();
    }

    /** Chooses the entry with this label in a picker field, as a tap on the field then on it does. */
    public static void pick(AutoCompleteTextView field, String label) {
        long time = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, 1, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 1, 1, 0));
        // the drop-down list is laid out on the next frames
        advance(100);
        BaseSearchAdapter<?> adapter = (BaseSearchAdapter<?>) field.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (label.equals(label(adapter, i))) {
                // scrolled to the entry, so that its row is laid out
                field.setListSelection(i);
                advance(100);
                ListView entries = dropDown(field);
                entries.performItemClick(entries.getChildAt(i - entries.getFirstVisiblePosition()), i, adapter.getItemId(i));
                follow();
                return;
            }
        }
        throw new IllegalArgumentException("no entry " + label + " in " + field);
    }

    /** The list of entries that a picker field shows under it. */
    private static ListView dropDown(AutoCompleteTextView field) {
        try {
            Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            ListPopupWindow window = (ListPopupWindow) popup.get(field);
            return window.getListView();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String label(BaseSearchAdapter adapter, int position) {
        return adapter.getLabel(adapter.getItem(position));
    }

    /** A pull to refresh on the list's layout. */
    public static void refresh(SwipeRefreshLayout layout) {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        follow();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Each shown row of the list as its texts joined by " | ". */
    public static List<String> rows(ViewGroup list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(String.join(" | ", texts(list.getChildAt(i))));
        return rows;
    }

    /** The texts of the views under root that are shown, in order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
