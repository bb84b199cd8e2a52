/*
 * Runs a contact form that takes an email address and a message. It checks them and posts them
 * through the contactezNous API call. A success dialog closes the screen. An error reply offers a
 * resend through a dialog, and a network failure only logs and shows an error.
 */
package ma.emploispublic.mobile.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import ma.emploispublic.mobile.R;
import ma.emploispublic.mobile.Utils;
import ma.emploispublic.mobile.models.Response;
import ma.emploispublic.mobile.network.ApiService;
import ma.emploispublic.mobile.network.ServiceGenerator;

import retrofit2.Call;
import retrofit2.Callback;

import timber.log.Timber;

public class SendEmailActivity extends BaseActivity {

	private EditText mEmailField;
	private EditText mMsgField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inflateChildView(R.layout.activity_send_email);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mEmailField = findViewById(R.id.email_edit);
		mMsgField = findViewById(R.id.msg_edit);

		setTitle(R.string.contact);
	}

    /**
     * Takes a View so it can serve as the send button's click handler; nothing is sent unless
     * validateFields passes.
     */
    public void onSendClicked(View view) {
        if (validateFields())
            doSendMsg(mEmailField.getText().toString(), mMsgField.getText().toString());
    }

    private void doSendMsg(String email, String message) {
        showProgressDialog(getString(R.string.envoi_encours));

        ServiceGenerator.createService(ApiService.class)
                .contactezNous(email, message).enqueue(new Callback<Response<String>>() {

            @Override
            public void onResponse(Call<Response<String>> call, retrofit2.Response<Response<String>> response) {
                hideProgressDialog();
                // Only an HTTP success whose header error is exactly 0 counts as sent; dismissing
                // the success dialog leaves the screen.
                if (response.isSuccessful() && response.body().getHeader().getError() == 0) {
                    showOkDialog("", getString(R.string.email_sent), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            onBackPressed();
                        }
                    });
                } else {
                    // The retry re-reads both fields and sends them again without calling
                    // validateFields, so edits made since the first send go out unchecked.
                    showOkNoDialog(getString(R.string.erreur), getString(R.string.erreur_reessayer), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            doSendMsg(mEmailField.getText().toString(), mMsgField.getText().toString());
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<Response<String>> call, Throwable t) {
                handleFailure(t);
            }
        });
    }

    /**
     * Logs the throwable and shows an error whose button only closes the dialog, with no resend.
     */
    private void handleFailure(Throwable ex) {
        hideProgressDialog();
        Timber.e(ex, "");
        showOkDialog(getString(R.string.erreur), getString(R.string.erreur_reessayer), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

	/**
	 * Checks in order that the email is filled, that Utils.isValidEmail accepts it and that the
	 * message is filled; the first failure shows its dialog and returns false.
	 */
	private boolean validateFields() {
		if (TextUtils.isEmpty(mEmailField.getText()))
			showOkDialog(getString(R.string.erreur), getString(R.string.renseigner_champs), null);
		else if (!Utils.isValidEmail(mEmailField.getText().toString()))
			showOkDialog(getString(R.string.erreur), getString(R.string.invalid_email), null);
		else if (TextUtils.isEmpty(mMsgField.getText()))
			showOkDialog(getString(R.string.erreur), getString(R.string.renseigner_champs), null);
		else
			return true;
		return false;
	}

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
