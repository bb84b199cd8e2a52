package ma.emploispublic.mobile.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.sql.SQLException;

import ma.emploispublic.mobile.R;
import ma.emploispublic.mobile.common.DatabaseHelper;
import ma.emploispublic.mobile.common.LocaleHelper;
import ma.emploispublic.mobile.common.PreferencesHelper;
import ma.emploispublic.mobile.models.Header;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * Base of the app's screens: a toolbar, set as the support action bar in onCreate, over a content
 * area that inflateChildView fills; the saved language; the progress and message dialogs.
 */
public class BaseActivity extends AppCompatActivity {

    protected Toolbar mToolbar;
    protected String mLanguageKey;
    private Dialog mProgressDialog;

    @Override
    protected void attachBaseContext(Context base) {
        // Every screen is built in the saved language, also right after it was changed.
        super.attachBaseContext(LocaleHelper.setLocale(base, PreferencesHelper.getCurrentLanguage()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLanguageKey = getCurrentLanguage();
        setContentView(R.layout.activity_base);
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
    }

    /**
     * Inflates the layout into the content area under the toolbar and returns its root.
     */
    public View inflateChildView(int layoutId) {
        ViewGroup content = findViewById(R.id.content);
        View child = getLayoutInflater().inflate(layoutId, content, false);
        content.addView(child);
        return child;
    }

    public Dialog showProgressDialog(String message) {
        mProgressDialog = ProgressDialog.show(this, "", message, true);
        return mProgressDialog;
    }

    public void hideProgressDialog() {
        hideProgressDialog(mProgressDialog);
    }

    public void hideProgressDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    /**
     * A null listener just closes the dialog.
     */
    public void showOkDialog(String title, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, listener).show();
    }

    public void showOkNoDialog(String title, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(R.string.annuler_action, null).show();
    }

    /**
     * A dialog, not shown yet, with one text field (input_field) and the buttons ok_but and
     * cancel_but labelled with the given texts; the caller shows it and handles the buttons.
     */
    public Dialog showOkNoCustomDialog(String title, String okText, String cancelText) {
        View view = getLayoutInflater().inflate(R.layout.dialog_input, null);
        ((Button) view.findViewById(R.id.ok_but)).setText(okText);
        ((Button) view.findViewById(R.id.cancel_but)).setText(cancelText);
        return new AlertDialog.Builder(this).setTitle(title).setView(view).create();
    }

    /**
     * An API answer is valid when its header reports error 0.
     */
    public static boolean validateAPIResponse(Header header, Context context) {
        return header != null && header.getError() == 0;
    }

    public boolean validateAPIResponse(JSONObject response) {
        JSONObject header = response == null ? null : response.optJSONObject("header");
        return header != null && header.optInt("error", 1) == 0;
    }

    public String getCurrentLanguage() {
        return PreferencesHelper.getCurrentLanguage();
    }

    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public boolean isRTL() {
        return LocaleHelper.getInstance().isRtl();
    }

    public boolean isRTLSupported() {
        return LocaleHelper.isRTLSupported();
    }

    /**
     * Clears the user's data and session, then opens the app afresh on the announcements.
     */
    public void doLogout() {
        try {
            DatabaseHelper.getInstance().clearUserInfos();
        } catch (SQLException e) {
            Timber.e(e, "doLogout");
        }
        PreferencesHelper.logout();
        startActivity(new Intent(this, LastAnnouncementsActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
