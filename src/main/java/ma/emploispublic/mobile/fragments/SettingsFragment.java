/*
 * Shows the settings screen: a language choice, push and email notification checkboxes, and an
 * account button. The checkboxes can be used only while a user is logged in, start from the
 * current user's stored flags, and on each toggle send both flags together through UserTask. A
 * language change stores the choice, applies the locale, registers or updates the device, and
 * restarts the app at LastAnnouncementsActivity. The search item of the options menu is hidden on
 * this screen.
 */
package ma.emploispublic.mobile.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import ma.emploispublic.mobile.R;
import ma.emploispublic.mobile.activities.LastAnnouncementsActivity;
import ma.emploispublic.mobile.activities.MyAccountActivity;
import ma.emploispublic.mobile.activities.RegistrationActivity;
import ma.emploispublic.mobile.common.LocaleHelper;
import ma.emploispublic.mobile.common.PreferencesHelper;
import ma.emploispublic.mobile.models.User;
import ma.emploispublic.mobile.network.DeviceRequests;
import ma.emploispublic.mobile.tasks.UserTask;

public class SettingsFragment extends Fragment {

    private RadioGroup mLanguageRadioGroup;
    private CheckBox mPushCheckbox;
    private CheckBox mEmailCheckbox;
    private Button mMyAccountBut;

    /**
     * Intent extra key set by the account button below.
     */
    public static final String ACTIVITY_RESULT = "ACTIVITY_RESULT";

    public SettingsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        mLanguageRadioGroup = view.findViewById(R.id.lang_radio_group);
        mPushCheckbox = view.findViewById(R.id.push_checkbox);
        mEmailCheckbox = view.findViewById(R.id.email_checkbox);
        mMyAccountBut = view.findViewById(R.id.my_account_but);

        mMyAccountBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out user goes to registration first, with MyAccountActivity's class
                // attached under ACTIVITY_RESULT; a logged-in user goes straight to the account
                // screen.
                Intent i;
                if (!PreferencesHelper.isLogged()) {
                    i = new Intent(v.getContext(), RegistrationActivity.class);
                    i.putExtra(ACTIVITY_RESULT, MyAccountActivity.class);
                } else {
                    i = new Intent(v.getContext(), MyAccountActivity.class);
                }
                startActivity(i);
            }
        });

        // The checkboxes are set before their listeners are attached, so showing the stored state
        // never sends an update.
        if (!PreferencesHelper.isLogged()) {
            mPushCheckbox.setEnabled(false);
            mEmailCheckbox.setEnabled(false);
        } else {
            mPushCheckbox.setEnabled(true);
            mEmailCheckbox.setEnabled(true);
            User currentUser = User.currentUser();
            mEmailCheckbox.setChecked(currentUser.isEmailNotifActivated());
            mPushCheckbox.setChecked(currentUser.isPushNotifActivation());
        }

        // The radio button is checked before the listener is attached, so showing the stored
        // language does not trigger a restart; any stored value other than ar shows French.
        if ("ar".equals(PreferencesHelper.getCurrentLanguage())) {
            mLanguageRadioGroup.check(R.id.arabic_but);
        } else {
            mLanguageRadioGroup.check(R.id.french_but);
        }

        mLanguageRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.arabic_but) {
                    onLanguageChanged("ar");
                } else if (checkedId == R.id.french_but) {
                    onLanguageChanged("fr");
                }
            }
        });

        // Each listener sends both flags, taking the toggled one from isChecked and the other from
        // the sibling checkbox's current state.
        mPushCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserTask.updateNotificationSettings(
                        mEmailCheckbox.isChecked(),
                        isChecked);
            }
        });

        mEmailCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserTask.updateNotificationSettings(
                        isChecked,
                        mPushCheckbox.isChecked());
            }
        });

        return view;
    }

    /**
     * The clear-task and new-task flags drop the existing activity stack so the screens are
     * rebuilt under the new locale; nav_settings is passed under CURRENT_PAGE_ID.
     */
    private void onLanguageChanged(String lang) {
        PreferencesHelper.setLanguage(lang);
        LocaleHelper.setLocale(getContext(), lang);
        DeviceRequests.newInstance().registerOrUpdateDevice();
        Intent i = new Intent(getContext(), LastAnnouncementsActivity.class);
        i.putExtra("CURRENT_PAGE_ID", R.id.nav_settings);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's menu callbacks, including onPrepareOptionsMenu, are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // hide the search menu
        MenuItem menuItem = menu.findItem(R.id.action_search);
        // The search item may be missing from the current menu, so it is hidden only when found.
        if (menuItem != null) {
            menuItem.setVisible(false);
        }

        super.onPrepareOptionsMenu(menu);
    }

}
