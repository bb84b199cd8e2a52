package ma.emploispublic.mobile.activities;

import android.os.Bundle;
import android.view.MenuItem;

import ma.emploispublic.mobile.R;
import ma.emploispublic.mobile.Utils;
import ma.emploispublic.mobile.fragments.RegistrationFragment;

/**
 * Hosts the login page. RegistrationFragment reads this intent's extras: ACTIVITY_RESULT, the
 * screen to open once signed in, and idConcour, a concours to follow.
 */
public class RegistrationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflateChildView(R.layout.activity_registration);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.se_connecter);

        // On recreation the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            Utils.replaceFragment(getSupportFragmentManager(), new RegistrationFragment(), R.id.fragmentBloc, null, false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
