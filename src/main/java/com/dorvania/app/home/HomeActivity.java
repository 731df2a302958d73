/*
 * Hosts the home screen: a three-page pager (chats, your feed, explore) with linked tabs, a
 * navigation drawer, a compose button and a toolbar search that overlays a SearchFragment.
 * onCreate binds the views, builds the pager, drawer and toggle, injects dependencies through
 * getComponent, then picks the starting page from the launch intent. The signed-in user is
 * subscribed to in onResume and unsubscribed in onPause, and each update refreshes the drawer
 * header and analytics. Page analytics rely on lastSelectedPageIndex, which the pager listener and
 * the resume/pause hooks share. Search state lives in searchFragment, which is non-null only while
 * the search action is expanded.
 */
package com.dorvania.app.home;

import android.app.FragmentManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding.support.v7.widget.RxSearchView;
import com.dorvania.app.ActivityModule;
import com.dorvania.app.BaseActivity;
import com.dorvania.app.HomeModule;
import com.dorvania.app.HomeTabs;
import com.dorvania.app.HomeTabNotifier;
import com.dorvania.app.YublAndroidApp;
import com.dorvania.app.about.AboutActivity;
import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.common.DeepLinkUtils;
import com.dorvania.app.composer.ComposerActivity;
import com.dorvania.app.dagger.ComponentFinder;
import com.dorvania.app.dagger.HasComponent;
import com.dorvania.app.feature.iab.ui.InAppBrowserActivity;
import com.dorvania.app.feature.post.PostActivity;
import com.dorvania.app.feedback.FeedbackActivity;
import com.dorvania.app.findpeople.FindPeopleActivity;
import com.dorvania.app.home.search.SearchFragment;
import com.dorvania.app.profile.ProfileActivity;
import com.dorvania.app.settings.SettingsActivity;
import com.dorvania.app.toolbox.ImageLoader;
import com.dorvania.app.toolbox.IntentUtils;
import com.dorvania.app.toolbox.UIUtils;
import com.dorvania.app.toolbox.YublGraphicsUtils;
import com.dorvania.framework.utils.InputUtils;
import com.dorvania.model.BaseSubscriber;
import com.dorvania.model.Model;
import com.dorvania.model.Subscriber;
import com.dorvania.model.User;
import com.dorvania.model.toolbox.DataUtils;
import com.dorvania.yubl.R;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

/**
 * The initial view the user is taken to when they open the application.
 * <p/>
 * This acts as a container for the other high level Activities a user
 * can navigate to, e.g. profile, find people, settings etc.
 */
public class HomeActivity extends BaseActivity implements HasComponent<HomeActivityComponent> {

    /**
     * Request code for the composer; onActivityResult matches on it to open the conversation the
     * composer returns.
     */
    private static final int ACTIVITY_REQUEST_CODE_COMPOSER = 3075;

    /**
     * Intent extra holding the pager index to open on; when it is absent, onCreate falls back to
     * HomeTabs.PAGE_RECENTS.
     */
    public static final String EXTRA_PAGE = "page";

    /**
     * Intent extra holding a post id; when it is present on a fresh launch, PostActivity is opened
     * over the home screen.
     */
    public static final String EXTRA_YUBL_ID = "yubl_id";

    /**
     * Saved-state key for updateAnalyticsKey, so the push-handling analytics update is not
     * repeated when the activity is recreated.
     */
    private static final String BUNDLE_KEY_UPDATE_ANALYTICS = "BUNDLE_KEY_UPDATE_ANALYTICS";

    /**
     * Milliseconds to wait after closing the drawer before starting the chosen screen, which gives
     * the close animation time to run first.
     */
    private static final long MENU_CLOSE_DELAY = 350;

    /**
     * Fraction of the screen width given to the drawer; a 1080 px wide screen gives a drawer 864
     * px wide.
     */
    private static final float DRAWER_WIDTH_RATIO = 0.8f;

    public interface Injector {
        void inject(HomeActivity homeActivity);
    }

    /**
     * Ties the search overlay to the search action: expanding it adds a SearchFragment and
     * collapsing it removes it. Returning true lets the expand or collapse go ahead.
     */
    private final MenuItemCompat.OnActionExpandListener onActionExpandListener = new MenuItemCompat.OnActionExpandListener() {
        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            loadSearchFragment();

            return true;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            unloadSearchFragment();

            return true;
        }
    };

    /**
     * Bound by ButterKnife.bind in onCreate; all of these stay null until that call.
     */
    @BindView(R.id.viewpager) ViewPager viewPager;

    @BindView(R.id.navigation_view) NavigationView navigationView;

    @BindView(R.id.tabs) TabLayout tabLayout;

    @BindView(R.id.toolbar) Toolbar toolbar;

    @BindView(R.id.drawer_layout) DrawerLayout drawerLayout;

    @BindView(R.id.toolbar_shadow) View toolbarShadow;

    @BindView(R.id.search_toolbar_shadow) View searchToolbarShadow;

    @BindView(R.id.search_parent_container) View searchParentContainerView;

    @BindView(R.id.main_content) CoordinatorLayout coordinatorLayout;

    @Inject Analytics analytics;

    /**
     * Built lazily by getComponent and reused afterwards.
     */
    private HomeActivityComponent component;

    /**
     * Non-null only while the search action is expanded; performSearch, initialiseSearch and
     * onNetworkStateChange all check it before use.
     */
    private SearchFragment searchFragment;

    /**
     * Holds the last snackbar shown so it can be dismissed when the network returns or search
     * opens.
     */
    private Snackbar noInternetSnackBar;

    /**
     * Index of the page currently counted as open for analytics; onPause logs it as closed and
     * onResume logs it as opened again.
     */
    private int lastSelectedPageIndex = 0;

    /**
     * Becomes true after the first user update sends the push-handling analytics call, so later
     * updates skip it.
     */
    private boolean updateAnalyticsKey = false;

    private User currentUser;

    /**
     * Receives user updates while the activity is resumed; it stores the user before
     * updateCurrentUser runs, because the header code reads the field rather than a parameter.
     */
    private final Subscriber<User> userSubscriber = new BaseSubscriber<User>() {
        @Override
        public void onUpdate(Uri uri, User user) {
            HomeActivity.this.currentUser = user;
            updateCurrentUser();

            if (!updateAnalyticsKey) {
                analytics.updateMixPanelPushHandling(currentUser);
                updateAnalyticsKey = true;
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's home button is handled here; it opens the drawer instead of
        // navigating up.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    public void showAnalyticsScreen(MenuItem item) {
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the activity only when the drawer is already
        // shut.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ACTIVITY_REQUEST_CODE_COMPOSER:
                // On success the composer returns a conversation id, which is used to open that
                // conversation right away.
                if (resultCode == RESULT_OK) {
                    final String conversationId = data.getStringExtra("conversation_id");

                    final Intent intent = IntentUtils.newConversationIntent(this, conversationId);
                    startActivity(intent);
                }

                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the search action and sets up its SearchView. Text changes and the keyboard's
        // search key both end in performSearch.
        getMenuInflater().inflate(R.menu.home_search, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = null;
        // The menu item or its action view may be missing, so each step is guarded and
        // configuration is skipped when no SearchView exists.
        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
            MenuItemCompat.setOnActionExpandListener(searchItem, onActionExpandListener);
        }
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setQueryHint(getString(R.string.home_user_search_hint));
            searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            searchView.setInputType(InputType.TYPE_CLASS_TEXT);

            final EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
            // The keyboard search key runs the query at once and hides the keyboard; any other
            // editor action is left unhandled so default behaviour applies.
            searchEditText.setOnEditorActionListener((view, actionId, event) -> {
                boolean handled = false;

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    final String query = searchEditText.getText().toString();
                    performSearch(query);

                    InputUtils.hideSoftKeyboard(HomeActivity.this);
                    handled = true;
                }

                return handled;
            });

            // Every text change first calls initialiseSearch straight away, and the query runs
            // only once typing pauses for 100 ms. Typing "ab" quickly gives two initialise calls
            // but one search for "ab". Debounce emits on another thread, so the search is posted
            // back to the UI thread.
            RxSearchView.queryTextChangeEvents(searchView)
                    .doOnNext(searchViewQueryTextEvent -> initialiseSearch())
                    .debounce(100L, TimeUnit.MILLISECONDS)
                    .subscribe(searchText -> {
                        String query = searchText.queryText().toString();
                        runOnUiThread(() -> performSearch(query));
                    });
        }

        return super.onCreateOptionsMenu(menu);
    }

    @NonNull
    @Override
    public HomeActivityComponent getComponent() {
        // Built on first request from the bound viewPager and tabLayout, so it must not be called
        // before ButterKnife.bind. Later calls return the same instance.
        if (component == null) {
            final ViewPagerTabLayoutAdapter viewPagerTabLayoutAdapter = new ViewPagerTabLayoutAdapter(viewPager);
            // Setup TabLayout to update ViewPager on tab selection
            tabLayout.setOnTabSelectedListener(viewPagerTabLayoutAdapter);

            // Exposes tab taps and the active tab to HomeModule consumers through the adapter's
            // observables.
            final HomeTabNotifier homeTabNotifier = new HomeTabNotifier() {
                @NonNull
                @Override
                public Observable<Integer> clickedTabObservable() {
                    return viewPagerTabLayoutAdapter.clickedTabObservable();
                }

                @NonNull
                @Override
                public Observable<Integer> activeTabObservable() {
                    return viewPagerTabLayoutAdapter.currentTabObservable();
                }
            };

            // Combines the application component with activity-scoped and home-scoped modules; the
            // HomeModule carries the tab notifier built above.
            component = DaggerHomeActivityComponent
                    .builder()
                    .applicationComponent(((YublAndroidApp) getApplication()).getComponent())
                    .activityModule(new ActivityModule(this, lifecycle(), permissions()))
                    .homeModule(new HomeModule(homeTabNotifier))
                    .build();
        }

        return component;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup layout
        setContentView(R.layout.activity_home);
        // Makes the hardware volume keys control media volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ButterKnife.bind(this);

        // From API 21 the separate toolbar shadow view is hidden; below that level it stays
        // visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbarShadow.setVisibility(View.GONE);
        }

        // Restores the flag after recreation so the push-handling update in userSubscriber is not
        // sent again.
        if (savedInstanceState != null) {
            updateAnalyticsKey = savedInstanceState.getBoolean(BUNDLE_KEY_UPDATE_ANALYTICS, false);
        }

        final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // On page 1 (your feed) the composer is opened with the "public" conversation; on any
        // other page it opens without a conversation id.
        fab.setOnClickListener(v ->
                launchComposeActivity(viewPager.getCurrentItem() == 1));

        initialiseNavigationDrawer();

        // Keeps the toolbar's drawer icon in step with the drawer. The options menu is rebuilt on
        // each open and close.
        final ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                invalidateOptionsMenu();
                syncState();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                invalidateOptionsMenu();
                syncState();
            }
        };

        // Builds the three pages as plain inflated views rather than fragments; the positions 0, 1
        // and 2 must agree between instantiateItem and getPageTitle. A position outside 0–2
        // throws.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final LayoutInflater layoutInflater = LayoutInflater.from(HomeActivity.this);
                View view;

                switch (position) {
                    case 0:
                        view = layoutInflater.inflate(R.layout.recents, container, false);
                        break;
                    case 1:
                        view = layoutInflater.inflate(R.layout.public_feed, container, false);
                        break;
                    case 2:
                        view = layoutInflater.inflate(R.layout.explore, container, false);
                        break;
                    default:
                        throw new IllegalStateException("Invalid tab position " + position);
                }

                // The pager expects instantiateItem to add the view to the container itself;
                // destroyItem removes it again.
                container.addView(view);

                return view;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                int title;

                switch (position) {
                    case 0:
                        title = R.string.home_tabs_chats;
                        break;
                    case 1:
                        title = R.string.home_tabs_your_feed;
                        break;
                    case 2:
                        title = R.string.home_tabs_explore;
                        break;
                    default:
                        throw new IllegalStateException("Invalid tab position " + position);
                }

                return getString(title);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The key returned by instantiateItem is the view itself, so identity comparison
                // is enough.
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Logs the open/close pair before the index moves on, so the page being left is
                // still known.
                logPageChangeAnalytics(position);
                lastSelectedPageIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Creates one tab per pager page, titled from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        // Injection happens after the views are bound and the pager is set up, since building the
        // component reads viewPager and tabLayout.
        Injector injector = ComponentFinder.findActivityComponent(this);
        injector.inject(this);

        drawerLayout.addDrawerListener(actionBarDrawerToggle);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Syncs the toggle's icon with the drawer's current state once the toolbar is the action
        // bar.
        actionBarDrawerToggle.syncState();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            offsetContentBelowStatusBar();
        }

        // A link or a notification names the tab to open on, and a yubl to show over it.
        viewPager.setCurrentItem(getIntent().getIntExtra(EXTRA_PAGE, HomeTabs.PAGE_RECENTS));
        final String yublId = getIntent().getStringExtra(EXTRA_YUBL_ID);
        // The post is opened only on a fresh launch; after recreation savedInstanceState is
        // non-null, so it is not reopened.
        if (savedInstanceState == null && yublId != null) {
            startActivity(new Intent(this, PostActivity.class).setData(DeepLinkUtils.createPostActivityUri("public", yublId)));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        debugDrawerFitSystemWindows();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-subscribes on every resume, matching the unsubscribe in onPause. A cached user
        // refreshes the header right away instead of waiting for the next update.
        final String userId = Model.account().getCurrentUserId();
        if (userId != null) {
            Model.users().getUser(userId, userSubscriber);

            if (currentUser != null) {
                updateCurrentUser();
            }
        }

        // Counts the current page as opened again after returning from another screen.
        logPageOpened(lastSelectedPageIndex);
    }

    @Override
    protected void onPause() {
        // Stops user updates and logs the current page as closed before the base class pauses.
        Model.unsubscribe(userSubscriber);
        logPageClosed(lastSelectedPageIndex);
        super.onPause();
    }

    @Override
    protected void onNetworkStateChange(boolean available) {
        // While search is open the fragment receives the network state and no snackbar is shown.
        // Otherwise a lost connection shows a new snackbar.
        if (searchFragment != null) {
            searchFragment.setNetworkAvailable(available);
        } else if (!available) {
            noInternetSnackBar = UIUtils.setupNoInternetSnackbar(this, coordinatorLayout);
            noInternetSnackBar.show();
        }

        // Dismiss the snackbar if search is showing or we have regained network connectivity
        if ((searchFragment != null || available) && noInternetSnackBar != null) {
            noInternetSnackBar.dismiss();
        }
    }

    /**
     * Pushes the main content and the search container down by the status bar height. A status bar
     * 72 px tall gives both a top margin of 72.
     */
    private void offsetContentBelowStatusBar() {
        final ViewGroup decorView = (ViewGroup) getWindow().getDecorView();

        // The decor view is a ViewGroup, so we need to do the offset after it has been laid out
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the offset run after the first layout only,
                // not on every later layout pass.
                decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                Rect frame = new Rect();
                decorView.getWindowVisibleDisplayFrame(frame);
                // Inset main content by status bar height.
                DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) coordinatorLayout.getLayoutParams();
                params.setMargins(0, frame.top, 0, 0);

                // Inset search content by status bar height.
                DrawerLayout.LayoutParams searchParams = (DrawerLayout.LayoutParams) searchParentContainerView.getLayoutParams();
                searchParams.setMargins(0, frame.top, 0, 0);
            }
        });
    }

    private void launchComposeActivity(boolean postToPublic) {
        final Intent intent = new Intent(this, ComposerActivity.class);
        // Marks the composer as opened directly from the home screen.
        intent.putExtra("direct_access", true);

        if (postToPublic) {
            intent.putExtra("conversation_id", "public");
        }

        startActivityForResult(intent, ACTIVITY_REQUEST_CODE_COMPOSER);
    }

    /**
     * Sizes the drawer to DRAWER_WIDTH_RATIO of the screen width and sends item taps through a
     * delayed handler.
     */
    private void initialiseNavigationDrawer() {
        // Set the width of the drawer to a subset of the screen
        final int screenWidth = getResources().getDisplayMetrics().widthPixels;
        final DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) navigationView.getLayoutParams();
        layoutParams.width = (int) (screenWidth * DRAWER_WIDTH_RATIO);

        // Set to null to preserve original Drawable colours on the icon
        navigationView.setItemIconTintList(null);

        navigationView.setNavigationItemSelectedListener(menuItem -> {
            // The drawer closes first and the target screen starts MENU_CLOSE_DELAY ms later.
            navigateToMenuItemWithDelay(menuItem, MENU_CLOSE_DELAY);

            // Always return true to update the checked state
            return true;
        });
    }

    /**
     * Load a {@link SearchFragment}. When this is loaded the main fragment is hidden and search overlays it.
     */
    private void loadSearchFragment() {
        // Shows the search overlay, gives it the current network state and reveals the search
        // toolbar shadow.
        final FragmentManager fm = getFragmentManager();
        searchFragment = new SearchFragment();
        fm.beginTransaction().add(R.id.search_container, searchFragment).commit();
        searchFragment.setNetworkAvailable(isNetworkAvailable());
        searchToolbarShadow.setVisibility(View.VISIBLE);
    }

    /**
     * Unloads the {@link SearchFragment} from view. When this is done, the main fragment is visible again.
     */
    private void unloadSearchFragment() {
        // The null check makes a second collapse harmless. Clearing the field is what later search
        // and network calls use to tell that search is closed.
        if (searchFragment != null) {
            final FragmentManager fm = getFragmentManager();
            fm.beginTransaction().remove(searchFragment).commit();
            searchFragment = null;
            searchToolbarShadow.setVisibility(View.GONE);
        }
    }

    private void navigateToMenuItemWithDelay(final MenuItem menuItem, long delayMillis) {
        drawerLayout.closeDrawers();

        // The Handler is created on the calling thread, so the delayed navigation runs on the UI
        // thread.
        new Handler().postDelayed(() -> handleMenuItem(menuItem), delayMillis);
    }

    private void handleMenuItem(final MenuItem menuItem) {
        // Each drawer entry starts its own screen; the how-to entry opens a URL from resources in
        // the in-app browser. Unknown ids do nothing.
        switch (menuItem.getItemId()) {
            case R.id.nav_your_profile:
                final Intent intent = ProfileActivity.createIntent(HomeActivity.this, Model.account().getCurrentUserId());
                startActivity(intent);
                break;
            case R.id.nav_find_people:
                final Intent findFriendIntent = new Intent(HomeActivity.this, FindPeopleActivity.class);
                startActivity(findFriendIntent);
                break;
            case R.id.nav_about:
                final Intent aboutIntent = new Intent(HomeActivity.this, AboutActivity.class);
                startActivity(aboutIntent);
                break;
            case R.id.nav_how_to:
                final Intent howToIntent = InAppBrowserActivity.getIntent(HomeActivity.this, getString(R.string.how_to_yubl_url));
                startActivity(howToIntent);
                break;
            case R.id.nav_feedback:
                final Intent feedbackIntent = new Intent(HomeActivity.this, FeedbackActivity.class);
                startActivity(feedbackIntent);
                break;
            case R.id.nav_options:
                final Intent optionsIntent = new Intent(HomeActivity.this, SettingsActivity.class);
                startActivity(optionsIntent);
                break;
            default:
        }
    }

    /**
     * Fills the drawer header with the user's image, full name, username and background. The view
     * work is posted to the UI thread because user updates may arrive elsewhere. The analytics
     * update is made directly on the calling thread.
     */
    private void updateCurrentUser() {
        runOnUiThread(() -> {
            if (drawerLayout != null) {
                // Header index 0 is the only header looked up; if it is absent, the view work is
                // skipped.
                final View headerContainer = navigationView.getHeaderView(0);
                if (headerContainer != null) {
                    final ImageView imageView = ButterKnife.findById(headerContainer, R.id.menu_profile_image);
                    final int profileImageSize = getResources().getDimensionPixelSize(R.dimen.menu_profile_image_size);
                    ImageLoader.loadUserProfileImage(currentUser, profileImageSize, imageView);

                    final TextView fullName = ButterKnife.findById(headerContainer, R.id.menu_fullname);
                    fullName.setText(DataUtils.getUserFullName(currentUser));

                    final TextView userName = ButterKnife.findById(headerContainer, R.id.menu_username);
                    userName.setText(currentUser.getUsername());

                    setHeaderBackground(headerContainer, currentUser);
                }
            }
        });

        analytics.updateUser(currentUser);
    }

    private void setHeaderBackground(@NonNull View headerContainer, @NonNull User currentUser) {
        // The background resource is chosen per user by the graphics utility and applied to the
        // whole header.
        final int background = YublGraphicsUtils.getUserBackground(currentUser);
        headerContainer.setBackgroundResource(background);
    }

    /**
     * Calls made while search is closed, such as a late debounced query, are dropped.
     */
    private void performSearch(String query) {
        if (searchFragment != null) {
            searchFragment.performSearch(query);
        }
    }

    private void initialiseSearch() {
        if (searchFragment != null) {
            searchFragment.initialiseSearch();
        }
    }

    /**
     * Moving from page 1 to page 2 logs explore opened and then public closed.
     */
    private void logPageChangeAnalytics(int position) {
        logPageOpened(position);
        logPageClosed(lastSelectedPageIndex);
        lastSelectedPageIndex = position;
    }

    private void logPageOpened(int position) {
        // Only pages 1 (your feed) and 2 (explore) have analytics events; page 0 logs nothing.
        switch (position) {
            case 1:
                analytics.publicOpened();
                break;
            case 2:
                analytics.exploreOpened();
                break;
        }
    }

    private void logPageClosed(int position) {
        switch (position) {
            case 1:
                analytics.publicClosed();
                break;
            case 2:
                analytics.exploreClosed();
                break;
        }
    }

    /**
     * Listens to both the tab layout and the pager so it can tell tab taps apart from swipes. It
     * emits the tapped tab on one stream and the active tab on another.
     */
    private static class ViewPagerTabLayoutAdapter extends TabLayout.ViewPagerOnTabSelectedListener
            implements ViewPager.OnPageChangeListener {

        /**
         * Emits only to current subscribers, and only for taps.
         */
        @NonNull private final PublishSubject<Integer> clickedTabPublishSubject = PublishSubject.create();
        /**
         * Seeded with the pager's page at construction, so a new subscriber gets the current tab
         * at once.
         */
        @NonNull private final BehaviorSubject<Integer> currentTabBehaviorSubject = BehaviorSubject.create();

        /**
         * Last pager scroll state; 0 is ViewPager.SCROLL_STATE_IDLE.
         */
        private int state = 0;

        public ViewPagerTabLayoutAdapter(ViewPager viewPager) {
            super(viewPager);

            currentTabBehaviorSubject.onNext(viewPager.getCurrentItem());
            viewPager.addOnPageChangeListener(this);
        }

        @NonNull
        public Observable<Integer> currentTabObservable() {
            return currentTabBehaviorSubject.asObservable();
        }

        @NonNull
        public Observable<Integer> clickedTabObservable() {
            return clickedTabPublishSubject.asObservable();
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // A tab selected while the pager is idle came from a tap; a selection during a swipe
            // is left off the click stream.
            if (state == 0) {
                clickedTabPublishSubject.onNext(tab.getPosition());
            }

            super.onTabSelected(tab);
            // Every selection updates the active tab, whether it came from a tap or a swipe.
            currentTabBehaviorSubject.onNext(tab.getPosition());
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // Tapping the tab that is already selected still counts as a click, so subscribers can
            // react to repeated taps.
            if (state == 0) {
                clickedTabPublishSubject.onNext(tab.getPosition());
            }

            super.onTabReselected(tab);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Recorded so onTabSelected and onTabReselected can check whether the pager is moving.
            this.state = state;
        }
    }
}
