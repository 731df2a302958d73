/*
 * Shows a screen of crowd lists with one swipeable tab per crowd ID, configured entirely from
 * intent extras. onCreate reads the ID list, the optional per-tab query properties and the
 * optional tab titles. It hands them to a pager adapter that builds one CrowdListFragment per
 * position, and a TabLayout takes its tabs from that adapter. The toolbar's custom text views are
 * looked up once and then filled with either a single title or a title plus subtitle. A missing ID
 * list ends the activity before any of this happens.
 */
package com.dorvania.app.crowd;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvania.app.BaseActivity;
import com.dorvania.yubl.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Callers start this activity with EXTRA_CROWD_ID_LIST set; every other extra may be absent and
 * has a fallback further down.
 */
public class CrowdListActivity extends BaseActivity {

    /** List of Strings containing crowd IDs. Required extra. */
    @SuppressWarnings("JavaDoc")
    public static final String EXTRA_CROWD_ID_LIST = "crowd_ids";

    /**
     * List of properties for crowd queries. HashMap may be null in list, as may be whole list.
     * Optional extra.
     */
    @SuppressWarnings("JavaDoc")
    public static final String EXTRA_PROPERTY_LIST = "properties";

    /** List of titles to show as tabs in the UI. Optional extra. */
    @SuppressWarnings("JavaDoc")
    public static final String EXTRA_TABS_TITLE_LIST = "tab_titles";

    /**
     * Titles to show in Activity's toolbar. A single-item array will result in
     * a single title, a two-item array will result in a main title with a
     * subtitle. Further items are ignored.
     */
    @SuppressWarnings("JavaDoc")
    public static final String EXTRA_ACTIVITY_TOOLBAR_STRINGS = "toolbar_strings";

    private static final String TAG = CrowdListActivity.class.getSimpleName();

    /**
     * Cached by setupToolbar and written only by setToolbarTitles. layToolbarTitles holds the
     * toolbarTitle/toolbarSubtitle pair, and toolbarTitleMain is shown instead when there is no
     * subtitle.
     */
    private TextView toolbarTitleMain;
    private TextView toolbarTitle;
    private TextView toolbarSubtitle;
    private ViewGroup layToolbarTitles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crowd_list);
        // Must follow setContentView so that findViewById can resolve the toolbar views, and must
        // precede setToolbarTitles, which dereferences the cached fields.
        setupToolbar();

        Intent intent = getIntent();
        ArrayList<String> crowdIds = intent.getStringArrayListExtra(EXTRA_CROWD_ID_LIST);
        // Unchecked cast: the sender must put an ArrayList of HashMaps as a Serializable extra,
        // and an absent extra yields null, which the adapter handles.
        @SuppressWarnings("unchecked")
        ArrayList<HashMap<String,String>> propertiesList = (ArrayList<HashMap<String,String>>)
                intent.getSerializableExtra(EXTRA_PROPERTY_LIST);
        ArrayList<String> tabTitles = intent.getStringArrayListExtra(EXTRA_TABS_TITLE_LIST);

        // Without IDs the pager has nothing to count, so the activity logs and finishes instead of
        // building tabs or titles.
        if (crowdIds == null) {
            Log.e(TAG, "List of crowd ids must be passed to activity");
            finish();
        } else {
            setupViewPager(crowdIds, propertiesList, tabTitles);
            String[] toolbarStings = intent.getStringArrayExtra(EXTRA_ACTIVITY_TOOLBAR_STRINGS);
            setToolbarTitles(toolbarStings);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        layToolbarTitles = (ViewGroup) findViewById(R.id.lay_toolbar_titles);
        toolbarTitleMain = (TextView) findViewById(R.id.toolbar_title_main);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarSubtitle = (TextView) findViewById(R.id.toolbar_subtitle);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
            // The built-in title is hidden because the custom TextViews found in setupToolbar
            // display the text.
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    private void setupViewPager(List<String> crowdIds,
                                List<HashMap<String,String>> propertiesList,
                                List<String> tabTitles) {
        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The platform FragmentManager is used because this FragmentPagerAdapter and
        // CrowdListFragment are based on android.app.Fragment.
        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(getFragmentManager(), crowdIds,
                propertiesList, tabTitles);
        viewPager.setAdapter(pagerAdapter);

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The tab strip is built from the adapter's count and getPageTitle, so the number of tabs
        // always equals the number of crowd IDs.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Example: null or an empty array leaves both values null, so the single main title is shown
     * with null text. {"A"} shows "A" alone, and {"A","B","C"} shows "A" over "B" while "C" is
     * ignored.
     */
    private void setToolbarTitles(String[] toolbarStings) {
        String title = null;
        String subtitle = null;
        if (toolbarStings != null && toolbarStings.length > 0) {
            title = toolbarStings[0];
            if (toolbarStings.length > 1) {
                subtitle = toolbarStings[1];
            }
        }

        // Only the presence of a subtitle picks the layout, so exactly one of the two title areas
        // is visible after each call.
        if (subtitle == null) {
            layToolbarTitles.setVisibility(View.GONE);
            toolbarTitleMain.setVisibility(View.VISIBLE);
            toolbarTitleMain.setText(title);
        } else {
            layToolbarTitles.setVisibility(View.VISIBLE);
            toolbarTitleMain.setVisibility(View.GONE);
            toolbarTitle.setText(title);
            toolbarSubtitle.setText(subtitle);
        }
    }

    /**
     * Pager adapter for crowd list tabs
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {

        /**
         * The three lists are matched by index, and crowdIds alone sets the page count; the other
         * two may be null or shorter.
         */
        private List<String> crowdIds;
        private List<HashMap<String,String>> propertiesList;
        private List<String> tabTitles;

        public ViewPagerAdapter(FragmentManager fm, List<String> crowdIds,
                                List<HashMap<String,String>> propertiesList, List<String> tabTitles) {
            super(fm);
            this.crowdIds = crowdIds;
            this.propertiesList = propertiesList;
            this.tabTitles = tabTitles;
        }

        @Override
        public Fragment getItem(int position) {
            String crowdId = crowdIds.get(position);
            HashMap<String,String> properties = null;
            // Example: with three IDs and a one-element properties list, page 0 gets that map
            // while pages 1 and 2 get null. A null entry inside the list is also passed on as
            // null.
            if (propertiesList != null && position < propertiesList.size()) {
                properties = propertiesList.get(position);
            }
            return CrowdListFragment.newInstance(crowdId, properties);
        }

        @Override
        public int getCount() {
            return crowdIds.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Missing or too-short title lists fall back to the base adapter's default title for
            // that position.
            return tabTitles != null && position < tabTitles.size() ?
                    tabTitles.get(position) :
                    super.getPageTitle(position);
        }
    }
}
