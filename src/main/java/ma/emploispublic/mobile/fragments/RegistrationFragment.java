/*
 * Lets a user sign in with email and password, request a password reset, or begin registration by
 * checking an email, all through ApiService calls built by ServiceGenerator and run asynchronously
 * with Retrofit. The three buttons share one click listener that dispatches by view id. The reset
 * and register flows each open a one-field dialog whose OK button sends the request. A successful
 * login stores the user, starts background sync and device registration, then either opens the
 * activity class passed in the host intent's ACTIVITY_RESULT extra or swaps in MySpaceFragment.
 * When the host intent carries an idConcour extra, it is favorited after login or forwarded into
 * registration.
 */
package ma.emploispublic.mobile.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.loopj.android.http.RequestParams;

import ma.emploispublic.mobile.R;
import ma.emploispublic.mobile.Utils;
import ma.emploispublic.mobile.activities.MyInfosActivity;
import ma.emploispublic.mobile.common.DatabaseHelper;
import ma.emploispublic.mobile.common.Device;
import ma.emploispublic.mobile.common.FontManager;
import ma.emploispublic.mobile.common.PreferencesHelper;
import ma.emploispublic.mobile.models.LoginResponse;
import ma.emploispublic.mobile.models.MyConcours;
import ma.emploispublic.mobile.models.Response;
import ma.emploispublic.mobile.models.User;
import ma.emploispublic.mobile.network.ApiService;
import ma.emploispublic.mobile.network.DeviceRequests;
import ma.emploispublic.mobile.network.ServiceGenerator;
import ma.emploispublic.mobile.network.SyncUserDataRequests;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * BaseFragment supplies showProgressDialog, hideProgressDialog, showOkDialog and
 * showOkNoCustomDialog. The login, reset and register requests show progress before they are
 * enqueued, and every Retrofit callback below calls hideProgressDialog first.
 */
public class RegistrationFragment extends BaseFragment {

    private Button mLoginButV;
    private Button mRegisterButV;
    private Button mResetPwdButV;
    /**
     * These fields are bound in onCreateView, and validate and onLoginClicked read them, so login
     * only works once the view has been inflated.
     */
    private EditText mEmailV, mPasswordV;

    /**
     * One listener is shared by the login, register and reset buttons, and an id that matches no
     * case is ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.login_but:
                    onLoginClicked();
                    break;
                case R.id.register_but:
                    onRegisterClicked();
                    break;
                case R.id.pwd_forget_but:
                    onPasswordForgetClicked();
                    break;
            }
        }
    };

    private void onPasswordForgetClicked() {
        // Reuses the generic one-field dialog with send and cancel labels. A single listener
        // serves both of its buttons and captures the Dialog, so doResetPassword can read its
        // input_field.
        final Dialog dialog = showOkNoCustomDialog(getString(R.string.enter_your_email), getString(R.string.envoyer), getString(R.string.annuler_action));
        final View.OnClickListener dialogListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.cancel_but:
                        dismissDialog(dialog);
                        break;
                    case R.id.ok_but:
                        doResetPassword(dialog);
                        break;
                }
            }
        };
        dialog.show();
        dialog.findViewById(R.id.ok_but).setOnClickListener(dialogListener);
        dialog.findViewById(R.id.cancel_but).setOnClickListener(dialogListener);
    }

    /**
     * Validates the dialog's email before any request is made. Empty text gives a fill-email error
     * and a malformed address gives an invalid-email error; in both cases the dialog stays open
     * for correction.
     */
    private void doResetPassword(final Dialog dialog) {
        EditText inputField = dialog.findViewById(R.id.input_field);
        Utils.hideKeyboard(inputField);
        if (TextUtils.isEmpty(inputField.getText())) {
            showOkDialog(getString(R.string.erreur), getString(R.string.fill_email_field), null);
        } else if (!Utils.isValidEmail(inputField.getText().toString())) {
            showOkDialog(getString(R.string.erreur), getString(R.string.invalid_email), null);
        } else {
            showProgressDialog("");
            RequestParams params = new RequestParams();
            params.put("email", inputField.getText().toString());
            ApiService service = ServiceGenerator.createService(ApiService.class);
            // Success requires an HTTP 2xx reply, a non-null header and header error 0, and only
            // then is the input dialog dismissed and the inbox message shown.
            Call<Response<String>> call = service.forgotPassword(inputField.getText().toString());
            call.enqueue(new Callback<Response<String>>() {
                @Override
                public void onResponse(Call<Response<String>> call, retrofit2.Response<Response<String>> response) {
                    hideProgressDialog();
                    if (response.isSuccessful() && response.body().getHeader() != null
                            && response.body().getHeader().getError() == 0) {
                        dismissDialog(dialog);
                        showOkDialog("", getString(R.string.pwd_sent_to_inbox), null);
                    } else {
                        // A failed reset whose header message equals "adresse mail introuvable",
                        // compared case-insensitively, gets the email-not-found toast. Any other
                        // outcome, including a non-2xx reply, gets the generic retry toast.
                        if (response.isSuccessful() && response.body().getHeader() != null
                                && "adresse mail introuvable".equalsIgnoreCase(response.body().getHeader().getMessage())) {
                            Toast.makeText(getContext(), R.string.email_not_found, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getContext(), getString(R.string.erreur_reessayer), Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<Response<String>> call, Throwable t) {
                    // A transport failure only removes the progress dialog. The input dialog stays
                    // open with the typed email, so send can be pressed again.
                    hideProgressDialog();
                }
            });
        }
    }

    /**
     * Hides the keyboard of the dialog's input_field before the dialog goes away. Both cancel
     * buttons and a successful reset use this.
     */
    private void dismissDialog(Dialog dialog) {
        Utils.hideKeyboard(dialog.findViewById(R.id.input_field));
        dialog.dismiss();
    }

    private void onLoginClicked() {
        Utils.hideKeyboard(mPasswordV);
        // If either field is empty, a single fill-all-fields error is shown and no request is
        // made.
        if (!validate()) {
            showOkDialog(getString(R.string.erreur), getString(R.string.renseigner_champs), null);
        } else {
            showProgressDialog("");
            // The raw text is sent untrimmed, so surrounding spaces reach the server as typed.
            loginNow(mEmailV.getText().toString(), mPasswordV.getText().toString());
        }
    }

    private void loginNow(String email, String pwd) {
        Device device = Device.getDevice();
        ApiService loginSrv = ServiceGenerator.createService(ApiService.class);
        Call<Response<LoginResponse>> call = loginSrv.login(email, pwd, device.getDeviceId(getActivity()));
        call.enqueue(new Callback<Response<LoginResponse>>() {
            @Override
            public void onResponse(Call<Response<LoginResponse>> call, retrofit2.Response<Response<LoginResponse>> response) {
                hideProgressDialog();
                // A non-2xx reply or an empty body only hides progress, and no message is shown.
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().getHeader().getError() == 0) {
                        // The user must be saved before the favorite is sent, because
                        // doAddToFavorite takes its token and id from User.currentUser().
                        onUserLoggedIn(response.body().getResults());
                        Intent intent = getActivity().getIntent();
                        if (intent.hasExtra("idConcour")) {
                            doAddToFavorite(intent.getStringExtra("idConcour"));
                        }
                    } else {
                        String message;
                        // Only the exact server message "username could not be found.", with case
                        // ignored, maps to the wrong-credentials text. Every other non-zero error
                        // shows the generic retry text.
                        if ("username could not be found.".equalsIgnoreCase(response.body().getHeader().getMessage())) {
                            message = getString(R.string.wrong_user_credentials);
                        } else {
                            message = getString(R.string.erreur_reessayer);
                        }
                        showOkDialog(getString(R.string.erreur), message, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<Response<LoginResponse>> call, Throwable t) {
                hideProgressDialog();
                showOkDialog(getString(R.string.erreur), getString(R.string.erreur_reessayer), null);
            }
        });
    }

    /**
     * Marks concours idConc as a favorite for the stored user's token and id. On any HTTP 2xx
     * reply it records the favorite locally through MyConcours.insertConcours; a failure leaves
     * local state untouched.
     */
    private void doAddToFavorite(final String idConc) {
        User currUser = User.currentUser();
        ApiService likeSrv = ServiceGenerator.createService(ApiService.class);
        Call<Response<LoginResponse>> call = likeSrv.favorite(currUser.getToken(), idConc, currUser.getId());
        call.enqueue(new Callback<Response<LoginResponse>>() {
            @Override
            public void onResponse(Call<Response<LoginResponse>> call, retrofit2.Response<Response<LoginResponse>> response) {
                hideProgressDialog();
                if (response.isSuccessful()) {
                    MyConcours.insertConcours(idConc);
                }
            }

            @Override
            public void onFailure(Call<Response<LoginResponse>> call, Throwable t) {
                hideProgressDialog();
            }
        });
    }

    /**
     * Persists a logged-in user and then navigates. With non-null results it tags Crashlytics with
     * the email, parses a User, saves it through DatabaseHelper, marks the login in
     * PreferencesHelper, and starts data sync and device registration. Navigation below runs even
     * when the results are null.
     */
    private void onUserLoggedIn(LoginResponse loginResponse) {
        if (loginResponse != null) {
            FirebaseCrashlytics.getInstance().setUserId(loginResponse.getEmail());
            User user = User.parseUserInfo(loginResponse);
            DatabaseHelper.getInstance().createOrUpdate(user);
            PreferencesHelper.login();
            // sync user Data
            new SyncUserDataRequests().sync();

            // user logged in, register or update it in devices table
            DeviceRequests.newInstance().registerOrUpdateDevice();
        }
        // ACTIVITY_RESULT carries a Class as a Serializable. If it is present, that activity is
        // started and the host is finished; otherwise MySpaceFragment replaces this fragment in
        // fragmentBloc without being added to the back stack entry flag.
        Intent intent = getActivity().getIntent();
        if (intent.hasExtra("ACTIVITY_RESULT")) {
            Intent newIntent = new Intent(getContext(), (Class) intent.getSerializableExtra("ACTIVITY_RESULT"));
            startActivity(newIntent);
            getActivity().finish();
        } else {
            Fragment myFragment = MySpaceFragment.newInstance();
            Utils.replaceFragment(getFragmentManager(), myFragment, R.id.fragmentBloc, null, false);
        }
    }

    /**
     * Returns true only when both fields have at least one character. TextUtils.isEmpty checks
     * length, so a password of three spaces passes.
     */
    private boolean validate() {
        return !(TextUtils.isEmpty(mEmailV.getText()) || TextUtils.isEmpty(mPasswordV.getText()));
    }

    /**
     * Uses the same dialog pattern as the reset flow, but OK runs doRegister, which asks the
     * server whether the email is free before registration continues.
     */
    private void onRegisterClicked() {
        final Dialog dialog = showOkNoCustomDialog(getString(R.string.fill_email_to_login), getString(R.string.enregistrer), getString(R.string.annuler_action));
        final View.OnClickListener dialogListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.cancel_but:
                        dismissDialog(dialog);
                        break;
                    case R.id.ok_but:
                        doRegister(dialog);
                        break;
                }
            }
        };
        dialog.show();
        dialog.findViewById(R.id.ok_but).setOnClickListener(dialogListener);
        dialog.findViewById(R.id.cancel_but).setOnClickListener(dialogListener);
    }

    private void doRegister(final Dialog dialog) {
        EditText inputField = dialog.findViewById(R.id.input_field);
        // An empty field gets a short toast, while a malformed email gets an error dialog. In both
        // cases the dialog stays open.
        if (TextUtils.isEmpty(inputField.getText())) {
            Toast.makeText(getContext(), R.string.fill_email_field, Toast.LENGTH_SHORT).show();
        } else if (!Utils.isValidEmail(inputField.getText().toString())) {
            showOkDialog(getString(R.string.erreur), getString(R.string.invalid_email), null);
        } else {
            showProgressDialog(getString(R.string.check_email));
            ApiService authService = ServiceGenerator.createService(ApiService.class);
            Call<Response<LoginResponse>> call = authService.verifyEmail(inputField.getText().toString());
            call.enqueue(new Callback<Response<LoginResponse>>() {
                @Override
                public void onResponse(Call<Response<LoginResponse>> call, retrofit2.Response<Response<LoginResponse>> response) {
                    hideProgressDialog();
                    // A non-2xx reply only hides progress.
                    if (response.isSuccessful()) {
                        // Header error 0 means the email is free and 1 means it is already used.
                        // Any other code shows the server's own header message.
                        switch (response.body().getHeader().getError()) {
                            case 0:
                                String email = inputField.getText().toString();
                                // The pending email is stored as a Crashlytics custom key before
                                // the app leaves for MyInfosActivity.
                                FirebaseCrashlytics.getInstance().setCustomKey("tmp_email", email);
                                dialog.dismiss();
                                // Opens MyInfosActivity in registration mode with the checked
                                // email. The host's idConcour and ACTIVITY_RESULT extras are
                                // copied over when present, so the favorite and redirect data
                                // travel to that screen.
                                Intent intent = new Intent(getContext(), MyInfosActivity.class)
                                        .putExtra("registration", true)
                                        .putExtra("email", email);
                                Intent parentIntent = getActivity().getIntent();
                                if (parentIntent.hasExtra("idConcour")) {
                                    intent.putExtra("idConcour", parentIntent.getStringExtra("idConcour"));
                                }
                                if (parentIntent.hasExtra("ACTIVITY_RESULT")) {
                                    intent.putExtra("ACTIVITY_RESULT", parentIntent.getSerializableExtra("ACTIVITY_RESULT"));
                                }
                                startActivity(intent);
                                break;
                            case 1:
                                showOkDialog("", getString(R.string.already_used_email), null);
                                break;
                            default:
                                showOkDialog("", response.body().getHeader().getMessage(), null);
                                break;
                        }
                    }
                }

                @Override
                public void onFailure(Call<Response<LoginResponse>> call, Throwable t) {
                    hideProgressDialog();
                    // A transport failure keeps the dialog open and shows a long retry toast.
                    Toast.makeText(getContext(), R.string.erreur_reessayer, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mainV = inflater.inflate(R.layout.fragment_registration, container, false);
        mEmailV = mainV.findViewById(R.id.email_edit);
        mPasswordV = mainV.findViewById(R.id.pwd_field);
        // The keyboard's Done action on the password field runs the same path as the login button.
        // Other actions return false, so default handling continues.
        mPasswordV.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE) {
                    onLoginClicked();
                    return true;
                }
                return false;
            }
        });
        mLoginButV = mainV.findViewById(R.id.login_but);
        mRegisterButV = mainV.findViewById(R.id.register_but);
        mResetPwdButV = mainV.findViewById(R.id.pwd_forget_but);
        // ORs in the underline flag, so the reset button keeps the paint flags it already has.
        mResetPwdButV.setPaintFlags(mResetPwdButV.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        mLoginButV.setOnClickListener(clickListener);
        mResetPwdButV.setOnClickListener(clickListener);
        mRegisterButV.setOnClickListener(clickListener);

        FontManager.applyFont((ViewGroup) mainV);

        return mainV;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call is needed so that onPrepareOptionsMenu runs for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the host's search action while this screen shows; a menu without that item is left
        // alone.
        MenuItem item = menu.findItem(R.id.action_search);
        if (item != null) {
            item.setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }
}
