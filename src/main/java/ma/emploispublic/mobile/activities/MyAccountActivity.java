/*
 * Shows the account screen, where three buttons share one click listener. Two buttons open the
 * personal-info and password-reset activities, and the third calls doLogout. The action bar's up
 * arrow is routed to onBackPressed, so it behaves like the back button.
 */
package ma.emploispublic.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import ma.emploispublic.mobile.R;
import ma.emploispublic.mobile.common.FontManager;

public class MyAccountActivity extends BaseActivity {

    /**
     * Dispatches on the clicked view's id; a view whose id is not one of the three cases is
     * ignored.
     */
    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()){
                case R.id.my_infos_but:
                    startActivity(new Intent(MyAccountActivity.this, MyInfosActivity.class));
                    break;
                case R.id.edit_pwd_but:
                    startActivity(new Intent(MyAccountActivity.this, ResetPasswordActivity.class));
                    break;
                case R.id.logout_but:
                    doLogout();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final View viewRoot=inflateChildView(R.layout.activity_my_account);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Fonts are applied to the whole inflated tree right after inflation, before the buttons
        // are looked up and given listeners.
        FontManager.applyFont((ViewGroup) viewRoot);


        viewRoot.findViewById(R.id.my_infos_but).setOnClickListener(clickListener);
        viewRoot.findViewById(R.id.edit_pwd_but).setOnClickListener(clickListener);
        viewRoot.findViewById(R.id.logout_but).setOnClickListener(clickListener);


        setTitle(R.string.my_account);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            // The home item is handled as back, so the user returns to the previous screen on the
            // back stack rather than a declared parent.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
