/*
 * Lets the user either set a password to finish creating an account or change the password of the
 * signed-in user; the "registration" intent extra picks the mode once in onCreate. The save button
 * sends the click to doRegister or doUpdatePassword. Each of these checks the fields, shows a
 * progress dialog and queues a Retrofit call whose callbacks hide the dialog and react to the API
 * header. A successful registration stores the user, marks the session logged in, starts a data
 * sync and device registration, then opens the next screen. mUser is set in onCreate and read by
 * both flows.
 */
package ma.emploispublic.mobile.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ma.emploispublic.mobile.R;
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
import ma.emploispublic.mobile.tasks.SyncUserData;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

import timber.log.Timber;

public class ResetPasswordActivity extends BaseActivity {

	/**
	 * Minimum password length used by both validators: a 4-character password is rejected and a
	 * 5-character one passes.
	 */
	public static final int PASSWORD_MIN_CHARACTERS = 5;
    /**
     * Extra key under which R.id.nav_espace is passed to LastAnnouncementsActivity after a
     * registration without an explicit destination.
     */
    String CURRENT_PAGE_ID = "CURRENT_PAGE_ID";

    /**
     * Set only in onCreate; it decides which request the save button sends and which validator
     * guards it.
     */
    private boolean isRegistration;
	/**
	 * In registration mode this is the User parceled into the "user" extra, otherwise
	 * User.currentUser(); its id and profile fields feed the requests.
	 */
	private User mUser;
	private EditText pwdField;
	private EditText newPwdField;
	private EditText confirmPwdField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        View view = inflateChildView(R.layout.activity_reset_pwd);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		FontManager.applyFont((ViewGroup) view);

		view.findViewById(R.id.save_but).setOnClickListener(clickListener);

		pwdField = view.findViewById(R.id.pwd_field);
		newPwdField = view.findViewById(R.id.new_pwd_field);
		confirmPwdField = view.findViewById(R.id.confirm_pwd_field);

		Intent intent = getIntent();
		isRegistration = intent.getBooleanExtra("registration", false);

		// Registration hides the new-password field, so pwdField holds the chosen password and
		// confirmPwdField its confirmation; isNotEmpty counts the hidden field as filled.
		if (isRegistration) {
			mUser = intent.getParcelableExtra("user");
			newPwdField.setVisibility(View.GONE);
			pwdField.setHint(R.string.mot_passe);
		} else {
			mUser = User.currentUser();
		}

		setTitle(R.string.mot_de_passe);
	}

    private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.save_but) {
				if (isRegistration)
					doRegister();
				else
					doUpdatePassword();
			}
		}
	};

	/**
	 * Sends the email, password, device id, the platform string "Android" and the profile fields
	 * of mUser, only after validateRegistration passes.
	 */
	private void doRegister() {
		if (!validateRegistration())
			return;

		Device mDevice = Device.getDevice();
		showProgressDialog(getString(R.string.creation_compte));

		// Exactly one diploma location is filled: a Moroccan diploma sends its city and "" for the
		// country, any other sends "" for the city and the country.
		ServiceGenerator.createService(ApiService.class).register(
                mUser.getEmail(), pwdField.getText().toString(), mDevice.getDeviceId(this), "Android", mUser.getSexe(),
                mUser.getAge(), mUser.getLieuNaissance(), mUser.getNiveauEtude(), mUser.getTypeEtablissement(),
                mUser.getSpecialite(), mUser.isDiplomeMarocain() ?  mUser.getVilleObtentioniplome() : "",
                mUser.isDiplomeMarocain() ? "" :  mUser.getPaysObtentionDiplome())
                .enqueue(new Callback<Response<LoginResponse>>() {
			@Override
			public void onResponse(Call<Response<LoginResponse>> call, retrofit2.Response<Response<LoginResponse>> response) {
				Timber.i("Response %s", response);
				hideProgressDialog();
				// Success needs a body whose header passes validateAPIResponse; a valid header
				// with null results does nothing more than hide the dialog.
				if (response.body() != null && validateAPIResponse(response.body().getHeader(), getBaseContext())) {
					if(response.body().getResults() != null) {
					    onUserRegistered(response.body().getResults());
						Toast.makeText(ResetPasswordActivity.this, R.string.inscription_reussie,
								Toast.LENGTH_LONG).show();

                        Intent mainIntent = new Intent();
                        Intent intent = getIntent();
                        // A caller can pass the Class to open in "ACTIVITY_RESULT"; in that case
                        // "idConcour" is not forwarded or favorited.
                        if (intent.hasExtra("ACTIVITY_RESULT")) {
                            mainIntent.setClass(ResetPasswordActivity.this, (Class<?>) intent.getSerializableExtra("ACTIVITY_RESULT"));
                        } else {
                            mainIntent.setClass(ResetPasswordActivity.this, LastAnnouncementsActivity.class);
                            mainIntent.putExtra(CURRENT_PAGE_ID, R.id.nav_espace);

                            if (intent.hasExtra("idConcour")) {
                                mainIntent.putExtra("idConcour", intent.getStringExtra("idConcour"));
                                // Runs after onUserRegistered has stored the new user, because
                                // doAddToFavorite takes the token and id from User.currentUser().
                                doAddToFavorite(intent.getStringExtra("idConcour"));
                            }
                        }
                        startActivity(mainIntent);
                    }
				} else {
					showOkDialog(getString(R.string.erreur), getString(R.string.erreur_reessayer), null);
				}
			}

			@Override
			public void onFailure(Call<Response<LoginResponse>> call, Throwable t) {
                hideProgressDialog();
				Toast.makeText(ResetPasswordActivity.this, R.string.reessayer, Toast.LENGTH_SHORT).show();
			}
		});
	}

    /**
     * Marks the concours as a favorite on the server and, only if the header passes
     * validateAPIResponse, records it locally with MyConcours.insertConcours; failures only hide
     * the dialog.
     */
    private void doAddToFavorite(final String idConc) {
        User currentUser = User.currentUser();
        ServiceGenerator.createService(ApiService.class).favorite(currentUser.getToken(), idConc,
                currentUser.getId()).enqueue(new Callback<Response<LoginResponse>>() {
            @Override
            public void onResponse(Call<Response<LoginResponse>> call, retrofit2.Response<Response<LoginResponse>> response) {
                hideProgressDialog();
                if (response.isSuccessful() && validateAPIResponse(response.body().getHeader(),
                        getBaseContext())) {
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
	 * Does the same steps as the LoginResponse overload, but parses raw JSON and runs the sync as
	 * the SyncUserData task on the thread pool.
	 */
	private void onUserRegistered(JSONObject je){
		FirebaseCrashlytics.getInstance().setUserId(mUser.getEmail());

		DatabaseHelper.getInstance().createOrUpdate(User.parseUserInfo(je));
		PreferencesHelper.login();
        new SyncUserData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		DeviceRequests.newInstance().registerOrUpdateDevice();
	}

    /**
     * Sets the Crashlytics user id to the email, saves the parsed user through DatabaseHelper,
     * marks the preferences as logged in, then starts the user-data sync and device registration.
     */
    private void onUserRegistered(LoginResponse loginResponse){
        FirebaseCrashlytics.getInstance().setUserId(mUser.getEmail());

        DatabaseHelper.getInstance().createOrUpdate(User.parseUserInfo(loginResponse));
        PreferencesHelper.login();
        new SyncUserDataRequests().sync();

        DeviceRequests.newInstance().registerOrUpdateDevice();
    }

	/**
	 * Sends the current token, old password, new password, user id and device id after validate
	 * passes.
	 */
	private void doUpdatePassword() {
		if (!validate())
			return;

		Device mDevice = Device.getDevice();
		showProgressDialog(getString(R.string.pwd_update));

		ServiceGenerator.createService(ApiService.class).changePassword(
				User.currentUser().getToken(), pwdField.getText().toString(),
                newPwdField.getText().toString(), mUser.getId(), mDevice.getDeviceId(this))
                .enqueue(new Callback<Response<LoginResponse>>() {
			@Override
			public void onResponse(Call<Response<LoginResponse>> call, retrofit2.Response<Response<LoginResponse>> response) {
				Timber.i("Response %s", response);
                hideProgressDialog();

				// On success the server may return a new token, which replaces the stored one
				// before the screen closes through onBackPressed.
				if (response.isSuccessful() && validateAPIResponse(response.body().getHeader(), getBaseContext())) {
					LoginResponse content = response.body().getResults();
					if(content != null)
						User.updateToken(content.getToken());
					onBackPressed();
				}else if(response.body() != null && response.body().getHeader().getError() == 1){
					showOkDialog(getString(R.string.erreur),
                            getString(R.string.wrong_current_pwd), null);
				} else {
					showOkDialog(getString(R.string.erreur), getString(R.string.erreur_reessayer), null);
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
     * Reads "error" from the "header" object of a raw JSON response and returns -1 when the
     * response, the header or the key is missing.
     */
    private int getResponseErrorCode(JSONObject response) {
        JSONObject header = response != null ? response.optJSONObject("header") : null;
        return header != null ? header.optInt("error", -1) : -1;
    }

	/**
	 * Checks stop at the first failure and show one dialog. An empty confirmation and a
	 * confirmation that differs from the new password both give the mismatch message.
	 */
	private boolean validate() {
		// Old and new passwords must be filled and long enough, and the confirmation must match the new one
		if (!isNotEmpty(pwdField))
			showOkDialog(getString(R.string.erreur), getString(R.string.fill_old_pwd_field), null);
		else if (pwdField.length() < PASSWORD_MIN_CHARACTERS)
			showOkDialog(getString(R.string.erreur), getString(R.string.invalid_old_entered_pwd), null);
        else if (!isNotEmpty(newPwdField))
            showOkDialog(getString(R.string.erreur), getString(R.string.fill_new_pwd_field), null);
        else if (newPwdField.length() < PASSWORD_MIN_CHARACTERS)
            showOkDialog(getString(R.string.erreur), getString(R.string.invalid_new_entered_pwd), null);
        else if (isNotEmpty(confirmPwdField)
                && newPwdField.getText().toString().equals(confirmPwdField.getText().toString())) {
			return true;
		} else {
            showOkDialog(getString(R.string.erreur), getString(R.string.mismatch_new_pwd), null);
		}
		return false;
	}

	/**
	 * Same chain as validate, without the old-password checks, since the visible pwdField holds
	 * the new password here.
	 */
	private boolean validateRegistration() {
		// Password must be filled and long enough, and the confirmation must match it
		if (!isNotEmpty(pwdField))
			showOkDialog(getString(R.string.erreur), getString(R.string.fill_pwd_field), null);
		else if (pwdField.length() < PASSWORD_MIN_CHARACTERS)
			showOkDialog(getString(R.string.erreur), getString(R.string.invalid_entered_pwd), null);
		else if (isNotEmpty(confirmPwdField)
				&& pwdField.getText().toString()
				.equals(confirmPwdField.getText().toString())) {
			return true;
		} else {
			showOkDialog(getString(R.string.erreur), getString(R.string.mismatch_pwd), null);
		}
		return false;
	}

	/**
	 * A field that is not VISIBLE always counts as filled, so a hidden field never blocks
	 * validation; a visible one needs at least one character.
	 */
	private boolean isNotEmpty(EditText field) {
		return field.getVisibility() != View.VISIBLE
				|| !TextUtils.isEmpty(field.getText());
	}

	/**
	 * The action-bar up arrow behaves like the back button.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
