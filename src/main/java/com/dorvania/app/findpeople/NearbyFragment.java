/*
 * Shows users near the device's current location once location permission is present. The hosting
 * activity calls checkPermission when this tab is selected, and it either reads the location or
 * asks for the permission and reads it on grant. Latitude and longitude are sent as parameters of
 * a crowd request. The crowd fills the adapter, and its user ids then go in one comma-joined
 * relationships request, whose answer is also given to the adapter. Row clicks are passed straight
 * to the hosting activity.
 */
package com.dorvania.app.findpeople;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvania.app.location.ILocationManagerCallback;
import com.dorvania.app.location.LocationManagerWrapper;
import com.dorvania.app.permissions.PermissionsChecker;
import com.dorvania.app.permissions.PermissionsRequester;
import com.dorvania.model.CallbackSubscriber;
import com.dorvania.model.Crowd;
import com.dorvania.model.Model;
import com.dorvania.model.Relationship;
import com.dorvania.model.Subscriber;
import com.dorvania.model.User;
import com.dorvania.yubl.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearbyFragment extends Fragment implements UserListAdapter.OnItemClickListener,
                                                        UserListFragment, PermissionsRequester.RequestResult {

    private static final String TAG = NearbyFragment.class.getSimpleName();
    /**
     * Request code matched in onPermissionGranted; grants with any other code are ignored.
     */
    private static final int PERMISSION_REQUEST_LOCATION = 0;

    private static final String[] REQUIRED_PERMISSIONS =
            new String[]{ Manifest.permission.ACCESS_FINE_LOCATION };

    private UserListAdapter.OnItemClickListener listener;
    private UserListAdapter userListAdapter;
    private PermissionsRequester permissionsRequester;

    public static NearbyFragment newInstance() {
        NearbyFragment fragment = new NearbyFragment();
        return fragment;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState ) {
        super.onCreateView( inflater, container, savedInstanceState );

        ViewGroup rootView;
        // Reuses the suggested layout, so that layout must contain list_users.
        rootView = (ViewGroup) inflater.inflate( R.layout.fragment_findusers_suggested,
                container, false );

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById( R.id.list_users );
        recyclerView.setLayoutManager( new LinearLayoutManager( getActivity() ) );
        // "@nearby" is the same crowd name passed to getCrowd in getLocation.
        userListAdapter = new UserListAdapter( getActivity(), this, "@nearby" );
        recyclerView.setAdapter( userListAdapter );

        // checkPermission relies on onCreateView having run, since the requester is created here.
        permissionsRequester = new PermissionsRequester( this );

        return rootView;
    }

    public void checkPermission() {
        if ( PermissionsChecker.hasPermissions(getActivity(), REQUIRED_PERMISSIONS) ) {
            getLocation();
        } else {
            // The rationale string is handed to the requester, and the outcome returns through
            // onPermissionGranted or onPermissionDenied.
            permissionsRequester.requestPermissions(PERMISSION_REQUEST_LOCATION,
                    R.string.permission_rationale_location_nearby, this, REQUIRED_PERMISSIONS);
        }

    }

    @Override
    public void onStop() {
        // Stops crowd updates once the fragment stops, while the relationships subscriber stays
        // registered until onDestroy.
        Model.unsubscribe( crowdSubscriber );
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Model.unsubscribe( relationshipSubscriber );
        super.onDestroy();
    }

    @Override
    public void onAttach( Activity activity ) {
        super.onAttach( activity );
        try {
            // The host must implement the click listener; a failed cast is rethrown with a message
            // naming the required interface.
            listener = (UserListAdapter.OnItemClickListener) activity;
        } catch ( ClassCastException e ) {
            throw new ClassCastException( activity.toString() + " must implement "
                    + UserListAdapter.OnItemClickListener.class.getName() );
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets the requester match the request code and call back onPermissionGranted
        // or onPermissionDenied.
        permissionsRequester.onRequestPermissionsResult( requestCode, permissions, grantResults );
    }

    // Implementation of UserListAdapter.OnItemClickListener
    @Override
    public void onProfileImageClick( User user ) {
        listener.onProfileImageClick( user );
    }

    @Override
    public void onFollowClick( User user, String existingState ) {
        listener.onFollowClick( user, existingState );
    }

    @Override
    public void onAcceptFollowClick( User user ) {
        listener.onAcceptFollowClick( user );
    }

    @Override
    public void onCustomItemClick( RecyclerView.ViewHolder viewHolder, int position ) {
        listener.onCustomItemClick( viewHolder, position );
    }

    //
    // Implementation of UserListFragment
    //

    @Override
    public UserListAdapter getAdapter() {
        return userListAdapter;
    }

    //
    // Implementation of RequestResult
    //

    @Override
    public void onPermissionGranted(int requestCode, List<String> grantedPermissions) {
        // A grant for PERMISSION_REQUEST_LOCATION fetches the location, the same step
        // checkPermission takes when the permission is already held.
        if(requestCode == PERMISSION_REQUEST_LOCATION) {
            getLocation();
        }
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> deniedPermissions) {

    }

    private void getLocation() {
        LocationManagerWrapper.getCurrentLocation(getActivity(), new ILocationManagerCallback() {
            @Override
            public void onLocationUpdated(@Nullable Location location) {
                // A null location sends no request, so the list keeps its current contents.
                if (location != null) {
                    Map<String, String> parameters = new HashMap<>(2);
                    parameters.put("lat", String.valueOf(location.getLatitude()));
                    parameters.put("lon", String.valueOf(location.getLongitude()));

                    Model.users().getCrowd("@nearby", parameters, crowdSubscriber);
                }
            }
        });
    }

    //
    // Helper methods
    //

    private void getRelationships( Crowd nearbyUsers ) {
        // An empty crowd sends no relationships request. Ids are joined with commas and the
        // trailing comma is cut off: users 7, 9 and 12 give "7,9,12,", which is trimmed to
        // "7,9,12".
        if ( !nearbyUsers.isEmpty() ) {
            StringBuilder userIds = new StringBuilder();
            for ( User user : nearbyUsers ) {
                userIds.append( user.getId() ).append( "," );
            }
            String idsString = userIds.toString().substring( 0, userIds.length() - 1 );
            Model.users().relationships( idsString, relationshipSubscriber );
        }
    }

    //
    // Subscribers
    //

    private final Subscriber<List<Relationship>> relationshipSubscriber =
            new CallbackSubscriber<List<Relationship>>() {
                @Override
                public void onUpdate(Uri resource, List<Relationship> relationships) {
                    // Relationships arrive after the crowd they were requested for, so the adapter
                    // already holds those users when they are applied.
                    userListAdapter.setRelationships(relationships);
                }
            };

    private Subscriber<Crowd> crowdSubscriber = new CallbackSubscriber<Crowd>() {
        @Override
        public void onUpdate(Uri resource, Crowd crowd) {
            // The list is replaced first and relationships are then requested for that same crowd,
            // so each crowd update leads to one fresh relationships request.
            userListAdapter.setCrowd(crowd);
            getRelationships(crowd);
        }
    };
}
