/*
 * Hosts two paged user lists, suggested and nearby, under tabs, plus a search overlay that exists
 * only while the toolbar search item is expanded. Clicks from list rows arrive through
 * UserListAdapter.OnItemClickListener, either directly or forwarded by the page fragments. Follow
 * actions go to a FollowManager whose callback pushes changed users back into the adapter of the
 * page currently shown. The pager adapter keeps weak references to the fragments it has
 * instantiated, so the activity can reach a live page without keeping it alive. Network changes
 * are routed to the search fragment when one exists, and otherwise to a no-internet snackbar.
 */
package com.dorvania.app.findpeople;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import com.dorvania.app.BaseActivity;
import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.analytics.AnalyticsLegacyAccess;
import com.dorvania.app.crowd.FollowManager;
import com.dorvania.app.home.search.SearchFragment;
import com.dorvania.app.profile.ProfileActivity;
import com.dorvania.app.toolbox.ExportUtils;
import com.dorvania.app.toolbox.UIUtils;
import com.dorvania.framework.utils.InputUtils;
import com.dorvania.model.Model;
import com.dorvania.model.User;
import com.dorvania.yubl.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class FindPeopleActivity extends BaseActivity implements UserListAdapter.OnItemClickListener {
    private static final String TAG = FindPeopleActivity.class.getSimpleName();

    /**
     * Request code for the profile screen; onActivityResult matches it to reload relationships for
     * the user id the profile hands back.
     */
    private static final int REQUEST_PROFILE = 1;

    private final Analytics analytics = AnalyticsLegacyAccess.getAnalytics();

    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    private FollowManager followManager;
    /**
     * Non-null only between expansion and collapse of the search action item; performSearch and
     * onNetworkStateChange test it to decide whether search is active.
     */
    private SearchFragment searchFragment;
    private Snackbar noInternetSnackBar;

    /**
     * Ties the search fragment's lifetime to the search action view: expanding adds it and
     * collapsing removes it. Returning true lets the item actually expand or collapse.
     */
    private MenuItemCompat.OnActionExpandListener onActionExpandListener =
            new MenuItemCompat.OnActionExpandListener() {
        @Override
        public boolean onMenuItemActionExpand( MenuItem item ) {
            loadSearchFragment();
            return true;
        }
        @Override
        public boolean onMenuItemActionCollapse( MenuItem item ) {
            unloadSearchFragment();
            return true;
        }
    };

    private SearchView.OnQueryTextListener toolbarTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit( String query ) {
            return false; // Automatically handle
        }
        @Override
        public boolean onQueryTextChange( String newText ) {
            // Every text change is forwarded, so results follow the typing; nothing happens while
            // no search fragment is loaded.
            performSearch( newText );
            return true;
        }
    };

    /**
     * Both user callbacks refresh only the adapter of the page now visible, so a row for the same
     * user on the other page is not updated from here. Errors show a toast through
     * showFollowError.
     */
    private FollowManager.FollowManagerCallback followManagerCallback = new FollowManager.FollowManagerCallback() {
        @Override
        public void onUserUpdated( User user ) {
            updateUserAdapter( user );
        }
        @Override
        public void onFollowRejected( User user ) {
            updateUserAdapter( user );
        }
        @Override
        public void onError() {
            showFollowError();
        }
    };

    @NonNull
    public static Intent createIntent( @NonNull Context context ) {
        return new Intent( context, FindPeopleActivity.class );
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_find_people );

        viewPager = (ViewPager) findViewById( R.id.findpeople_viewpager );
        pagerAdapter = new ViewPagerAdapter( getFragmentManager() );
        viewPager.setAdapter( pagerAdapter );

        Toolbar toolbar = (Toolbar) findViewById( R.id.toolbar );
        TabLayout tabLayout = (TabLayout) findViewById( R.id.tabs );

        setSupportActionBar( toolbar );
        ActionBar actionBar = getSupportActionBar();
        if ( actionBar != null ) {
            actionBar.setTitle( R.string.find_people );
            actionBar.setHomeAsUpIndicator( R.drawable.ic_arrow_back );
            actionBar.setDisplayHomeAsUpEnabled( true );
        }

        tabLayout.setupWithViewPager( viewPager );

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled (int position, float positionOffset,
                                        int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected (int position) {
                // getFragment returns null for a page the pager has not instantiated yet, and the
                // instanceof test then fails, so nothing happens. Selecting the nearby tab runs
                // its permission check, which leads on to fetching the location.
                Fragment fragment = pagerAdapter.getFragment(position);
                if (fragment instanceof NearbyFragment) {
                    ((NearbyFragment) fragment).checkPermission();
                }
            }

            @Override
            public void onPageScrollStateChanged (int state) { }
        });

        // The callback passed here is a field initialiser, so it already exists when onCreate
        // runs.
        followManager = new FollowManager( followManagerCallback, analytics );

        noInternetSnackBar = UIUtils.setupNoInternetSnackbar( this, findViewById( R.id.main_content ) );
    }

    @Override public void onResume() {
        super.onResume();
        analytics.findFriendsOpened();
    }

    @Override public void onPause() {
        super.onPause();

        // Closes any soft keyboard left open by the search view before the activity leaves the
        // foreground; the analytics open and close events pair with onResume.
        InputUtils.hideSoftKeyboard( this );
        analytics.findFriendsClosed();
    }

    //
    // Implementation of UserListAdapter.OnItemClickListener
    //
    @Override
    public void onProfileImageClick( User user ) {
        // Rows without a user or an id are ignored. The profile screen receives the id under the
        // "user_id" extra and is started for a result, so relationships can be reloaded on return.
        if ( user != null && user.getId() != null ) {
            Intent intent = new Intent( this, ProfileActivity.class );
            intent.putExtra( "user_id", user.getId() );
            startActivityForResult( intent, REQUEST_PROFILE );
        }
    }

    @Override
    public void onFollowClick( final User user, final String existingState ) {
        // Any state other than "following" and "pendingRequest", including null, is updated
        // straight away. Those two states would undo an existing or requested follow, so the user
        // confirms first, and the same update then runs from the dialog's Runnable.
        if ( !"following".equals( existingState ) && !"pendingRequest".equals( existingState ) ) {
            followManager.updateFollowStatus( user, existingState );
        } else {
            followManager.showUnfollowConfirmDialog( this, new Runnable() {
                @Override
                public void run() {
                    followManager.updateFollowStatus( user, existingState );
                }
            } );
        }
    }

    @Override
    public void onAcceptFollowClick( User user ) {
        followManager.acceptFollow( user );
    }

    @Override
    public void onCustomItemClick( RecyclerView.ViewHolder viewHolder, int position ) {
        // Only the invite row reacts, by opening a share chooser with the invitation subject and
        // message; other custom view holders are ignored.
        if ( viewHolder instanceof InviteFriendsViewHolder ) {
            String title = getString( R.string.export_share_via );
            String subject = getString( R.string.export_share_invite_subject );
            String message = getString( R.string.export_share_message );
            ExportUtils.shareMessage( this, title, subject, message );
        }
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        getMenuInflater().inflate( R.menu.home_search, menu );

        final MenuItem searchItem = menu.findItem( R.id.action_search );
        searchItem.setIcon( R.drawable.ic_ge_search_accent );

        SearchManager searchManager = (SearchManager) getSystemService( Context.SEARCH_SERVICE );
        SearchView searchView = null;

        if ( searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
            MenuItemCompat.setOnActionExpandListener(searchItem, onActionExpandListener);
        }

        if ( searchView != null ) {
            // Binds the search view to this activity's searchable configuration and makes the
            // keyboard show a search action; text changes go to toolbarTextListener.
            searchView.setSearchableInfo( searchManager.getSearchableInfo( getComponentName() ) );
            searchView.setQueryHint( getString( R.string.home_user_search_hint ) );
            searchView.setInputType( InputType.TYPE_CLASS_TEXT );
            searchView.setImeOptions( EditorInfo.IME_ACTION_SEARCH );
            searchView.setOnQueryTextListener( toolbarTextListener );
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onNetworkStateChange( boolean isConnected ) {
        // With search open, the fragment shows its own connectivity state and the snackbar is
        // dismissed. Without it, losing the connection shows the snackbar and regaining it
        // dismisses it. For example, with searchFragment null and isConnected false, the snackbar
        // is shown, and the second test is false, so it stays visible.
        if ( searchFragment != null ) {
            searchFragment.setNetworkAvailable( isConnected );
        } else if ( !isConnected ) {
            noInternetSnackBar.show();
        }
        if ( searchFragment != null || isConnected ) {
            noInternetSnackBar.dismiss();
        }
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        if ( requestCode == REQUEST_PROFILE ) {
            // A profile screen that returns no data leaves relationships untouched. When data is
            // returned, the reload runs whatever resultCode is.
            if ( data != null ) {
                String userId = data.getStringExtra( "user_id" );
                getRelationships( userId );
            }
        } else {
            super.onActivityResult( requestCode, resultCode, data );
        }
    }

    //
    // Private implementation
    //

    private void updateUserAdapter( User user ) {
        UserListAdapter adapter = null;
        // Only the current page is consulted; if its fragment is gone or has no adapter yet, the
        // update is dropped.
        Fragment fragment = pagerAdapter.getFragment( viewPager.getCurrentItem() );
        if ( fragment instanceof UserListFragment ) {
            adapter = ((UserListFragment) fragment).getAdapter();
        }
        if ( adapter != null ) {
            adapter.updateUser( user );
        }
    }

    private void showFollowError() {
        // Posting to the UI thread lets the toast work whichever thread FollowManager calls
        // onError from.
        runOnUiThread( new Runnable() {
            @Override
            public void run() {
                Toast.makeText( FindPeopleActivity.this, R.string.follow_error, Toast.LENGTH_SHORT ).show();
            }
        } );
    }

    /**
     * Builds the two pages on demand and records each instantiated fragment by position.
     * FragmentStatePagerAdapter may return an existing or restored fragment from instantiateItem
     * without calling getItem, so the recording happens in instantiateItem rather than in getItem.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private static final int PAGE_COUNT = 2;

        private static final int PAGE_SUGGESTED = 0;
        private static final int PAGE_NEARBY = 1;

        /**
         * Weak references keep the map from holding a page in memory. Entries are removed in
         * destroyItem, and a reference cleared by the garbage collector reads as null in
         * getFragment.
         */
        private Map<Integer, WeakReference<Fragment>> fragments;

        public ViewPagerAdapter( FragmentManager fragmentManager ) {
            super( fragmentManager );
            fragments = new HashMap<>();
        }

        @Override
        public Fragment getItem( int position ) {
            // Positions other than 0 and 1 yield null; getCount keeps the pager from asking for
            // them.
            Fragment fragment = null;
            switch ( position ) {
                case PAGE_SUGGESTED:
                    fragment = new SuggestedFragment();
                    break;
                case PAGE_NEARBY:
                    fragment = new NearbyFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem( ViewGroup container, int position ) {
            Fragment fragment = (Fragment) super.instantiateItem( container, position );
            fragments.put( position, new WeakReference<>( fragment ) );
            return fragment;
        }

        @Override
        public void destroyItem( ViewGroup container, int position, Object object ) {
            super.destroyItem( container, position, object );
            // Boxing explicitly makes this call Map.remove(Object) on the Integer key.
            fragments.remove( Integer.valueOf( position ) );
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public CharSequence getPageTitle( int position ) {
            CharSequence title;
            switch ( position ) {
                case PAGE_SUGGESTED:
                    title = getString( R.string.suggested );
                    break;
                case PAGE_NEARBY:
                    title = getString( R.string.nearby );
                    break;
                default:
                    title = super.getPageTitle( position );
            }
            return title;
        }

        @Nullable
        public Fragment getFragment( int pageNumber ) {
            WeakReference<Fragment> weakReferenceFragment = fragments.get( pageNumber );
            return weakReferenceFragment == null ? null : weakReferenceFragment.get();
        }
    }

    private void getRelationships( String userIds ) {
        // Passes no subscriber, so this activity does not receive the relationships result itself.
        Model.users().relationships( userIds, null );
    }

    //
    // Search fragment
    //
    private void loadSearchFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        // Each expansion makes a new fragment and adds it into the search container. The current
        // network state is set right after commit, which runs asynchronously, so the fragment
        // receives it before the transaction has executed.
        searchFragment = new SearchFragment();
        fragmentManager.beginTransaction().add( R.id.search_container, searchFragment ).commit();
        searchFragment.setNetworkAvailable( isNetworkAvailable() );
    }

    private void unloadSearchFragment() {
        if ( searchFragment != null ) {
            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction().remove( searchFragment ).commit();
            // Clearing the field lets onNetworkStateChange fall back to the snackbar and turns
            // performSearch into a no-op.
            searchFragment = null;
        }
    }

    private void performSearch( String queryString ) {
        if ( searchFragment != null ) {
            searchFragment.performSearch( queryString );
        }
    }
}
