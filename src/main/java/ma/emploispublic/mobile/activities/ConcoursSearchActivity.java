/*
 * Hosts three SearchFragment tabs in a ViewPager linked to a TabLayout, one each for service de
 * l'État ("se"), établissements publics ("ep") and collectivités territoriales ("ct"). Each
 * fragment gets its own layout, its code and the "search_base_url" extra. When the layout is
 * right-to-left but RTL is not supported, the tabs are added in reverse and the last one is
 * selected by default. The current tab index is saved and restored across recreation.
 */
package ma.emploispublic.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import ma.emploispublic.mobile.R;
import ma.emploispublic.mobile.fragments.SearchFragment;

public class ConcoursSearchActivity extends BaseActivity {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private static final String SELECTED_TAB_INDEX = "SELECTED_TAB_INDEX";
    /**
     * UNDEFINED (-1) means no tab index was restored from saved state.
     */
    private int selectedTabPosition = UNDEFINED;
    private static final int UNDEFINED = -1;
    private String mResourceName;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before setupViewPager, which uses it to pick the starting tab.
        if (savedInstanceState != null)
            selectedTabPosition = savedInstanceState.getInt(SELECTED_TAB_INDEX);

        Intent intent = getIntent();
        // The same base URL is handed to every SearchFragment; it is null when the extra is
        // absent.
        this.mResourceName = intent.getStringExtra("search_base_url");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        inflateChildView(R.layout.activity_search_concours);

        mViewPager = findViewById(R.id.viewpager);
        setupViewPager(mViewPager);
        mTabLayout = findViewById(R.id.tabs);
        // Called after the adapter is set, so the tabs take their labels from getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);
        setTitle(R.string.recherche);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save the user's current tab index
        outState.putInt(SELECTED_TAB_INDEX, mViewPager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Reversing the order makes the tabs read right to left when the platform cannot mirror
        // them itself.
        if (!isRTLSupported() && isRTL()) {
            adapter.addFragment(SearchFragment.newInstance(R.layout.fragment_search_territorial, "ct", mResourceName), getString(R.string.collectivites_territoriales));
            adapter.addFragment(SearchFragment.newInstance(R.layout.fragment_search_etab_public, "ep", mResourceName), getString(R.string.etablissements_publics));
            adapter.addFragment(SearchFragment.newInstance(R.layout.fragment_search_service_etat, "se", mResourceName), getString(R.string.service_etat));
        } else {
            adapter.addFragment(SearchFragment.newInstance(R.layout.fragment_search_service_etat, "se", mResourceName), getString(R.string.service_etat));
            adapter.addFragment(SearchFragment.newInstance(R.layout.fragment_search_etab_public, "ep", mResourceName), getString(R.string.etablissements_publics));
            adapter.addFragment(SearchFragment.newInstance(R.layout.fragment_search_territorial, "ct", mResourceName), getString(R.string.collectivites_territoriales));
        }

        viewPager.setAdapter(adapter);

        int tabPosition = 0;

        if (selectedTabPosition != UNDEFINED) {
            tabPosition = selectedTabPosition;
        } else if (!isRTLSupported() && isRTL()) {
            // In the reversed order the last index, 2 for three tabs, holds "se", so the same
            // logical first tab opens as in the normal order.
            tabPosition = adapter.getCount() - 1;
        }

        mViewPager.setCurrentItem(tabPosition);
    }
    
    /**
     * Keeps fragments and titles in two parallel lists that addFragment fills together, so one
     * position indexes both; all pages are added before setAdapter.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
