/*
 * Maps each element type string from a Yubl to its own click and badge-click behavior. handleClick
 * runs at once: it reads the client and server copies of the Yubl state from YublSyncState, logs
 * an analytics interaction, and returns a ClickOp. The ClickOp carries a group id, the
 * PendingOperations to apply to state, a callApi observable for the server request, and an
 * updateView observable that animates, asks for permissions, reads location or navigates when
 * subscribed. handleBadgeClick instead returns a single observable that does its work on
 * subscription. fromElementType turns the type string into a constant.
 */
package com.dorvania.app.feature.yubl.ui;

import android.Manifest;
import android.support.annotation.NonNull;

import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.feature.yubl.api.YublElementApi;
import com.dorvania.app.feature.yubl.api.model.Location;
import com.dorvania.app.feature.yubl.api.model.StatusResponse;
import com.dorvania.app.rx.RxActivityPermissions;
import com.dorvania.yubl.R;

import java.util.NoSuchElementException;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Represent different behaviors for Yubl elements.
 */
public enum YublElementType {

    /**
     * Sticker taps only animate; the empty PendingOperations means no count or selection changes,
     * and the API call only asks the server to animate the sticker.
     */
    STICKER("sticker") {
        @NonNull
        @Override
        public YublElementType.ClickOp handleClick(@NonNull String elementId,
                                                   @NonNull YublSyncState yublSyncState,
                                                   @NonNull YublElementApi api,
                                                   @NonNull Analytics analytics) {
            YublState state = yublSyncState.clientState();

            final Observable<StatusResponse> apiCall;

            // In the channels "public", "explore" and "post", no request is built: callApi returns
            // an empty observable and the tap stays local.
            final String channel = state.channel();
            if (channel.equals("public")
                    || channel.equals("explore")
                    || channel.equals("post")) {
                apiCall = Observable.empty();
            } else {
                // The observable is built now from the client state's channel and yubl id, and
                // callApi hands back this same instance instead of building a new one.
                apiCall = api
                        .animateSticker(channel, state.yubl().id(), elementId)
                ;
            }

            // Unlike the other types, which read channel and yubId from the server state, the
            // sticker reads both from the client state.
            analytics.interactionPosted("Sticker", "Click",
                    state.channel(), elementId, state.yubId());

            // The sticker is its own group, so its ClickOp is keyed by the element id.
            return new ClickOp(elementId, PendingOperations.newInstance()) {
                @NonNull
                @Override
                Observable<StatusResponse> callApi(@NonNull YublElementApi api) {
                    return apiCall;
                }

                @NonNull
                @Override
                Observable<?> updateView(@NonNull YublViewContract yublView,
                                         @NonNull YublSyncState yublSyncState,
                                         @NonNull YublViewNavigation navigation,
                                         @NonNull RxActivityPermissions activityPermissions,
                                         @NonNull ReactiveLocationProvider locationProvider) {
                    // The animation runs only when the observable is subscribed, and one null item
                    // is emitted after it.
                    return Observable.fromCallable(() -> {
                        yublView.animateClick(elementId);
                        return null;
                    });
                }
            };
        }
    },
    /**
     * Radio options belong to a parent group, such as a poll, and the selection is tracked per
     * group, so at most one sibling is selected.
     */
    RADIO_OPTION("radioOption") {
        @NonNull
        @Override
        public String groupId(@NonNull String elementId, @NonNull YublState serverState) {
            // The parent id is the group id, so all options under one parent share a group.
            return serverState.getParent(elementId);
        }

        @NonNull
        @Override
        public YublElementType.ClickOp handleClick(@NonNull String elementId,
                                                   @NonNull YublSyncState yublSyncState,
                                                   @NonNull YublElementApi api,
                                                   @NonNull Analytics analytics) {
            final YublState serverState = yublSyncState.serverState();
            final YublState clientState = yublSyncState.clientState();

            final String parentId = serverState.getParent(elementId);

            // The client and server selections can differ when local changes are not yet
            // confirmed, so both are read and compared below.
            final String clientSelectedId = clientState.getSelectedSibling(elementId);
            final String serverSelectedId = serverState.getSelectedSibling(elementId);

            final String analyticType;
            final String analyticAction;
            final String newSelectedId;
            final String newUnselectedId;
            // An option with siblings counts as a vote; a lone option is a plain counter and is
            // logged as "Count".
            if (clientState.hasSiblingOptions(elementId)) {
                analyticType = "Vote";
            } else {
                analyticType = "Count";
            }
            // Tapping the option the client shows as selected clears it, but the undo targets the
            // server's selection. Example: server and client both select A and A is tapped; A is
            // decremented and unselected.
            if (elementId.equals(clientSelectedId)) {
                analyticAction = "Unselect";
                newSelectedId = null;
                newUnselectedId = serverSelectedId;
            } else if (elementId.equals(serverSelectedId)) {
                // Handle client not synced
                analyticAction = "Select";
                // The server already has this option selected, so no operations are queued; the
                // new state equals the server state and no request is sent below.
                newSelectedId = null;
                newUnselectedId = null;
            } else {
                analyticAction = "Select";
                // Example: the server selects A and B is tapped. A is decremented and unselected,
                // then B is incremented and selected. In this branch elementId differs from
                // serverSelectedId, so the two ids are never equal.
                newSelectedId = elementId;
                // A new choice unselects the server's current choice, since the operations run on
                // the server state. When the server has none, only the increment and select
                // run.
                newUnselectedId = serverSelectedId;
            }

            final PendingOperations.Builder pendingOperationsBuilder = PendingOperations.builder();

            // The unselect pair is queued before the select pair, so the old option's count drops
            // before the new one's rises.
            if (newUnselectedId != null) {
                pendingOperationsBuilder
                        .decrementElement(newUnselectedId)
                        .unselectElement(newUnselectedId);
            }
            if (newSelectedId != null) {
                pendingOperationsBuilder
                        .incrementElement(newSelectedId)
                        .selectElement(newSelectedId);
            }
            final PendingOperations pendingOperations = pendingOperationsBuilder.build();

            // The operations run against the server state, not the client state, so the request
            // below is chosen by comparing against what the server holds.
            final YublState newState = pendingOperations.execute(serverState);

            // The new selection decides the request. No selection now and none on the server gives
            // a local success. No selection now but one on the server calls unselectOption on the
            // parent. The same selection as the server gives a local success. Any other selection
            // calls selectOption.
            final String selectedElementId = newState.getSelectedSibling(elementId);
            final Observable<StatusResponse> apiCall;
            if (selectedElementId == null) {
                if (serverSelectedId == null) {
                    apiCall = Observable.just(StatusResponse.successResponse());
                } else {
                    apiCall = api.unselectOption(parentId);
                }
            } else if (selectedElementId.equals(serverSelectedId)) {
                apiCall = Observable.just(StatusResponse.successResponse());
            } else {
                apiCall = api.selectOption(parentId, selectedElementId);
            }

            // The channel comes from the server state and the yubId from the client state.
            analytics.interactionPosted(
                    analyticType, analyticAction,
                    serverState.channel(), elementId, clientState.yubId());

            // Keyed by the parent id, so every option in the same poll maps to the same group.
            return new ClickOp(parentId, pendingOperations) {
                @NonNull
                @Override
                Observable<?> updateView(@NonNull YublViewContract yublView,
                                         @NonNull YublSyncState yublSyncState,
                                         @NonNull YublViewNavigation navigation,
                                         @NonNull RxActivityPermissions activityPermissions,
                                         @NonNull ReactiveLocationProvider locationProvider) {
                    return Observable.fromCallable(() -> {
                        yublView.animateClick(elementId);
                        return null;
                    });
                }

                @NonNull
                @Override
                Observable<StatusResponse> callApi(@NonNull YublElementApi api) {
                    return apiCall;
                }
            };
        }

        @NonNull
        @Override
        public Observable<?> handleBadgeClick(@NonNull String elementId,
                                              @NonNull YublSyncState yublSyncState,
                                              @NonNull RxActivityPermissions activityPermissions,
                                              @NonNull YublViewNavigation navigation,
                                              @NonNull Analytics analytics) {
            // All reads, analytics and navigation happen on subscription, against the server state
            // at that moment.
            return Observable.fromCallable(() -> {
                YublState serverState = yublSyncState.serverState();

                final int elementCount = serverState.getCount(elementId);
                final int totalCount = serverState.getSiblingCountTotal(elementId);
                // The title is passed only for multi-option polls; a lone counter gets null.
                final String optionTitle = serverState.hasSiblingOptions(elementId) ?
                        serverState.getText(elementId) : null;
                // Integer percent, rounded down. Example: 3 of 8 votes gives 300 / 8 = 37. With a
                // total of 0 the divisor becomes 1, which avoids division by zero.
                final int percent = elementCount * 100 / Math.max(totalCount, 1);

                analytics.interactionPosted("Count", "Click",
                        serverState.channel(), elementId, serverState.yubId());

                // groupId resolves to the parent id here, so the votes screen opens for the whole
                // poll.
                navigation.showVotes(groupId(elementId, serverState), elementId,
                        optionTitle, elementCount, percent);
                return null;
            });
        }
    },

    /**
     * Web link buttons change no state and send no request; the only effect is opening the link.
     */
    WEB_LINK("webLinkButton") {
        @NonNull
        @Override
        public YublElementType.ClickOp handleClick(@NonNull String elementId,
                                                   @NonNull YublSyncState yublSyncState,
                                                   @NonNull YublElementApi api,
                                                   @NonNull Analytics analytics) {

            // Analytics is logged when the click is handled, before any view update is subscribed.
            analytics.interactionPosted("Weblink", "Click",
                    yublSyncState.serverState().channel(), elementId, yublSyncState.serverState().yubId());


            return new ClickOp(elementId, PendingOperations.newInstance()) {
                @NonNull
                @Override
                Observable<StatusResponse> callApi(@NonNull YublElementApi api) {
                    return Observable.empty();
                }

                @NonNull
                @Override
                Observable<?> updateView(@NonNull YublViewContract yublView,
                                         @NonNull YublSyncState yublSyncState,
                                         @NonNull YublViewNavigation navigation,
                                         @NonNull RxActivityPermissions activityPermissions,
                                         @NonNull ReactiveLocationProvider locationProvider) {
                    return Observable.fromCallable(() -> {
                        yublView.animateClick(elementId);
                        // This yublSyncState is the parameter of updateView, which shadows the one
                        // given to handleClick, so the link is read from the state passed in at
                        // update time.
                        navigation.openWebLink(yublSyncState.serverState().getLink(elementId));
                        return null;
                    });
                }
            };
        }
    },
    /**
     * Pin-point location buttons open a location screen after fine-location permission is granted;
     * they queue no state changes and send no request.
     */
    SIMPLE_LOCATION("simpleLocationButton") {
        @NonNull
        @Override
        public YublElementType.ClickOp handleClick(@NonNull String elementId,
                                                   @NonNull YublSyncState yublSyncState,
                                                   @NonNull YublElementApi api,
                                                   @NonNull Analytics analytics) {

            analytics.interactionPosted(
                    "Pinpoint", "Select",
                    yublSyncState.serverState().channel(), elementId,
                    yublSyncState.serverState().yubId());

            return new ClickOp(elementId, PendingOperations.newInstance()) {
                @NonNull
                @Override
                Observable<StatusResponse> callApi(@NonNull YublElementApi api) {
                    return Observable.empty();
                }

                @NonNull
                @Override
                Observable<?> updateView(@NonNull YublViewContract yublView,
                                         @NonNull YublSyncState yublSyncState,
                                         @NonNull YublViewNavigation navigation,
                                         @NonNull RxActivityPermissions activityPermissions,
                                         @NonNull ReactiveLocationProvider locationProvider) {

                    // The server state is taken when updateView is called, not when the pin-point
                    // screen later opens.
                    final YublState serverState = yublSyncState.serverState();

                    return Observable.fromCallable(() -> {
                        yublView.animateClick(elementId);
                        return null;
                    })
                            .flatMap(new Func1<Object, Observable<?>>() {
                                @Override
                                public Observable<?> call(Object o) {
                                    return activityPermissions
                                            .requestPermission(
                                                    R.string.permission_rationale_location_button_whereabouts,
                                                    Manifest.permission.ACCESS_FINE_LOCATION);
                                }
                            })
                            .filter(new Func1<Object, Boolean>() {
                                @Override
                                public Boolean call(Object o) {
                                    return (Boolean) o;
                                }
                            })
                            .doOnNext(new Action1<Object>() {
                                @Override
                                public void call(Object o) {
                                    // Opens the pin-point screen with the element's stored
                                    // location, read from the server state captured above.
                                    navigation.showPinPointLocation(
                                            serverState.channel(),
                                            serverState.yubl().id(),
                                            elementId,
                                            serverState.getLocation(elementId));
                                }
                            });
                }
            };
        }

        @NonNull
        @Override
        public Observable<?> handleBadgeClick(@NonNull String elementId,
                                              @NonNull YublSyncState yublSyncState,
                                              @NonNull RxActivityPermissions activityPermissions,
                                              @NonNull YublViewNavigation navigation,
                                              @NonNull Analytics analytics) {

            // This follows the click flow without the animation, and the analytics event is logged
            // before permission is asked.
            final YublState serverState = yublSyncState.serverState();

            analytics.interactionPosted(
                    "Count", "Click",
                    yublSyncState.serverState().channel(), elementId,
                    yublSyncState.serverState().yubId());

            return activityPermissions
                    .requestPermission(
                            R.string.permission_rationale_location_button_whereabouts,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                    .filter(new Func1<Boolean, Boolean>() {
                        @Override
                        public Boolean call(Boolean o) {
                            return o;
                        }
                    })
                    .doOnNext(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            navigation.showPinPointLocation(
                                    serverState.channel(),
                                    serverState.yubl().id(),
                                    elementId,
                                    serverState.getLocation(elementId));
                        }
                    });
        }
    },
    /**
     * Buttons that share the user's location and then show everyone's shared locations.
     */
    WHERE_ARE_YOU("iAmHereWhereAreYouButton") {
        @NonNull
        @Override
        public YublElementType.ClickOp handleClick(@NonNull String elementId,
                                                   @NonNull YublSyncState yublSyncState,
                                                   @NonNull YublElementApi api,
                                                   @NonNull Analytics analytics) {
            final PendingOperations.Builder pendingOperationsBuilder = PendingOperations.builder();
            // Only a tap on an element the client does not show as selected queues select and
            // increment; later taps build an empty PendingOperations, so the count rises once per
            // selection.
            if (!yublSyncState.clientState().isSelected(elementId)) {
                pendingOperationsBuilder
                        .selectElement(elementId)
                        .incrementElement(elementId);
            }

            analytics.interactionPosted(
                    "Whereabouts", "Click",
                    yublSyncState.serverState().channel(), elementId,
                    yublSyncState.serverState().yubId());

            // callApi is not overridden, so it stays empty; the location is sent inside updateView
            // instead, once permission and a location are available.
            return new ClickOp(elementId, pendingOperationsBuilder.build()) {
                @NonNull
                @Override
                Observable<?> updateView(@NonNull YublViewContract yublView,
                                         @NonNull YublSyncState yublSyncState,
                                         @NonNull YublViewNavigation navigation,
                                         @NonNull RxActivityPermissions activityPermissions,
                                         @NonNull ReactiveLocationProvider locationProvider) {

                    // The server state is taken here for the channel and yubl id used when
                    // navigating.
                    final YublState serverState = yublSyncState.serverState();

                    // Chain: animate, ask for permission, drop a denial, read the last known
                    // location, drop null, convert it to a Location (longitude first), send it
                    // with shareLocation on the io scheduler, and turn a failed status into a
                    // FailedResponseException. defaultIfEmpty(null) still emits when no location
                    // exists, so the shared-locations screen opens anyway. An error from the
                    // request skips navigation.
                    return Observable.fromCallable(() -> {
                        yublView.animateClick(elementId);
                        return null;
                    })
                            .flatMap(o -> activityPermissions
                                    .requestPermission(
                                            R.string.permission_rationale_location_button_whereabouts,
                                            Manifest.permission.ACCESS_FINE_LOCATION))
                            .filter(granted -> granted)
                            .flatMap(granted -> locationProvider
                                    .getLastKnownLocation()
                                    .filter(location -> location != null)
                                    .map(location -> Location.newInstance(location.getLongitude(), location.getLatitude()))
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .flatMap(location -> api.shareLocation(elementId, location)
                                            .flatMap(response -> response.isSuccess() ? Observable.just(null) :
                                                    Observable.error(new FailedResponseException(response.status())))
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread()))
                                    .defaultIfEmpty(null))
                            .doOnNext(granted -> navigation
                                    .showSharedLocations(
                                            serverState.channel(),
                                            serverState.yubl().id(),
                                            elementId));
                }
            };
        }

        // The badge opens the shared-locations screen after permission is granted but shares
        // nothing and queues no state changes.
        @NonNull
        @Override
        public Observable<?> handleBadgeClick(@NonNull String elementId,
                                              @NonNull YublSyncState yublSyncState,
                                              @NonNull RxActivityPermissions activityPermissions,
                                              @NonNull YublViewNavigation navigation,
                                              @NonNull Analytics analytics) {
            final YublState serverState = yublSyncState.serverState();

            analytics.interactionPosted("Count", "Click",
                    serverState.channel(), elementId, yublSyncState.serverState().yubId());

            return activityPermissions
                    .requestPermission(
                            R.string.permission_rationale_location_button_whereabouts,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                    .filter(granted -> granted)
                    .doOnNext(granted -> navigation.showSharedLocations(
                            serverState.channel(),
                            serverState.yubl().id(),
                            elementId));
        }
    };

    /**
     * The type string as it appears in Yubl element data, matched by fromElementType.
     */
    private final String elementType;

    YublElementType(@NonNull String elementType) {
        this.elementType = elementType;
    }

    /**
     * Linear, case-sensitive scan over the constants. Example: "radioOption" returns RADIO_OPTION,
     * and an unknown string such as "Sticker" throws NoSuchElementException instead of returning
     * null.
     */
    @NonNull
    public static YublElementType fromElementType(@NonNull String elementType) {
        for (YublElementType value : values()) {
            if (value.elementType.equals(elementType)) {
                return value;
            }
        }
        throw new NoSuchElementException("Element not found: " + elementType);
    }

    /**
     * The default ClickOp uses the element as its own group, queues nothing, logs no analytics
     * and, with the base callApi and updateView, sends no request.
     */
    @NonNull
    public ClickOp handleClick(@NonNull String elementId,
                               @NonNull YublSyncState yublSyncState,
                               @NonNull YublElementApi api,
                               @NonNull Analytics analytics) {
        return new ClickOp(elementId, PendingOperations.newInstance());
    }

    /**
     * The default badge click completes without emitting, so constants that do not override it,
     * such as STICKER and WEB_LINK, do nothing.
     */
    @NonNull
    public Observable<?> handleBadgeClick(@NonNull String elementId,
                                          @NonNull YublSyncState yublSyncState,
                                          @NonNull RxActivityPermissions activityPermissions,
                                          @NonNull YublViewNavigation navigation,
                                          @NonNull Analytics analytics) {
        return Observable.empty();
    }

    /**
     * The default makes each element its own group; RADIO_OPTION replaces it with the parent id.
     */
    @NonNull
    public String groupId(@NonNull String elementId, @NonNull YublState serverState) {
        return elementId;
    }

    /**
     * A click's result: a group id and the state changes to apply, plus overridable hooks for the
     * server request and the view update. Subclasses in the constants capture the click's values
     * in closures.
     */
    static class ClickOp {
        private final String groupId;
        private final PendingOperations pendingOperations;

        ClickOp(@NonNull String groupId, @NonNull PendingOperations pendingOperations) {
            this.groupId = groupId;
            this.pendingOperations = pendingOperations;
        }

        @NonNull
        final String groupId() {
            return groupId;
        }

        @NonNull
        final PendingOperations pendingOperations() {
            return pendingOperations;
        }

        @NonNull
        Observable<StatusResponse> callApi(@NonNull YublElementApi api) {
            // By default no request is made; the observable completes without emitting a
            // StatusResponse.
            return Observable.empty();
        }

        @NonNull
        Observable<?> updateView(@NonNull YublViewContract yublView,
                                 @NonNull YublSyncState yublSyncState,
                                 @NonNull YublViewNavigation navigation,
                                 @NonNull RxActivityPermissions activityPermissions,
                                 @NonNull ReactiveLocationProvider locationProvider) {
            // By default the view update emits exactly one null item and completes, unlike
            // callApi, whose default emits nothing.
            return Observable.just(null);
        }
    }
}
