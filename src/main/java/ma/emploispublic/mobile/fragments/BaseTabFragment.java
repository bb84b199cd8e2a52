/*
 * Hosts child fragments in a ViewPager with matching tabs. onCreateView inflates the layout and
 * gives the pager a view id taken from the arguments. A subclass then calls setupViewPager with
 * PagerItems; it fills an adapter on the child fragment manager, binds the TabLayout to the pager
 * and selects a starting page. setupViewPager therefore needs onCreateView to have run first. The
 * selected page is saved with the instance state and read back in onCreate, and when the layout is
 * right-to-left but RTL is reported unsupported, items are added in reverse order.
 */
package ma.emploispublic.mobile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import ma.emploispublic.mobile.R;

public class BaseTabFragment extends BaseFragment {
    public static final String VIEWPAGER_ID = "VIEWPAGER_ID";

    private static final String SELECTED_TAB_INDEX = "SELECTED_TAB_INDEX";
    private static final int UNDEFINED = -1;

    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    /**
     * Tab index restored from saved state, or UNDEFINED (-1) on a fresh start; setupViewPager
     * reads it to choose the first page shown.
     */
    private int selectedTabPosition = UNDEFINED;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle args = getArguments();

        View view = inflater.inflate(R.layout.fragment_base_tab, container, false);
        mViewPager = view.findViewById(R.id.viewpager);
        // FragmentPagerAdapter names the child fragments it adds after the pager's view id, so
        // each tab fragment on screen needs its own id from its arguments. The arguments must be
        // set, because they are read here without a null check.
        mViewPager.setId(args.getInt(VIEWPAGER_ID));

        mTabLayout = view.findViewById(R.id.tabs);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            selectedTabPosition = savedInstanceState.getInt(SELECTED_TAB_INDEX);
        }
    }

    public void setupViewPager(PagerItem ...fragments) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());

        int fragmentsCount = fragments.length;

        // With items A, B, C the loop runs i = 3, 2, 1 and adds C, B, A, so the first item ends up
        // at the right end of a right-to-left screen.
        if (!isRTLSupported() && isRTL()){ //we setup fragment in reversed mode
            for (int i = fragmentsCount; i > 0; i--) {
                PagerItem pagerItem = fragments[i-1];
                adapter.addFragment(pagerItem.fragment, pagerItem.title);
            }
        } else {
            for (int i = 0; i < fragmentsCount; i++) {
                PagerItem pagerItem = fragments[i];
                adapter.addFragment(pagerItem.fragment, pagerItem.title);
            }
        }


        mViewPager.setAdapter(adapter);

        mTabLayout.setupWithViewPager(mViewPager);

        int currentTabPos = 0;
        // A restored index is used as is, because it was saved from a pager that was filled in the
        // same order.
        if (selectedTabPosition != UNDEFINED) {
            currentTabPos = selectedTabPosition;
        } else if (!isRTLSupported() && isRTL()) { //we revert initial position if rtl is not supported
            // Reached only when selectedTabPosition is -1, so with 3 items this gives 3 - 1 - (-1)
            // = 3. ViewPager clamps an index past the end to the last page, index 2, which after
            // reversal holds the first item.
            currentTabPos = fragmentsCount - 1 - selectedTabPosition;
        }

        mViewPager.setCurrentItem(currentTabPos);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in onCreate, which runs before onCreateView and so before setupViewPager; the
        // user's tab therefore survives recreation.
        outState.putInt(SELECTED_TAB_INDEX, mViewPager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    static class PagerItem {
        public Fragment fragment;
        public String title;

        PagerItem(Fragment fragment, String title) {
            this.fragment = fragment;
            this.title = title;
        }
    }


    /**
     * Keeps fragments and titles in two parallel lists that addFragment grows together, so one
     * position indexes both; getCount follows the fragment list.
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

        /**
         * The order of calls fixes the tab order; setupViewPager adds every item before the
         * adapter is attached to the pager.
         */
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
