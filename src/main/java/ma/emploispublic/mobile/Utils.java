package ma.emploispublic.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import ma.emploispublic.mobile.common.LocaleHelper;

import timber.log.Timber;

/**
 * Static helpers shared by the screens.
 */
public class Utils {

    /**
     * Null becomes "", so the result can be shown or compared directly.
     */
    public static String getString(String value) {
        return value == null ? "" : value;
    }

    /**
     * Joins the non-empty parts with the separator: ("~", "Grade", "") gives "Grade".
     */
    public static String join(String separator, String... parts) {
        List<String> filled = new ArrayList<>();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) filled.add(part);
        }
        return TextUtils.join(separator, filled);
    }

    /**
     * "fr" gives "Fr"; null and "" are returned as they are.
     */
    public static String upperFirstLetter(String value) {
        if (TextUtils.isEmpty(value)) return value;
        return value.substring(0, 1).toUpperCase() + value.substring(1);
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void hideKeyboard(EditText editText) {
        if (editText == null) return;
        InputMethodManager manager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static boolean isRTLSupported() {
        return LocaleHelper.isRTLSupported();
    }

    /**
     * The drawer opens from the reading start: the right edge in Arabic, the left one otherwise.
     */
    public static int getDrawerGravity() {
        return LocaleHelper.getInstance().isRtl() ? Gravity.RIGHT : Gravity.LEFT;
    }

    /**
     * The application's language and layout direction, for crash reports.
     */
    public static String appContextMetaData() {
        Configuration configuration = MFPApplication.getInstance().getResources().getConfiguration();
        return String.format("locale=%s layoutDirection=%s", configuration.locale, configuration.getLayoutDirection());
    }

    /**
     * Opens the installed app with this package name, or else its page in the store.
     */
    public static void openApp(Activity activity, String packageName) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            if (!isActivityForIntentAvailable(activity, intent)) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            }
        }
        activity.startActivity(intent);
    }

    public static boolean isActivityForIntentAvailable(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * Copies the file to the given path; false when it could not be copied.
     */
    public static boolean copyFile(File source, String destination, Context context) {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
            copyFile(in, out);
            return true;
        } catch (IOException e) {
            Timber.e(e, "copyFile %s", destination);
            return false;
        }
    }

    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public static void addFragment(FragmentManager manager, Fragment fragment, int containerId, String tag, boolean addToBackStack) {
        commit(manager.beginTransaction().add(containerId, fragment, tag), tag, addToBackStack);
    }

    public static void replaceFragment(FragmentManager manager, Fragment fragment, int containerId, String tag, boolean addToBackStack) {
        commit(manager.beginTransaction().replace(containerId, fragment, tag), tag, addToBackStack);
    }

    private static void commit(FragmentTransaction transaction, String tag, boolean addToBackStack) {
        if (addToBackStack) transaction.addToBackStack(tag);
        transaction.commit();
    }

    /**
     * Start and end follow the layout direction; where the platform cannot mirror drawables they
     * are swapped by hand in Arabic.
     */
    public static void setCompoundDrawablesRelativeWithIntrinsicBounds(TextView textView, Drawable start, Drawable top, Drawable end, Drawable bottom) {
        if (isRTLSupported()) {
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
        } else if (LocaleHelper.getInstance().isRtl()) {
            textView.setCompoundDrawablesWithIntrinsicBounds(end, top, start, bottom);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(start, top, end, bottom);
        }
    }
}
