/*
 * Hosts the app's main navigation: a side drawer whose selected menu item id is mapped to a
 * fragment shown in the fragmentBloc container, with a matching toolbar title. onCreate wires the
 * drawer toggle and the navigation listener, then picks the first page. An intent extra wins, a
 * fresh start falls back to the announcements page, and on recreation only the saved title is
 * reapplied. The drawer side comes from Utils.getDrawerGravity(), and each open or close call
 * retries on the opposite side if the first call throws. mCurrentPageFragmentId is updated by
 * setCurrentPageFragment and written out in onSaveInstanceState.
 */
package ma.emploispublic.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import ma.emploispublic.mobile.R;
import ma.emploispublic.mobile.Utils;
import ma.emploispublic.mobile.common.PreferencesHelper;
import ma.emploispublic.mobile.fragments.ConcoursMenuFragment;
import ma.emploispublic.mobile.fragments.ContactFragment;
import ma.emploispublic.mobile.fragments.EmploisMenuFragment;
import ma.emploispublic.mobile.fragments.FAQFragment;
import ma.emploispublic.mobile.fragments.LastAnnouncementsFragment;
import ma.emploispublic.mobile.fragments.MySpaceFragment;
import ma.emploispublic.mobile.fragments.RegistrationFragment;
import ma.emploispublic.mobile.fragments.RemunerationFragment;
import ma.emploispublic.mobile.fragments.SettingsFragment;
import ma.emploispublic.mobile.fragments.TextesJuridiquesFragment;

public class LastAnnouncementsActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Key used both as an intent extra (read in onCreate) and as a saved-state entry (written in
     * onSaveInstanceState).
     */
    public static final String CURRENT_PAGE_ID="CURRENT_PAGE_ID";
    public static final String CURRENT_PAGE_TITLE="CURRENT_PAGE_TITLE";
    /**
     * Menu item id of the last page requested, recorded even when that id produced no fragment.
     */
    private int mCurrentPageFragmentId;
    private DrawerLayout mDrawer;
    private final FirebaseCrashlytics crashlytics;

    {
        // Instance initializer, so the final field is set before onCreate or any listener can use
        // it.
        crashlytics=FirebaseCrashlytics.getInstance();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateChildView(R.layout.activity_last_announcements);
        mDrawer = findViewById(R.id.drawer_layout);
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, mDrawer, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawer.addDrawerListener(toggle);
        toggle.syncState();

        final NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);

        final Intent intent = getIntent();
        // The extra is checked before savedInstanceState, so an activity started with a page id
        // rebuilds that page even when it is recreated; getIntExtra falls back to the
        // announcements id if the value cannot be read as an int.
        if( intent.hasExtra(CURRENT_PAGE_ID)){
            final int extra = intent.getIntExtra(CURRENT_PAGE_ID,R.id.nav_annonces);
            setCurrentPageFragment(extra);
            navigationView.setCheckedItem(extra);

        }else if(savedInstanceState==null) {
            setCurrentPageFragment(R.id.nav_annonces);
            navigationView.setCheckedItem(R.id.nav_annonces);
        }else if(savedInstanceState!=null){
            setTitle(savedInstanceState.getString(CURRENT_PAGE_TITLE));

        }

        // Replaces the toggle's own click handling on the navigation icon, so the drawer is opened
        // on whichever side Utils reports.
        final View nav_icon = getToolbarNavigationIcon(mToolbar);
        nav_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final int drawerGravity = Utils.getDrawerGravity();
                crashlytics.log("DrawerGravity::" + drawerGravity);
                try {
                    if (mDrawer.isDrawerOpen(drawerGravity)) {
                        mDrawer.closeDrawer(drawerGravity);
                    } else
                        mDrawer.openDrawer(drawerGravity);
                } catch (final Exception e) {
                    // DrawerLayout throws when no drawer exists at the requested gravity, so the
                    // other side is tried: LEFT maps to RIGHT, and any other value, RIGHT
                    // included, maps to LEFT.
                    int reversedDrawerGravity= drawerGravity==Gravity.LEFT? Gravity.RIGHT: Gravity.LEFT;
                    if (mDrawer.isDrawerOpen(reversedDrawerGravity)) {
                        mDrawer.closeDrawer(reversedDrawerGravity);
                    } else
                        mDrawer.openDrawer(reversedDrawerGravity);

                }
            }
        });

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(CURRENT_PAGE_ID,mCurrentPageFragmentId);
        // An empty or null title is stored as "", which avoids calling toString on null.
        outState.putString(CURRENT_PAGE_TITLE,TextUtils.isEmpty(getTitle())? "": getTitle().toString());

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // The drawer may sit on either side, as the toolbar's toggle allows. isDrawerOpen returns
        // false rather than throwing for a missing gravity, so only closeDrawer needs the fallback.
        int drawerGravity = Utils.getDrawerGravity();
        // Same mapping as in onCreate: LEFT becomes RIGHT, and everything else becomes LEFT.
        int reversedGravity=   drawerGravity==Gravity.LEFT?Gravity.RIGHT:Gravity.LEFT;
        if (mDrawer.isDrawerOpen(drawerGravity) || mDrawer.isDrawerOpen(reversedGravity)){
            try {
                mDrawer.closeDrawer(drawerGravity);
            }catch (final Exception e ){
                mDrawer.closeDrawer(reversedGravity);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.last_announcements, menu);
        return true;
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The page is swapped before the drawer closes; for the administration item no fragment is
        // made and only another app is launched.
        setCurrentPageFragment(item.getItemId());


        crashlytics.log(String.format("%s Bar_Dir:",Utils.appContextMetaData()));

        // Closing follows the same try-then-reverse pattern as the toolbar icon, because
        // closeDrawer throws for a side with no drawer.
        int drawerGravity = Utils.getDrawerGravity();
        try {
            mDrawer.closeDrawer(drawerGravity);
        }catch (final Exception e ){
            int reversedGravity=   drawerGravity==Gravity.LEFT?Gravity.RIGHT:Gravity.LEFT;
            mDrawer.closeDrawer(reversedGravity);
        }


        return true;
    }

    /**
     * Maps a navigation item id to a fragment and title string; an id matching no case leaves
     * fragment null, so neither the content nor the title changes.
     */
    private void setCurrentPageFragment(int resourceId) {
        mCurrentPageFragmentId = resourceId;
        Fragment fragment = null;
        // Stays 0 only when fragment stays null, and in that case setTitle is never reached.
        int fragmentTitleId = 0;
        switch (resourceId) {
            case R.id.nav_annonces:
                fragment = LastAnnouncementsFragment.newInstance();
                fragmentTitleId = R.string.dernieres_annonces;
                break;
            case R.id.nav_remuneration:
                fragment = RemunerationFragment.newInstance();
                fragmentTitleId = R.string.remuneration;
                break;
            case R.id.nav_emploi:
                fragment = EmploisMenuFragment.newInstance();
                fragmentTitleId = R.string.emplois_superieurs;
                break;
            case R.id.nav_concours:
                fragment = ConcoursMenuFragment.newInstance();
                fragmentTitleId = R.string.concours;
                break;
            case R.id.nav_administration:
                // Opens an external app by package name instead of a fragment, so the current page
                // and title stay as they were.
                Utils.openApp(this, "com.aramobile.apps.idaratimap");
                break;
            case R.id.nav_faq:
                fragment = FAQFragment.newInstance();
                fragmentTitleId = R.string.questions_frequentes;
                break;
            case R.id.nav_espace:
                // Login state is read each time the item is chosen: logged-out users get the
                // registration form, logged-in users get their space, and both use the same title.
                if (!PreferencesHelper.isLogged())
                    fragment = new RegistrationFragment();
               else
                    fragment = MySpaceFragment.newInstance();
                fragmentTitleId = R.string.mon_espace;
                break;

            case R.id.nav_loi:
                fragment = TextesJuridiquesFragment.newInstance();
                fragmentTitleId = R.string.textes_juridiques;
                break;

            case R.id.nav_contact:
                fragment = new ContactFragment();
                fragmentTitleId = R.string.contact;
                break;

            case R.id.nav_settings:
                fragment = new SettingsFragment();
                fragmentTitleId = R.string.parametres;
                break;


        }

        if (fragment != null){
            // Replaces whatever is in the fragmentBloc container; the title is set only after a
            // fragment was actually placed.
            Utils.replaceFragment(getSupportFragmentManager(), fragment, R.id.fragmentBloc, null, false);
            setTitle(fragmentTitleId);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_search) {
            // Opens the contest search screen, passing "concours" as its search_base_url extra.
            startActivity(new Intent(this, ConcoursSearchActivity.class)
            .putExtra("search_base_url","concours"));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Locates the toolbar's navigation button view by searching for its content description, which
     * may need a placeholder description to be set temporarily.
     */
    public static View getToolbarNavigationIcon(Toolbar toolbar){

        final boolean hadContentDescription=!TextUtils.isEmpty(toolbar.getNavigationContentDescription());
        // Reuses an existing description so the search matches it, otherwise uses the placeholder
        // "navigationIcon".
        String contentDescription =hadContentDescription ?
                String.valueOf(toolbar.getNavigationContentDescription())
                :"navigationIcon";
        toolbar.setNavigationContentDescription( contentDescription);
        final ArrayList<View> potentialViews = new ArrayList<>();
        //find the view based on it's content description, set programmatically or with android:contentDescription
        toolbar.findViewsWithText(potentialViews,contentDescription, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        //Nav icon is always instantiated at this point because calling setNavigationContentDescription ensures its existence
        View navIcon=null;
        // Takes the first view whose description matches.
        if(potentialViews.size() > 0){
            navIcon=potentialViews.get(0);
        }

        //Clear content description if not previously present
        if(!hadContentDescription)
            toolbar.setNavigationContentDescription(null);
        // If the search found nothing, uses the toolbar's child at index 2.
        if(navIcon==null)
            navIcon=toolbar.getChildAt(2);

        return navIcon;
    }
}
