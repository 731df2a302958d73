/*
 * Shows one user's profile as a grid: a full-width header row followed by thumbnails of that
 * user's public yubls, and lets the current user edit their bio and profile image. On resume the
 * user id is resolved, first through a Retrofit username lookup when it starts with "@", and
 * userSubscriber is subscribed to the model; each user update then loads public yubls through
 * channelSubscriber and, for other users, the relationship that sets the follow button. Adapter
 * changes are posted with runOnUiThread so they run on the UI thread whichever thread delivers the
 * callback. Follow actions go through FollowManager, whose callbacks refresh the status. Image
 * changes pass from a popup menu through a permission check to a camera fragment, a gallery pick
 * or a Facebook session, and the gallery and Facebook paths end in a crop activity.
 */
package com.dorvania.app.profile;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.analytics.AnalyticsLegacyAccess;
import com.dorvania.app.composer.MediaFileSelectionHelper;
import com.dorvania.app.crowd.FollowManager;
import com.dorvania.app.permissions.PermissionsChecker;
import com.dorvania.app.permissions.PermissionsRequester;
import com.dorvania.app.profile.api.UserProfileApi;
import com.dorvania.app.profile.api.UserProfileApiUrlUtils;
import com.dorvania.app.toolbox.CollectionUtils;
import com.dorvania.app.toolbox.FacebookUtils;
import com.dorvania.app.toolbox.IntentUtils;
import com.dorvania.framework.utils.InputUtils;
import com.dorvania.model.BaseSubscriber;
import com.dorvania.model.CallbackSubscriber;
import com.dorvania.model.Conversation;
import com.dorvania.model.ConversationObject;
import com.dorvania.model.Model;
import com.dorvania.model.Relationship;
import com.dorvania.model.Subscriber;
import com.dorvania.model.User;
import com.dorvania.model.exception.UserBlockedException;
import com.dorvania.model.exception.UserNotFoundException;
import com.dorvania.model.toolbox.PropertyUtils;
import com.dorvania.yubl.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * The hosting activity must implement ProfileFragmentListener, which onAttach enforces; the
 * adapter reports header and thumbnail clicks back here through ProfileAdapterListener.
 */
public class ProfileFragment extends Fragment implements ProfileFragmentListAdapter.ProfileAdapterListener, FollowManager.FollowManagerCallback,
    PermissionsRequester.RequestResult {

  /**
   * Grid span count: row 0 (the header) spans all 3 columns, so thumbnails sit three to a row
   * below it.
   */
  public static final int THUMBNAIL_COLUMNS = 3;

  /**
   * Bundle key written by newInstance and read in onCreateView.
   */
  private static final String ARG_USER_ID = "user_id";
  /**
   * Request code for the gallery pick, matched in onActivityResult.
   */
  private static final int REQUEST_IMAGE = 1;
  /**
   * Permission request codes are passed to PermissionsRequester and matched again in
   * onPermissionGranted to resume the same action.
   */
  private static final int PERMISSION_REQUEST_CAMERA = 0;
  private static final int PERMISSION_REQUEST_GALLERY = 1;
  private static final String TAG = ProfileFragment.class.getSimpleName();
  private static final String[] REQUIRED_PERMISSION_CAMERA = new String[]{ Manifest.permission.CAMERA };
  private static final String[] REQUIRED_PERMISSION_GALLERY =
      new String[] { Manifest.permission.READ_EXTERNAL_STORAGE };
  private static final String IMAGE_MIME_TYPE = "image/*";
  private final Analytics analytics = AnalyticsLegacyAccess.getAnalytics();

  /**
   * Created in onCreate, so it posts to the main thread; the username lookup uses it to show its
   * error dialog from the io thread.
   */
  private Handler handler;
  private RecyclerView recyclerView;
  private ProfileFragmentListAdapter adapter;
  private ProfileFragmentListener listener;
  /**
   * Null until userSubscriber delivers, or replaced by the placeholder from updateBlockedUI; bio,
   * relationship and image edits mutate this object in place before it is pushed or passed on.
   */
  private User user;
  /**
   * Starts as the argument, which may be an "@" username; replaced by the real id once the
   * username lookup succeeds.
   */
  private String userId;
  private FollowManager followManager;
  private PermissionsRequester permissionsRequester;
  private View userNotFoundView;
  /**
   * Kept so onPause can cancel an in-flight username lookup.
   */
  private Subscription userNameSubscription;

  /**
   * Receives the user's public conversation and hands its objects to the grid.
   */
  private final Subscriber<Conversation> channelSubscriber = new CallbackSubscriber<Conversation>() {
    @Override
    public void onUpdate(Uri uri, Conversation conversation) {
      List<ConversationObject> yubls = conversation.getConversationObjects();
      showPublicYubls(yubls);
    }
  };

  private final Subscriber<User> userSubscriber = new BaseSubscriber<User>() {
    @Override
    public void onUpdate(Uri uri, final User user) {
      final Activity activity = getActivity();
      if (activity != null && user != null) {
        ProfileFragment.this.user = user;
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            showUserProfileView();
            adapter.setUser(user);
          }
        });

        // Yubls load for every user; the current user is reported to the listener at once, while
        // other users are reported only after getRelationship merges the relationship into them.
        String userId = user.getId();
        getPublicYubls(userId);
        if (!Model.account().isCurrentUser(userId)) {
          getRelationship(userId);
        } else {
          listener.onGetUser(user);
        }
      }
    }

    @Override
    public void onError(Uri uri, Throwable e) {
      if (e instanceof UserBlockedException) {
        updateBlockedUI();
        listener.onUserBlocked();
      } else if (e instanceof UserNotFoundException) {
        showUserNotFoundView();
      }
    }
  };


  /**
   * Only way the user id argument is set; onCreateView reads it back with getArguments.
   */
  public static ProfileFragment newInstance(String userId) {
    ProfileFragment fragment = new ProfileFragment();
    Bundle args = new Bundle();
    args.putString(ARG_USER_ID, userId);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    handler = new Handler();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    final View view = inflater.inflate(R.layout.fragment_profile, container, false);

    Bundle args = getArguments();
    userId = args.getString(ARG_USER_ID);
    followManager = new FollowManager(this, analytics);
    permissionsRequester = new PermissionsRequester(this);

    // bindViews must come first because setupViews uses recyclerView.
    bindViews(view);
    setupViews();

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // A null id loads nothing; an id such as "@sample" goes through the username lookup, any other
    // string is used as the user id directly.
    if (userId != null) {
      if (userId.startsWith("@")) {
        getUserWithUserName(userId);
      } else {
        getUser(userId);
      }
    }
  }

  @Override
  public void onPause() {
    // Stops user, yubl and username lookup updates while paused; onResume subscribes again.
    Model.unsubscribe(userSubscriber);
    Model.unsubscribe(channelSubscriber);
    if (userNameSubscription != null) {
      userNameSubscription.unsubscribe();
    }
    super.onPause();
  }


  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      listener = (ProfileFragmentListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement: " + ProfileFragmentListener.class.getSimpleName());
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    final Activity activity = getActivity();
    if (activity != null) {
      switch (requestCode) {
        case REQUEST_IMAGE:
          if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
              handleSelectedImage(data.getData());
            }
          }
          break;
        default:
          super.onActivityResult(requestCode, resultCode, data);
          break;
      }
    }
  }


  /**
   * Rebinding position 0 redraws the header, leaving any edit state, and the keyboard is hidden.
   */
  public void resetEditingViews() {
    adapter.notifyItemChanged(0);
    InputUtils.hideSoftKeyboard(getActivity());
  }

  @Override
  public void onStartEditBio(View editView) {
    InputUtils.showSoftKeyboard(getActivity(), editView);
    listener.onStartEditBio();
  }

  @Override
  public void onStopEditBio(String biography) {
    user.setBiography(biography);
    Model.account().updateProfile(user, null);
    listener.onStopEditBio(biography);
  }

  @Override
  public void onFollowClick() {
    followManager.updateFollowStatus(user, "notFollowing");
  }

  @Override
  public void onUnfollowClick() {
    Activity activity = getActivity();
    if (activity != null) {
      followManager.showUnfollowConfirmDialog(activity, new Runnable() {
        @Override
        public void run() {
          followManager.updateFollowStatus(user, user.getRelationshipTo());
          if (user.isPrivate()) {
            showPublicYubls(new ArrayList<ConversationObject>());
          }
        }
      });
    }
  }

  @Override
  public void onPendingClick() {
    Activity activity = getActivity();
    if (activity != null) {
      followManager.showPendingConfirmDialog(user, activity);
    }
  }

  @Override
  public void onProfileImageClick(View view) {
    if (user != null && Model.account().isCurrentUser(userId)) {
      editProfileImage();
    }
  }

  @Override
  public void onViewFollowingClick() {
    listener.onViewFollowingClick(user.getRelationshipTo());
  }

  @Override
  public void onThumbnailClick(ConversationObject yubl) {
    listener.onThumbnailClick(yubl);
  }

  public void editBio() {
    adapter.editBio();
  }

  public void editProfileImage() {
    // The popup is anchored to the header's profile image view; nothing is shown when the adapter
    // returns no view.
    final View view = adapter.getProfileImage();
    if (view != null) {
      PopupMenu profileImagePopupMenu = new PopupMenu(getActivity(), view);
      profileImagePopupMenu.inflate(R.menu.profile_image);
      profileImagePopupMenu.setOnMenuItemClickListener(imageMenuItemClick);
      profileImagePopupMenu.show();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    permissionsRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  public void onPermissionGranted(int requestCode, List<String> permissionsGranted) {
    if (requestCode == PERMISSION_REQUEST_CAMERA) {
      startCameraFragment();
    } else if (requestCode == PERMISSION_REQUEST_GALLERY) {
      startGalleryActivity();
    }
  }

  @Override
  public void onPermissionDenied(int requestCode, List<String> permissionsDenied) {
  }

  @Override
  public void onUserUpdated(User user) {
    updateUserToCurrentStatus(user);
  }

  @Override
  public void onFollowRejected(User user) {
    updateUserToCurrentStatus(user);
  }

  @Override
  public void onError() {
    final Activity activity = getActivity();
    if (activity != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Toast.makeText(activity, R.string.follow_error, Toast.LENGTH_SHORT).show();
        }
      });
    }
  }

  private void getUserWithUserName(@NonNull String userName) {
    // A fresh Retrofit client is built per call from the server name; with subscribeOn(io) and no
    // observeOn, both callbacks run on the io thread, which is why the error dialog is posted
    // through handler.
    Retrofit retrofit = new Retrofit.Builder()
        .baseUrl(UserProfileApiUrlUtils.getUserProfileUrl(Model.getServer().getName()))
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
        .build();

    UserProfileApi userProfileApi = retrofit.create(UserProfileApi.class);
    userNameSubscription = userProfileApi.getUserProfile(userName, Model.config().getAccessToken())
        .subscribeOn(Schedulers.io())
        .subscribe(
            userProfile -> {
              // Storing the resolved id means a later onResume skips the lookup and calls getUser
              // directly.
              userId = userProfile.getId();
              getUser(userProfile.getId());
            }, error -> {
              handler.post(ProfileFragment.this::showErrorDialog);
            });
  }


  private void getUser(String userId) {
    // The current user is fetched by the "me" alias rather than by id; a null id loads nothing.
    if (userId != null) {
      if (Model.account().isCurrentUser(userId)) {
        Model.users().getUser("me", userSubscriber);
      } else {
        Model.users().getUser(userId, userSubscriber);
      }
    }
  }

  private void showErrorDialog() {
    if (getActivity() == null) {
      return;
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setMessage(R.string.toast_generic_error);
    builder.setPositiveButton(R.string.dialog_ok,
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            // userId still holds the "@" name here, because it is only replaced on success, so OK
            // retries the same lookup.
            getUserWithUserName(userId);
          }
        });
    builder.setNegativeButton(R.string.dialog_cancel,
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            // Cancel closes the whole hosting activity.
            getActivity().finish();
          }
        });
    builder.show();
  }


  private void bindViews(View view) {
    recyclerView = (RecyclerView) view.findViewById(R.id.grid);
    userNotFoundView = view.findViewById(R.id.user_not_found_view);
  }

  private void setupViews() {
    GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), THUMBNAIL_COLUMNS);
    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        // With 3 columns, position 0 spans 3 and positions 1 to 3 form the first thumbnail row.
        return (position == 0) ? THUMBNAIL_COLUMNS : 1; // Profile photo takes up all columns
      }
    });
    recyclerView.setLayoutManager(layoutManager);

    adapter = new ProfileFragmentListAdapter(this);
    recyclerView.setAdapter(adapter);
  }

  private void getRelationship(@NonNull final String userId) {
    // Only the first relationship counts, and only if its user id matches the requested one. Both
    // directions are copied into user before the host is told; the button prefers a
    // "pendingApproval" from-value over the to-value, so from "pendingApproval" and to
    // "notFollowing" shows "pendingApproval".
    Model.users().relationships(userId, new CallbackSubscriber<List<Relationship>>() {
      @Override
      public void onUpdate(Uri uri, List<Relationship> relationships) {
        final Activity activity = getActivity();
        if (activity != null && !CollectionUtils.isEmpty(relationships)) {
          final Relationship relationship = relationships.get(0);
          if(relationship != null && userId.equals(relationship.getUserId())) {
            user.setRelationshipFrom(relationship.getFrom());
            user.setRelationshipTo(relationship.getTo());
            listener.onGetUser(user);
            activity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                String relationString = relationship.getTo();
                if ("pendingApproval".equals(relationship.getFrom())) {
                  relationString = relationship.getFrom();
                }
                adapter.setFollowingStatus(relationString);
              }
            });
          }
        }
      }
    });
  }

  private void getPublicYubls(String userId) {
    // Asks for the "public" yubls; results arrive through channelSubscriber.
    Model.conversations().getUserYubls("public", userId, channelSubscriber);
  }

  private void showPublicYubls(final List<ConversationObject> yubls) {
    Activity activity = getActivity();
    if (activity != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          adapter.setYubls(yubls);
        }
      });
    }
  }

  private void updateBlockedUI() {
    // Builds a placeholder user with the blocked title, an empty username, the blocked notice as
    // biography and the "blocked" property set, and makes it the field so later clicks act on it.
    Activity activity = getActivity();
    if (activity != null) {
      final User user = new User(userId);
      user.setFirstName(getString(R.string.blocked_user_title));
      user.setUsername("");
      user.setBiography(getString(R.string.profile_blocked));
      PropertyUtils.setOrUpdate(user.getProperties(), "blocked", true);
      this.user = user;
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          adapter.setUser(user);
        }
      });
      listener.onGetUser(user);
    }
  }


  /**
   * Handles a Facebook session that opens after initialization, continuing to the profile picture
   * once it is open.
   */
  private Session.StatusCallback statusCallback = new Session.StatusCallback() {
    @Override
    public void call(Session session, SessionState sessionState, Exception e) {
      if (session.isOpened()) {
        getFacebookProfilePicFromGraph(session.getAccessToken());
      }
    }
  };

  private PopupMenu.OnMenuItemClickListener imageMenuItemClick = new PopupMenu.OnMenuItemClickListener() {
    // "Remove" stores an empty image and pushes the profile at once; camera and library go through
    // permission checks; unknown items return false so the menu reports them unhandled.
    @Override
    public boolean onMenuItemClick(MenuItem item) {
      boolean handled = true;
      switch (item.getItemId()) {
        case R.id.image_remove:
          user.setProfileImage("");
          Model.account().updateProfile(user, null);
          break;
        case R.id.image_camera:
          checkCameraPermission();
          break;
        case R.id.image_library:
          checkGalleryPermission();
          break;
        case R.id.image_facebook:
          getFacebookProfilePic();
          break;
        default:
          handled = false;
          break;
      }
      return handled;
    }
  };

  private void getFacebookProfilePic() {
    // An already open session proceeds at once; otherwise statusCallback continues when the
    // session opens.
    Session session = FacebookUtils.initializeActiveSession(getActivity(), statusCallback);
    if (session != null && session.isOpened()) {
      getFacebookProfilePicFromGraph(session.getAccessToken());
    }
  }

  private void getFacebookProfilePicFromGraph(String token) {
    Activity activity = getActivity();
    if (activity != null) {
      String profileUri = FacebookUtils.getProfileUri(token);
      // The crop activity gets the picture URI plus source labels "facebook" and "profile
      // settings".
      Intent intent = IntentUtils.newSignUpPhotoCropIntent(activity, profileUri,
          "facebook", "profile settings");
      startActivity(intent);
    }
  }

  private void checkCameraPermission() {
    // Opens the camera directly when permission is held; otherwise asks with the camera rationale
    // and resumes through onPermissionGranted.
    if (PermissionsChecker.hasPermissions(getActivity(), REQUIRED_PERMISSION_CAMERA))
      startCameraFragment();
    else
      permissionsRequester.requestPermissions(PERMISSION_REQUEST_CAMERA, R.string.permission_rationale_camera, this, REQUIRED_PERMISSION_CAMERA);
  }

  private void startCameraFragment() {
    // Adds the photo fragment over fragment_container on the back stack, so Back removes it and
    // returns here.
    FragmentManager fragmentManager = getFragmentManager();
    fragmentManager.beginTransaction()
        .add(R.id.fragment_container, new ProfilePhotoFragment())
        .addToBackStack(null)
        .commit();
  }

  private void checkGalleryPermission() {
    if (PermissionsChecker.hasPermissions(getActivity(), REQUIRED_PERMISSION_GALLERY)) {
      startGalleryActivity();
    } else {
      permissionsRequester.requestPermissions(PERMISSION_REQUEST_GALLERY, R.string.permission_rationale_storage, this,  REQUIRED_PERMISSION_GALLERY);
    }
  }

  private void startGalleryActivity() {
    // The result returns to onActivityResult under REQUEST_IMAGE.
    Intent galleryIntent = IntentUtils.newGalleryIntent(IMAGE_MIME_TYPE);
    startActivityForResult(galleryIntent, REQUEST_IMAGE);
  }

  private void showUserNotFoundView() {
    Activity activity = getActivity();
    if (activity != null) {
      // INVISIBLE keeps the grid's space while the not-found view shows.
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          recyclerView.setVisibility(View.INVISIBLE);
          userNotFoundView.setVisibility(View.VISIBLE);
        }
      });
    }
  }


  /**
   * Runs inside userSubscriber's runOnUiThread block, so it touches views directly.
   */
  private void showUserProfileView() {
    Activity activity = getActivity();
    if (activity != null) {
      userNotFoundView.setVisibility(View.GONE);
      recyclerView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Uses only relationshipTo, unlike getRelationship, which prefers a pending from-value.
   */
  private void updateUserToCurrentStatus(final User user) {
    Activity activity = getActivity();
    if (activity != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          adapter.setFollowingStatus(user.getRelationshipTo());
          listener.onGetUser(user);
        }
      });
    }
  }

  private void handleSelectedImage(Uri selectedMediaUri) {
    // The picked URI is resolved to a file, and only an existing file goes on to the crop
    // activity; otherwise the pick is silently dropped.
    Context context = getActivity();
    if (context != null) {
      File selectedFile = MediaFileSelectionHelper.lookupSelectedFile(context, selectedMediaUri);
      if (selectedFile != null && selectedFile.exists()) {
        Intent intent = IntentUtils.newSignUpPhotoCropIntent(context, selectedFile.getAbsolutePath(),
            "gallery", "profile settings");
        startActivity(intent);
      }
    }
  }

  /**
   * Callbacks the hosting activity must implement; onGetUser fires whenever the loaded user or its
   * follow state changes.
   */
  public interface ProfileFragmentListener {
    void onGetUser(User user);
    void onStartEditBio();
    void onStopEditBio(String biography);
    void onViewFollowingClick(String followStatus);
    void onThumbnailClick(ConversationObject yubl);
    void onUserBlocked();
  }

}
