/*
 * Builds and submits the user-related server requests: a user profile, crowds (following,
 * followers, nearby, suggested, blocked), follow actions, relationship lookups, search and contact
 * upload. Most methods assemble a Request with a path under the users endpoint, a JSON decoder and
 * optional before/after hooks, then hand it to SharedModelConfig.submit, which binds the
 * subscriber and queues a network task. For a user lookup and the following crowd, the before hook
 * seeds the request with a value from the offline store and the after hook writes the fresh result
 * back. Report, block and unblock skip the builder and call the network source directly, with
 * callbacks that publish to the subscription manager.
 */
package com.dorvania.model.internal.model;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorvania.model.ContactUpload;
import com.dorvania.model.Crowd;
import com.dorvania.model.FollowResult;
import com.dorvania.model.Model;
import com.dorvania.model.Relationship;
import com.dorvania.model.Subscriber;
import com.dorvania.model.SuccessResult;
import com.dorvania.model.User;
import com.dorvania.model.internal.InternalUriBuilder;
import com.dorvania.model.internal.InternalUtils;
import com.dorvania.model.internal.Request;
import com.dorvania.model.internal.RequestRunnable;
import com.dorvania.model.internal.adapter.decoder.CrowdJsonDecoder;
import com.dorvania.model.internal.adapter.decoder.FollowResultJsonDecoder;
import com.dorvania.model.internal.adapter.decoder.GenericJsonDecoder;
import com.dorvania.model.internal.adapter.decoder.RelationshipDecoder;
import com.dorvania.model.internal.adapter.decoder.SuccessResultJsonDecoder;
import com.dorvania.model.internal.adapter.decoder.UserJsonDecoder;
import com.dorvania.model.internal.adapter.encoder.ContactsUploadJsonEncoder;
import com.dorvania.model.internal.network.request.ApproveRejectFollowRequest;
import com.dorvania.model.internal.network.request.UserIdRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public class UserModel {
    private static final String ENDPOINT_DISCOVER_NEARBY = "/users/discover/nearby";
    private static final String ENDPOINT_DISCOVER_SUGGESTED = "/users/discover/suggested";
    private static final String ENDPOINT_USERS = "users";

    private static final String ACTION_REPORT = "report";

    private static final String PATH_FOLLOWING = "following";
    private static final String PATH_FOLLOWERS = "followers";
    private static final String PATH_RELATIONSHIP = "relationship";
    private static final String PATH_SEARCH = "search";
    private static final String PATH_BLOCKING = "blocking";

    private static final String FOLLOW_ACTION_CANCEL = "cancel";
    private static final String FOLLOW_ACTION_APPROVE = "approve";
    private static final String FOLLOW_ACTION_REJECT = "reject";

    private static final String PATH_UPLOAD_CONTACTS = "upload/contacts";

    /**
     * Key into getCrowd's properties map for the following and followers crowds.
     */
    private static final String PARAM_USER_ID = "user_id";

    private SharedModelConfig config;

    public UserModel(SharedModelConfig config) {
        this.config = config;
    }

    /**
     * The subscription URI is built from the id as given, so a request for "me" is published on
     * the "me" user URI. The before hook maps "me" to the stored id and puts any cached user in as
     * the result; the after hook saves the returned user to the offline store.
     */
    public void getUser(@NonNull final String userId, @Nullable Subscriber<User> subscriber) {
        Uri uri = InternalUriBuilder.fromUser(userId);
        Request<User> request = new Request.Builder<User>()
                .get(ENDPOINT_USERS)
                .path(userId)
                .decoder(new UserJsonDecoder())
                .before(new RequestRunnable<User>() {
                    @Override
                    public void run(Request<User> request) {
                        // Falls back to "me" when no user id is stored yet.
                        String id = fixUserId(userId);
                        User cachedUser = config.dal().getUser(id);
                        if (cachedUser != null) {
                            request.setResult(cachedUser);
                        }
                    }
                })
                .after(new RequestRunnable<User>() {
                    @Override
                    public void run(Request<User> request) {
                        User user = request.getResult();
                        if (user != null) {
                            // Handle "me"
                            if (user.getId().equals("me")) {
                                // Rewriting before putUser stores the user under the real id, the
                                // same key fixUserId gives the before hook on later lookups.
                                user.setId(Model.account().getCurrentUserId());
                            }
                            config.dal().putUser(user);
                        }
                    }
                })
                .build();
        config.submit(request, uri, subscriber);
    }

    /**
     * Example: "me" with stored id "u42" gives "u42"; "me" with nothing stored stays "me"; any
     * other id is returned unchanged.
     */
    @NonNull
    private String fixUserId(@NonNull String userId) {
        String id = userId;
        if ("me".equals(userId)) {
            // use real user id if available
            id = config.getUserId();
            if (id == null) {
                id = "me";
            }
        }
        return id;
    }

    /**
     * Subscribes the caller on a per-user report action URI; the network source's callback then
     * publishes the outcome to that URI through the subscription manager.
     */
    public void reportUser(String userId, Subscriber<SuccessResult> subscriber) {
        Uri uri = InternalUriBuilder.fromUserWithAction(userId, ACTION_REPORT);
        config.subscriptions().subscribe(uri, subscriber);
        config.network().reportUser(userId, new GetData<>(uri, config.subscriptions()));
    }

    /**
     * Block and unblock use separate action URIs, so their outcomes for the same user reach
     * separate subscribers.
     */
    public void block(String userId, Subscriber<SuccessResult> subscriber) {
        Uri uri = InternalUriBuilder.fromUserWithAction(userId, "block");
        config.subscriptions().subscribe(uri, subscriber);
        config.network().blockUser(userId, new DeleteData<>(uri, config.subscriptions()));
    }

    public void unblock(String userId, Subscriber<SuccessResult> subscriber) {
        Uri uri = InternalUriBuilder.fromUserWithAction(userId, "unblock");
        config.subscriptions().subscribe(uri, subscriber);
        config.network().unblockUser(userId, new GetData<>(uri, config.subscriptions()));
    }

    public void getCrowd(@NonNull final String crowdId, Map<String, String> properties, Subscriber<Crowd> subscriber) {
        Uri uri = InternalUriBuilder.fromCrowd(crowdId);
        Request.Builder<Crowd> crowdBuilder = new Request.Builder<Crowd>()
                .get(getCrowdEndpoint(crowdId))
                .decoder(new CrowdJsonDecoder())
                .before(new RequestRunnable<Crowd>() {
                    @Override
                    public void run(Request<Crowd> request) {
                        if ("@following".equals(crowdId)) {
                            Crowd cachedCrowd = config.dal().getCrowdFollowing();
                            if (cachedCrowd != null) {
                                request.setResult(cachedCrowd);
                            }
                        }
                    }
                })
                .after(new RequestRunnable<Crowd>() {
                    @Override
                    public void run(Request<Crowd> request) {
                        if ("@following".equals(crowdId)) {
                            Crowd crowd = request.getResult();
                            if (crowd != null) {
                                config.dal().putCrowd(crowd);
                            }
                        }
                    }
                });
        if ("@following".equals(crowdId)) {
            String userId = properties.get(PARAM_USER_ID);
            crowdBuilder.path(userId).path(PATH_FOLLOWING);
        }
        else if ("@followers".equals(crowdId)) {
            String userId = properties.get(PARAM_USER_ID);
            crowdBuilder.path(userId).path(PATH_FOLLOWERS);
        }
        else if ("@nearby".equals(crowdId)) {
            String lat = properties.get("lat");
            String lng = properties.get("lon");
            crowdBuilder.query("lat", lat);
            crowdBuilder.query("lon", lng);
        }
        else if ("@blocked".equals(crowdId)) {
            crowdBuilder.path("me");
            crowdBuilder.path(PATH_BLOCKING);
        }
        Request<Crowd> request = crowdBuilder.build();
        config.submit(request, uri, subscriber);
    }

    private @NonNull String getCrowdEndpoint(@NonNull String id) {
        if ("@nearby".equals(id)) {
            return ENDPOINT_DISCOVER_NEARBY;
        } else if ("@suggested".equals(id)) {
            return ENDPOINT_DISCOVER_SUGGESTED;
        } else return ENDPOINT_USERS;
    }

    /**
     * Registers for updates on the user URI without sending any request, and returns that URI to
     * the caller.
     */
    public Uri subscribeToUser(String userId, Subscriber<User> subscriber) {
        Uri uri = InternalUriBuilder.fromUser(userId);
        config.subscriptions().subscribe(uri, subscriber);
        return uri;
    }

    /**
     * POSTs the target id in the body to the current user's following list; nothing is cached.
     */
    public void follow(@NonNull String userId, @Nullable Subscriber<FollowResult> subscriber) {
        Request<FollowResult> request = new Request.Builder<FollowResult>()
            .post(ENDPOINT_USERS)
            .path("me")
            .path(PATH_FOLLOWING)
            .body(new UserIdRequest(userId), UserIdRequest.class)
            .decoder(new FollowResultJsonDecoder())
            .build();
        config.submit(request, subscriber);
    }

    /**
     * After the request, deleteYublsForUser removes that user's entries from the offline store.
     */
    public void unfollow(@NonNull final String userId, @Nullable Subscriber<SuccessResult> subscriber) {
        Request<SuccessResult> request = new Request.Builder<SuccessResult>()
            .delete(ENDPOINT_USERS)
            .path("me")
            .path(PATH_FOLLOWING)
            .path(userId)
            .decoder(new SuccessResultJsonDecoder())
            .after(new RequestRunnable<SuccessResult>() {
                @Override
                public void run(Request<SuccessResult> request) {
                    config.dal().deleteYublsForUser(userId);
                }
            })
            .build();
        config.submit(request, subscriber);
    }

    public void approveFollow(@NonNull String userId, @Nullable Subscriber<SuccessResult> subscriber) {
        approveRejectFollow(FOLLOW_ACTION_APPROVE, userId, subscriber);
    }

    public void rejectFollow(@NonNull String userId, @Nullable Subscriber<SuccessResult> subscriber) {
        approveRejectFollow(FOLLOW_ACTION_REJECT, userId, subscriber);
    }

    public void cancelFollow(@NonNull String userId, @Nullable Subscriber<SuccessResult> subscriber) {
        approveRejectFollow(FOLLOW_ACTION_CANCEL, userId, subscriber);
    }

    /**
     * All three follow actions POST to the same me/following/<userId> path and differ only in the
     * action string in the body; for example, approveFollow sends "approve".
     */
    private void approveRejectFollow(@NonNull String action, @NonNull String userId, @Nullable Subscriber<SuccessResult> subscriber) {
        Request<SuccessResult> request = new Request.Builder<SuccessResult>()
            .post(ENDPOINT_USERS)
            .path("me")
            .path(PATH_FOLLOWING)
            .path(userId)
            .body(new ApproveRejectFollowRequest(action), ApproveRejectFollowRequest.class)
            .decoder(new SuccessResultJsonDecoder())
            .build();
        config.submit(request, subscriber);
    }

    /**
     * The comma-separated id string is sent unchanged as the user_id query parameter, and any
     * returned relationships are saved to the offline store.
     */
    public void relationships(String userIds, Subscriber<List<Relationship>> subscriber) {
        InternalUtils.splitString(userIds, ",");
        Request<List<Relationship>> request = new Request.Builder<List<Relationship>>()
            .get(ENDPOINT_USERS)
            .path(PATH_FOLLOWING)
            .path(PATH_RELATIONSHIP)
            .query("user_id", userIds)
            .decoder(new RelationshipDecoder())
            .after(new RequestRunnable<List<Relationship>>() {
                @Override
                public void run(Request<List<Relationship>> request) {
                    List<Relationship> relationships = request.getResult();
                    if (relationships != null) {
                        config.dal().putRelationships(relationships);
                    }
                }
            }).build();
        config.submit(request, subscriber);
    }

    public void search(@NonNull String keyword, @Nullable Subscriber<Crowd> subscriber) {
        try {
            // The keyword becomes a path segment, so it is URL-encoded first; for example, "a b"
            // becomes "a+b". UTF-8 is always available on the Java platform, so the catch below is
            // not reached in practice.
            String encodedKeyword = URLEncoder.encode(keyword, "UTF-8");
            Request<Crowd> request = new Request.Builder<Crowd>()
                .get(ENDPOINT_USERS)
                .path(PATH_SEARCH)
                .path(encodedKeyword)
                .decoder(new CrowdJsonDecoder())
                .build();
            config.submit(request, subscriber);
        }
        catch (UnsupportedEncodingException e) {
        }
    }

    /**
     * The contact list is serialised by the contacts encoder, and the reply is decoded generically
     * into ContactUpload.Result.
     */
    public void uploadContacts(@NonNull List<ContactUpload> contacts, @NonNull Subscriber<ContactUpload.Result> subscriber) {
        Request<ContactUpload.Result> request = new Request.Builder<ContactUpload.Result>()
            .post(ENDPOINT_USERS)
            .path(PATH_UPLOAD_CONTACTS)
            .decoder(new GenericJsonDecoder<ContactUpload.Result>(ContactUpload.Result.class))
            .body(contacts, new ContactsUploadJsonEncoder())
            .build();
        config.submit(request, subscriber);
    }
}
