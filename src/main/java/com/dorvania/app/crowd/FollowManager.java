/*
 * Turns follow actions on a User into requests through Model.users() and reports results to one
 * FollowManagerCallback. Each request gets its own CallbackSubscriber. On success, approve and
 * reject set the user's relationship-from value, while follow, unfollow and cancel set
 * relationship-to. The subscriber then calls onUserUpdated, or onFollowRejected after a rejection.
 * On failure, every subscriber calls the base onError before callback.onError. Static and dialog
 * helpers map a relationship string to a button drawable and put a confirmation step before an
 * action.
 */
package com.dorvania.app.crowd;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dorvania.app.analytics.Analytics;
import com.dorvania.model.CallbackSubscriber;
import com.dorvania.model.FollowResult;
import com.dorvania.model.Model;
import com.dorvania.model.SuccessResult;
import com.dorvania.model.User;
import com.dorvania.yubl.R;

public class FollowManager {

    /**
     * Supplied at construction and shared by every request made by this instance.
     */
    private FollowManagerCallback callback;
    private final Analytics analytics;

    public interface FollowManagerCallback {
        void onUserUpdated(User user);
        void onFollowRejected(User user);
        void onError();
    }

    public FollowManager(@NonNull FollowManagerCallback callback, @NonNull Analytics analytics) {
        this.callback = callback;
        this.analytics = analytics;
    }

    @DrawableRes
    public static int getFollowingImageId(String relationship) {
        // Empty, null or unrecognised relationship strings return 0, so callers must handle a zero
        // resource ID.
        int followButtonImageId = 0;
        if (!TextUtils.isEmpty(relationship)) {
            switch (relationship) {
                case "following":
                    followButtonImageId = R.drawable.ic_pr_fofo_already_following;
                    break;
                case "notFollowing":
                    followButtonImageId = R.drawable.ic_pr_fofo_add_friend;
                    break;
                case "pendingRequest":
                    followButtonImageId = R.drawable.ic_pr_fofo_requested_friend;
                    break;
                case "pendingApproval":
                    followButtonImageId = R.drawable.ic_pr_fofo_deny;
                    break;
            }
        }
        return followButtonImageId;
    }

    /**
     * Chooses the request that leaves the current state. Example: "following" unfollows,
     * "notFollowing" follows and "pendingApproval" rejects. Any other string does nothing and
     * never calls the callback.
     */
    public void updateFollowStatus(User user, String relationship) {
        if ("pendingApproval".equals(relationship)) {
            rejectFollow(user);
        } else if ("pendingRequest".equals(relationship)) {
            cancelFollow(user);
        } else if ("following".equals(relationship)) {
            unfollowUser(user);
        } else if ("notFollowing".equals(relationship)) {
            followUser(user);
        }
    }

    /**
     * Approval updates relationship-from to "following" before reporting, so the row changes
     * without a new relationships request.
     */
    public void acceptFollow(final User user) {
        final CallbackSubscriber<SuccessResult> subscriber = new CallbackSubscriber<SuccessResult>() {
            @Override
            public void onUpdate(Uri uri, SuccessResult successResult) {
                user.setRelationshipFrom("following");
                callback.onUserUpdated(user);
            }

            @Override
            public void onError(Uri uri, Throwable error) {
                super.onError(uri, error);
                callback.onError();
            }
        };
        Model.users().approveFollow(user.getId(), subscriber);
    }


    /**
     * Allow pending follow requests to be accepted/denied
     */
    public void showPendingConfirmDialog(final User user, @NonNull Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.pending_dialog_message)
                .setNegativeButton(R.string.pending_dialog_reject, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rejectFollow(user);
                    }
                })
                .setPositiveButton(R.string.pending_dialog_accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        acceptFollow(user);
                    }
                })
                .show();
    }


    /**
     * The negative button has no listener and only closes the dialog; unfollowCallback runs only
     * from the positive button.
     */
    public void showUnfollowConfirmDialog(@NonNull Context context, final Runnable unfollowCallback) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.unfollow_dialog_title)
                .setMessage(R.string.unfollow_dialog_message)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.unfollow_dialog_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        unfollowCallback.run();
                    }
                })
                .show();
    }

    private void followUser(final User user) {
        final CallbackSubscriber<FollowResult> subscriber = new CallbackSubscriber<FollowResult>() {
            @Override
            public void onUpdate(Uri uri, FollowResult followResult) {
                String newRelationship = null;
                // A result other than SUCCESS or PENDING leaves the relationship unchanged.
                switch (followResult.getFollow()) {
                    case SUCCESS:
                        newRelationship = "following";
                        break;
                    case PENDING:
                        newRelationship = "pendingRequest";
                        break;
                }
                if (newRelationship != null) {
                    user.setRelationshipTo(newRelationship);
                }
                // The update is reported even when the relationship was not changed, so the row is
                // redrawn in every successful case.
                callback.onUserUpdated(user);
            }

            @Override
            public void onError(Uri uri, Throwable error) {
                super.onError(uri, error);
                callback.onError();
            }
        };
        Model.users().follow(user.getId(), subscriber);
    }

    private void unfollowUser(final User user) {
        // The analytics event is sent before the request, whether or not the request succeeds.
        analytics.userUnfollowed(user.getUsername());
        final CallbackSubscriber<SuccessResult> subscriber = new CallbackSubscriber<SuccessResult>() {
            @Override
            public void onDelete(Uri uri) {
                user.setRelationshipTo("notFollowing");
                callback.onUserUpdated(user);
            }

            @Override
            public void onError(Uri uri, Throwable error) {
                super.onError(uri, error);
                callback.onError();
            }
        };
        Model.users().unfollow(user.getId(), subscriber);
    }

    private void rejectFollow(final User user) {
        final CallbackSubscriber<SuccessResult> subscriber = new CallbackSubscriber<SuccessResult>() {
            @Override
            public void onUpdate(Uri uri, SuccessResult successResult) {
                // A rejected request reports onFollowRejected instead of onUserUpdated, which the
                // list uses to remove the user.
                user.setRelationshipFrom("notFollowing");
                callback.onFollowRejected(user);
            }

            @Override
            public void onError(Uri uri, Throwable error) {
                super.onError(uri, error);
                callback.onError();
            }
        };
        Model.users().rejectFollow(user.getId(), subscriber);
    }

    private void cancelFollow(final User user) {
        final CallbackSubscriber<SuccessResult> subscriber = new CallbackSubscriber<SuccessResult>() {
            @Override
            public void onUpdate(Uri uri, SuccessResult successResult) {
                user.setRelationshipTo("notFollowing");
                callback.onUserUpdated(user);
            }

            @Override
            public void onError(Uri uri, Throwable error) {
                super.onError(uri, error);
                callback.onError();
            }
        };
        Model.users().cancelFollow(user.getId(), subscriber);
    }
}
