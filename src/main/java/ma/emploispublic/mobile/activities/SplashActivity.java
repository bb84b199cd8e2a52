/*
 * Shows a splash fragment, then after a 2-second delay either starts the app or swaps in a
 * language chooser when no language is saved. Picking Arabic or French stores it and applies the
 * locale. It also updates the device registration if a device id exists, then starts the app.
 * startTheApp opens a concours or job detail screen when the launch intent carries an "id" extra,
 * otherwise the announcements list, and finishes the splash. A flag in the saved state tells a
 * recreated instance not to add the splash fragment again.
 */
package ma.emploispublic.mobile.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.util.Locale;

import ma.emploispublic.mobile.R;
import ma.emploispublic.mobile.Utils;
import ma.emploispublic.mobile.common.LocaleHelper;
import ma.emploispublic.mobile.common.PreferencesHelper;
import ma.emploispublic.mobile.fragments.ChooseLanguageFragment;
import ma.emploispublic.mobile.fragments.SplashActivityFragment;
import ma.emploispublic.mobile.network.DeviceRequests;

/**
 * Splash activity, will figure out what to open :-)
 *
 */
public class SplashActivity extends FragmentActivity {

    /** flag stored in onSaveInstanceState to tell whether the activity was recreated **/
    private static String ACTIVITY_IS_RESTORED = "activity_is_restored";

    /**
     * Delay in milliseconds before the app decides what to open: 2 × 1000 = 2000.
     */
    private static int SPLASH_TIMEOUT = 2 * 1000;
	/**
	 * Set in onDestroy and read by isDestroyed on API levels below 17, where the platform method
	 * does not exist.
	 */
	private boolean mDestroyed;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);

		// A restored instance already has its fragment. The old instance's delayed start does
		// nothing once it is destroyed, so it is scheduled again while the splash is still shown.
		if (savedInstanceState != null && savedInstanceState.getBoolean(ACTIVITY_IS_RESTORED)) {
			// If the restored fragment is not the splash, for example the language chooser, no
			// delayed start is scheduled, so the chooser is not replaced.
			if (!(getSupportFragmentManager().findFragmentById(R.id.fragmentBloc) instanceof SplashActivityFragment)) return;
		} else {
			SplashActivityFragment splashActivityFragment = new SplashActivityFragment();
			Utils.addFragment(getSupportFragmentManager(), splashActivityFragment, R.id.fragmentBloc, null, false);
		}

        /** using the handler to delay loading the mainscreen **/
		new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
				// The delayed task can fire after the activity is finishing or destroyed, when
				// fragment transactions and starting activities must be skipped.
				if (isFinishing() || isDestroyed()) return;

				if (PreferencesHelper.hasLanguage()) {
                    startTheApp();
                } else {
                    ChooseLanguageFragment chooseLanguageFragment = new ChooseLanguageFragment();
                    Utils.replaceFragment(getSupportFragmentManager(), chooseLanguageFragment, R.id.fragmentBloc, null, false);
                }
            }
        }, SPLASH_TIMEOUT);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDestroyed = true;
	}

	@Override
	public boolean isDestroyed() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? super.isDestroyed() : mDestroyed;
	}

    private boolean openedFromNotification() {
        Bundle bundle = getIntent().getExtras();
        // A launch counts as coming from a notification whenever the extras contain an "id" key,
        // whatever its value.
        return bundle != null && bundle.containsKey("id");
    }

    private void onLanguagePicked(String value) {
        PreferencesHelper.setLanguage(value);
        LocaleHelper.setLocale(this, value);

        // The device is re-registered only if a device id is already stored, so an existing
        // registration is updated with the new language.
        if (!TextUtils.isEmpty(PreferencesHelper.deviceId())) DeviceRequests.newInstance().registerOrUpdateDevice();

        startTheApp();
    }

    private void startTheApp() {
        if (!openedFromNotification()) {
            startActivity(new Intent(this, LastAnnouncementsActivity.class));
        } else {
            Bundle bundle = getIntent().getExtras();
            String id = bundle.getString("id");
            String type = bundle.getString("type");

            Intent notificationDetails = new Intent(getApplicationContext(), ConcoursDetailActivity.class);
            // Example: type "Concours" (any case) and id "42" give "concour.json?id=42"; any other
            // or missing type gives "emploi.json?id=42".
            notificationDetails.putExtra("URI", String.format(Locale.FRENCH, "%s.json?id=%s"
                    , "Concours".equalsIgnoreCase(type) ? "concour" : "emploi", id));

            startActivity(notificationDetails);
        }
        // Finishing the splash keeps back navigation from returning to it.
        finish();
    }

    public void arabicTapped(View v) {
        onLanguagePicked("ar");
    }

    public void frenchTapped(View v) {
        onLanguagePicked("fr");
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Written before the state is saved, so onCreate can tell recreation apart from a fresh
        // launch.
        outState.putBoolean(ACTIVITY_IS_RESTORED, true);
        super.onSaveInstanceState(outState);
    }
}
