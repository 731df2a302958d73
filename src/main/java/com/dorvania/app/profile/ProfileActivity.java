/*
 * Shows one user's profile by hosting a ProfileFragment, which loads the user and reports back
 * through listener callbacks, and drives the toolbar titles, an options popup and a floating
 * button for messaging the user. onCreate takes the user id from the intent extra or from the
 * deep-link path and adds the fragment once; onGetUser then stores the user and isMe, which the
 * popup, the button and the block, report and conversation actions read. Bio editing is tracked in
 * editingBio so that the Up button cancels the edit instead of leaving. Block, report, unblock and
 * conversation requests go through Model with subscriber callbacks that show dialogs, close the
 * screen or open a conversation.
 */
package com.dorvania.app.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.facebook.Session;
import com.dorvania.app.BaseActivity;
import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.analytics.AnalyticsLegacyAccess;
import com.dorvania.app.common.DeepLinkUtils;
import com.dorvania.app.feature.post.PostActivity;
import com.dorvania.app.toolbox.ComposerUtils;
import com.dorvania.app.toolbox.DialogManager;
import com.dorvania.app.toolbox.IntentUtils;
import com.dorvania.app.toolbox.ToastManager;
import com.dorvania.model.BaseSubscriber;
import com.dorvania.model.CallbackSubscriber;
import com.dorvania.model.Conversation;
import com.dorvania.model.ConversationObject;
import com.dorvania.model.Crowd;
import com.dorvania.model.Model;
import com.dorvania.model.Stream;
import com.dorvania.model.Subscriber;
import com.dorvania.model.SuccessResult;
import com.dorvania.model.User;
import com.dorvania.model.internal.notifications.BackgroundType;
import com.dorvania.model.toolbox.DataUtils;
import com.dorvania.model.toolbox.NetworkUtils;
import com.dorvania.yubl.R;

import java.util.ArrayList;
import java.util.List;

public class ProfileActivity extends BaseActivity implements ProfileFragment.ProfileFragmentListener, ProfilePhotoFragment.ProfilePhotoFragmentListener {

    /**
     * Key for the id of the profile to show; createIntent sets it, and onCreate falls back to the
     * data URI only when it is absent.
     */
    public static final String EXTRA_USER_ID = "user_id";

    /**
     * Tag used to find the fragment again after the activity is recreated, so that a restored
     * activity reuses the fragment the FragmentManager restored instead of adding a second one.
     */
    private static final String PROFILE_FRAGMENT_TAG = "profile_fragment";

    private final Analytics analytics = AnalyticsLegacyAccess.getAnalytics();

    private ProfileFragment profileFragment;
    /**
     * Null until onGetUser delivers a non-null user; the options popup and the follow and
     * thumbnail handlers check for null, and the block, report and messaging paths are reachable
     * only after those checks or after updateFab has run.
     */
    private User user;

    /**
     * True from onStartEditBio until editBioStopped; while set, Up cancels the edit instead of
     * navigating.
     */
    private boolean editingBio;
    /**
     * Set through onUserBlocked and cleared when an unblock succeeds; it picks which menu the
     * popup inflates for other users.
     */
    private boolean userBlocked;

    private ActionBar actionBar;

    private TextView toolbarTitleMain;
    private TextView toolbarTitle;
    private TextView toolbarSubtitle;
    private ViewGroup layToolbarTitles;
    private View menuIcon;
    /**
     * Whether the shown user is the signed-in account, computed in onGetUser; it selects the
     * own-profile menu and keeps the message button hidden.
     */
    private boolean isMe;


    /**
     * A block reports success through onDelete, which closes the profile; on failure the default
     * handling runs first and then an error dialog is shown.
     */
    private Subscriber<SuccessResult> blockUserSubscriber = new CallbackSubscriber<SuccessResult>() {
        @Override
        public void onDelete(Uri subscriptionUri) {
            finish();
        }

        @Override
        public void onError(Uri subscriptionUri, Throwable exception) {
            super.onError(subscriptionUri, exception);
            showErrorDialog(getResources().getString(R.string.profile_options_blocked_error));
        }
    };

    /**
     * The success flag in the result picks between the confirmation and the error dialog, and a
     * failed request also shows the error dialog.
     */
    private Subscriber<SuccessResult> reportUserSubscriber = new CallbackSubscriber<SuccessResult>() {
        @Override
        public void onUpdate(Uri subscriptionUri, SuccessResult data) {
            if (data.isSuccess()) {
                showUserReportedDialog();
            } else {
                showErrorDialog(getResources().getString(R.string.profile_options_reported_error));
            }
        }

        @Override
        public void onError(Uri subscriptionUri, Throwable exception) {
            super.onError(subscriptionUri, exception);
            showErrorDialog(getResources().getString(R.string.profile_options_reported_error));
        }
    };

    /**
     * Sends each popup entry to a fragment edit or a confirmation dialog; unknown ids return false
     * so the click is not treated as consumed.
     */
    private PopupMenu.OnMenuItemClickListener userOptionsItemClick = new PopupMenu.OnMenuItemClickListener() {
        public boolean onMenuItemClick(MenuItem item) {
            boolean result = true;
            switch (item.getItemId()) {
                case R.id.user_options_edit_bio:
                    profileFragment.editBio();
                    break;
                case R.id.user_options_change_profile_image:
                    profileFragment.editProfileImage();
                    break;
                case R.id.user_options_block:
                    showBlockUserDialog();
                    break;
                case R.id.user_options_report:
                    showReportUserDialog();
                    break;
                case R.id.user_options_unblock:
                    showUnblockUserDialog(user);
                    break;
                default:
                    result = false;
            }
            return result;
        }
    };

    /**
     * For example, createIntent(ctx, "42") yields an intent for this activity carrying "42" under
     * EXTRA_USER_ID.
     */
    @NonNull
    public static Intent createIntent(@NonNull Context context, @NonNull String userId) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        setupToolbar();

        // An explicit extra wins; the data URI is parsed only when the extra is missing, and
        // userId may still end up null.
        String userId = getIntent().getStringExtra(EXTRA_USER_ID);
        if (userId == null) {
            // If from deep link
            userId = parseUserIdFromUri();
        }

        // The launching intent is set as an OK result up front, so the caller receives RESULT_OK
        // however the screen is left.
        setResult(RESULT_OK, getIntent());

        // The fragment is added only on first creation; after a restore it is looked up by tag,
        // because the FragmentManager has already recreated it.
        if (savedInstanceState == null) {
            profileFragment = ProfileFragment.newInstance(userId);
            getFragmentManager().beginTransaction().add(R.id.fragment_container, profileFragment, PROFILE_FRAGMENT_TAG).commit();
        } else {
            profileFragment = (ProfileFragment) getFragmentManager().findFragmentByTag(PROFILE_FRAGMENT_TAG);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        analytics.profileScreenOpened();
    }

    @Override
    public void onPause() {
        super.onPause();
        analytics.profileScreenClosed();
    }

    @Override
    public void onBackPressed() {
        // Back first pops a fragment pushed onto the back stack and shows the options icon again;
        // only with an empty stack does the activity handle it normally.
        if (this.getFragmentManager().getBackStackEntryCount() > 0) {
            removePublicFragment();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up is handled in priority order: cancel an open bio edit and reset the fragment's edit
        // views, else pop a pushed fragment, else finish; it is always reported as handled.
        if (item.getItemId() == android.R.id.home) {
            if (editingBio) {
                editBioStopped();
                if (profileFragment != null) {
                    profileFragment.resetEditingViews();
                }
            } else if (this.getFragmentManager().getBackStackEntryCount() > 0) {
                removePublicFragment();
            } else {
                finish();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Drops the first character of the path, so a path "/abc123" gives "abc123"; with no data or
     * an empty path it returns null.
     */
    private String parseUserIdFromUri() {
        String userId = null;
        Uri data = getIntent().getData();
        if ((data != null) && !TextUtils.isEmpty(data.getPath())) {
            userId = data.getPath().substring(1);
        }
        return userId;
    }

    /**
     * Pops synchronously, then makes the options icon visible; both Back and Up go through here.
     */
    private void removePublicFragment() {
        this.getFragmentManager().popBackStackImmediate();
        menuIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Caches the title views used by setToolbarTitles and wires the options icon to the popup; the
     * built-in title is turned off so that the custom title views are what show.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        layToolbarTitles = (ViewGroup) findViewById(R.id.lay_toolbar_titles);
        toolbarTitleMain = (TextView) findViewById(R.id.toolbar_title_main);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarSubtitle = (TextView) findViewById(R.id.toolbar_subtitle);
        menuIcon = findViewById(R.id.options_icon);
        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserOptions(v);
            }
        });

        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
        }
    }

    /**
     * A null subtitle shows only the single main title, as while editing the bio; otherwise the
     * two-line layout with title and subtitle is shown.
     */
    private void setToolbarTitles(String title, String subTitle) {
        if (subTitle == null) {
            layToolbarTitles.setVisibility(View.GONE);
            toolbarTitleMain.setVisibility(View.VISIBLE);
            toolbarTitleMain.setText(title);
        } else {
            layToolbarTitles.setVisibility(View.VISIBLE);
            toolbarTitleMain.setVisibility(View.GONE);
            toolbarTitle.setText(title);
            toolbarSubtitle.setText(subTitle);
        }
    }

    /**
     * Null users are ignored, leaving any earlier user in place; the user is stored before the
     * title and the button are updated because both read the field, and the work runs on the UI
     * thread since it touches views.
     */
    public void onGetUser(final User user) {
        if (user != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProfileActivity.this.user = user;
                    setUsernameToolbarTitle();
                    isMe = Model.account().isCurrentUser(user.getId());
                    updateFab();
                }
            });
        }
    }

    /**
     * Reads the user field when the runnable runs; the full name becomes the title and the
     * username the subtitle.
     */
    private void setUsernameToolbarTitle() {
        if (user != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setToolbarTitles(DataUtils.getUserFullName(user),  user.getUsername());
                }
            });
        }
    }

    /**
     * The cross icon and edit heading mark edit mode; setting editingBio makes the next Up cancel
     * the edit.
     */
    public void onStartEditBio() {
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_ge_cross_accent);
        }
        setToolbarTitles(getString(R.string.profile_edit_bio_title), null);
        editingBio = true;
    }

    @Override
    public void onStopEditBio(String changedBio) {
        editBioStopped();
    }

    /**
     * Shared by the fragment's stop callback and the Up-cancel path: restores the username titles,
     * clears edit mode and puts back the arrow icon.
     */
    private void editBioStopped() {
        setUsernameToolbarTitle();
        editingBio = false;
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        }
    }

    /**
     * The button is shown only for another user whose profile is public or who is followed, and
     * whose type is neither celebrity nor brand; otherwise it is hidden. For example, a private
     * user with relationship "following" and no type gets a visible button, while a public brand
     * account does not.
     */
    private void updateFab() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the composer is disabled offline and there is no network, a toast is shown
                // and no conversation lookup starts.
                if (ComposerUtils.isOfflineDisabled() && !NetworkUtils.isOnline(ProfileActivity.this)) {
                    ToastManager.raiseToast(R.string.composer_no_network);
                    return;
                }
                getConversations();
            }
        };
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // Assumes user is set, which holds because updateFab is only called from onGetUser after
        // storing a non-null user.
        if (!isMe && (!user.isPrivate() || "following".equals(user.getRelationshipTo()))) {
            String userTypeName = (user.getType() == null) ? null : user.getType().getName();

            // Celebrities and brands can't be messaged
            if (!"celebrity".equals(userTypeName) && !"brand".equals(userTypeName)) {
                fab.setVisibility(View.VISIBLE);
                fab.setOnClickListener(onClickListener);
                return;
            }
        }
        fab.setVisibility(View.GONE);
    }

    @Override
    public void onViewFollowingClick(String relationship) {
        if (user != null) {
            // Uses the relationship passed in by the fragment; the lists open for the own profile,
            // a public profile or a followed one, otherwise a dialog is shown.
            if (isMe || !user.isPrivate() || "following".equals(relationship)) {
                Intent intent = IntentUtils.newFollowersFollowingIntent(this, user);
                startActivity(intent);
            } else {
                showPrivateFollowDialog();
            }
        }
    }

    private void showPrivateFollowDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.profile_private_followers_dialog)
                .setPositiveButton(R.string.dialog_ok, null)
                .create().show();
    }

    @Override
    public void onThumbnailClick(ConversationObject yubl) {
        // Ignored until the user has loaded or while finishing; the post opens through a "public"
        // deep-link URI.
        if (user != null && !isFinishing()) {
            Intent intent = new Intent(this, PostActivity.class);
            intent.setData(DeepLinkUtils.createPostActivityUri("public", yubl.getId()));
            // Show who starred the yubl unless the viewed user created it
            intent.putExtra("com.dorvania.app.feature.post.PostActivity.INTENT_EXTRA_SHOW_STARRED_BY", !user.getId().equals(yubl.getCreatorId()));
            startActivity(intent);
        }
    }

    @Override
    public void onUserBlocked() {
        userBlocked = true;
    }

    /**
     * Does nothing until a user is loaded; the own profile gets its own menu, and other users get
     * the blocked or normal variant depending on userBlocked.
     */
    private void showUserOptions(View anchor) {
        if (user != null) {
            PopupMenu userOptionsPopupMenu = new PopupMenu(this, anchor);
            if (isMe) {
                userOptionsPopupMenu.inflate(R.menu.user_options_mine);
            } else {
                userOptionsPopupMenu.inflate(userBlocked ? R.menu.user_options_others_blocked : R.menu.user_options_others);
            }
            userOptionsPopupMenu.setOnMenuItemClickListener(userOptionsItemClick);
            userOptionsPopupMenu.show();
        }
    }

    /**
     * Confirming runs blockUser; cancelling only closes the dialog.
     */
    private void showBlockUserDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.profile_options_block_title)
                .setMessage(R.string.profile_options_block_body)
                .setPositiveButton(R.string.profile_options_block_block, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        blockUser();
                    }
                })
                .setNegativeButton(R.string.profile_options_block_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .create().show();
    }


    /**
     * The parameter shadows the field; the dialog unblocks the user passed in.
     */
    private void showUnblockUserDialog(final User user) {
        new AlertDialog.Builder(ProfileActivity.this)
                .setTitle(R.string.opt_blocked_users_unblock_user_title_no_name)
                .setMessage(R.string.opt_blocked_users_unblock_user_msg_no_name)
                .setPositiveButton(R.string.opt_blocked_users_unblock, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        unblockUser(user);
                    }
                })
                .setNegativeButton(R.string.opt_blocked_users_cancel, null)
                .show();
    }

    /**
     * The request runs asynchronously and the analytics event is logged straight away, before its
     * result; blockUserSubscriber handles the outcome.
     */
    private void blockUser() {
        Model.users().block(user.getId(), blockUserSubscriber);
        analytics.userBlocked(user.getUsername());
    }

    /**
     * The subscriber unregisters itself in both callbacks so it is not called again; success
     * clears userBlocked and closes the screen whatever the result data says, while an error only
     * unregisters, with no message shown.
     */
    private void unblockUser(User blockedUser) {
        Model.users().unblock(blockedUser.getId(), new BaseSubscriber<SuccessResult>() {
            @Override
            public void onUpdate(Uri subscriptionUri, SuccessResult data) {
                userBlocked = false;
                Model.unsubscribe(this);
                ProfileActivity.this.finish();
            }

            @Override
            public void onError(Uri subscriptionUri, Throwable exception) {
                Model.unsubscribe(this);
            }
        });
    }

    private void showReportUserDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.profile_options_report_title)
                .setMessage(R.string.profile_options_report_body)
                .setPositiveButton(R.string.dialog_report_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        reportUser();
                    }
                })
                .setNegativeButton(R.string.dialog_report_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .create().show();
    }

    /**
     * Like blockUser, the analytics event is logged at once and the outcome is left to
     * reportUserSubscriber.
     */
    private void reportUser() {
        Model.users().reportUser(user.getId(), reportUserSubscriber);
        analytics.userReported(user.getUsername());
    }

    @Override
    public void onCameraStart() {
        // The action bar is hidden while the camera is active and shown again by onCameraStop.
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    public void onCameraStop() {
        if (actionBar != null) {
            actionBar.show();
        }
    }

    @Override
    public void onPhotoCropped(String cropFilename) {
        // A finished crop pops back to the profile.
        getFragmentManager().popBackStack();
    }

    @Override
    public void onPhotoFailed() {
        // The toast is raised before the pop so the failure is reported as the screen returns to
        // the profile.
        ToastManager.raiseToast(R.string.profile_image_error);
        getFragmentManager().popBackStack();
    }

    @Override
    public void onCameraError() {
        notifications().show(BackgroundType.ERROR, R.string.notification_camera_error);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the default handling, every result is also passed to the active Session, if there
        // is one.
        super.onActivityResult(requestCode, resultCode, data);

        Session session = Session.getActiveSession();
        if (session != null) {
            session.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * Starts the message flow: the conversation stream is fetched and streamSubscriber decides
     * whether to reuse or create a conversation.
     */
    private void getConversations() {
        Model.conversations().getStream(streamSubscriber);
    }

    /**
     * If the stream can't be fetched, the flow falls back to creating a new conversation after the
     * default error handling.
     */
    private Subscriber<Stream> streamSubscriber = new CallbackSubscriber<Stream>() {
        @Override
        public void onUpdate(Uri subscriptionUri, Stream conversationStream) {
            checkConversations(conversationStream);
        }

        @Override
        public void onError(Uri subscriptionUri, Throwable exception) {
            super.onError(subscriptionUri, exception);
            startNewConversation();
        }
    };

    /**
     * Opens the first two-member conversation that includes the viewed user, otherwise creates
     * one; a null or empty stream goes straight to creation. For example, a conversation whose
     * crowd is [me, X] matches when X has the viewed id, while a three-member crowd containing X
     * is skipped.
     */
    private void checkConversations(Stream conversations) {
        if ((conversations == null) || conversations.size() == 0) {
            startNewConversation();
            return;
        }

        String userId = user.getId();
        for (Conversation conversation : conversations) {
            Crowd memberCrowd = conversation.getCrowd();
            if ((memberCrowd != null) && (memberCrowd.size() == 2)) {
                User user1 = memberCrowd.get(0);
                User user2 = memberCrowd.get(1);
                if (user1.getId().equals(userId) || user2.getId().equals(userId)) {
                    String conversationId = conversation.getId();
                    startConversation(conversationId);
                    return;
                }
            }
        }

        startNewConversation();
    }

    private void startNewConversation() {
        // The list holds only the viewed user's id.
        List<String> userIds = new ArrayList<>(1);
        userIds.add(user.getId());

        // The new conversation opens as soon as it is created; errors fall to the default
        // CallbackSubscriber handling.
        Model.conversations().createConversation(userIds, new CallbackSubscriber<Conversation>() {
            @Override
            public void onUpdate(Uri subscriptionUri, Conversation data) {
                String conversationId = data.getId();
                startConversation(conversationId);
            }
        });
    }

    private void startConversation(String conversationId) {
        Intent intent = IntentUtils.newConversationIntent(this, conversationId);
        startActivity(intent);
    }

    /**
     * Static, so it reaches the dialog only through DialogManager and holds no reference to this
     * activity.
     */
    private static void showUserReportedDialog() {
        DialogManager.showDialog(R.string.profile_options_reported_title, R.string.profile_options_reported_body);
    }

    /**
     * Passes the error text as the first argument and null as the second.
     */
    private static void showErrorDialog(String reason) {
        DialogManager.showDialog(reason, null);
    }
}
