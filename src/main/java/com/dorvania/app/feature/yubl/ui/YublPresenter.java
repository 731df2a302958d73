/*
 * Drives a view that shows one yubl: it loads the yubl's background and sticker bitmaps, shows
 * them, and then keeps the shown state in step with element clicks, badge clicks, visibility
 * changes and server pushes. The current state lives in a BehaviorSubject of YublSyncState that
 * setYubl(channel, yubl) feeds and that the streams read with withLatestFrom or replace after a
 * click, a backend reply or a metadata fetch. Loading starts when the view is taken and again on
 * each retry click, and the event streams are subscribed only after an attempt loads its assets.
 * Clicks are serialized per element group with semaphores and debounced per group before the
 * backend call. Their pending operations are committed on success or reverted on failure, and
 * committed or fetched server states are also written to the StateCache.
 */
package com.dorvania.app.feature.yubl.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.feature.assetmanager.AssetManager;
import com.dorvania.app.feature.common.ui.Presenter;
import com.dorvania.app.feature.sound.SoundPlayer;
import com.dorvania.app.feature.yubl.api.YublElementApi;
import com.dorvania.app.feature.yubl.api.model.StatusResponse;
import com.dorvania.app.feature.yubl.api.websocket.YublWebSocket;
import com.dorvania.app.feature.yubl.api.websocket.model.StickerInteractEvent;
import com.dorvania.app.feature.yubl.api.websocket.model.YublElementEvent;
import com.dorvania.app.rx.RxActivityPermissions;
import com.dorvania.app.rx.RxScheduler;
import com.dorvania.app.rx.RxUtils;
import com.dorvania.app.utils.Logger;
import com.dorvania.app.views.yubl.YublElementFactory;
import com.dorvania.app.views.yubl.model.Background;
import com.dorvania.app.views.yubl.model.Yubl;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.observables.GroupedObservable;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

public class YublPresenter extends Presenter<YublViewContract> {

    private static final String TAG = "YublPresenter";
    /**
     * Quiet window per element group before a click's operation goes to the backend; with 100 ms,
     * clicks at 0, 50 and 120 ms send only the 120 ms operation, at about 220 ms.
     */
    private static final long BACKEND_CALL_DELAY_IN_MILLIS = 100;
    /**
     * Seconds to wait before showError when a retry click fails; a failed first load waits 0.
     */
    private static final long SHOW_ERROR_DELAY_SECONDS = 2;
    private final YublElementApi elementApi;
    private final YublWebSocket webSocket;
    private final YublViewNavigation navigation;
    private final YublElementFactory yublElementFactory;
    private final RxActivityPermissions permissions;
    private final ReactiveLocationProvider reactiveLocationProvider;
    private final AssetManager assetManager;
    /**
     * Current sync state shared by all streams; it starts with no value, so withLatestFrom on it
     * drops clicks that arrive before setYubl has pushed one, and every new state reaches readers
     * through onNext here.
     */
    private final BehaviorSubject<YublSyncState> yublSyncStateBehaviorSubject = BehaviorSubject.create();
    /**
     * Starts as false, so a new subscriber to handleVisibility stops playback and
     * handleWebSocketEvent fetches nothing until setVisible(true).
     */
    private final BehaviorSubject<Boolean> yublVisibleBehaviorSubject = BehaviorSubject.create(false);
    private final SoundPlayer soundPlayer;
    private final Logger logger;
    private final Context context;
    /**
     * Read by channel and yubl id in setYubl; written with the server state of each fetched or
     * committed sync state.
     */
    private final StateCache stateCache;
    private final RxScheduler scheduler;
    private final Analytics analytics;

    @Inject
    public YublPresenter(@NonNull YublElementApi elementApi,
                         @NonNull Context context,
                         @NonNull YublWebSocket webSocket,
                         @NonNull YublViewNavigation navigation,
                         @NonNull YublElementFactory yublElementFactory,
                         @NonNull RxActivityPermissions permissions,
                         @NonNull ReactiveLocationProvider reactiveLocationProvider,
                         @NonNull AssetManager assetManager,
                         @NonNull SoundPlayer soundPlayer,
                         @NonNull StateCache stateCache,
                         @NonNull Logger logger,
                         @NonNull RxScheduler scheduler,
                         @NonNull Analytics analytics) {
        this.elementApi = elementApi;
        this.webSocket = webSocket;
        this.navigation = navigation;
        this.permissions = permissions;
        this.reactiveLocationProvider = reactiveLocationProvider;
        this.yublElementFactory = yublElementFactory;
        this.assetManager = assetManager;
        this.soundPlayer = soundPlayer;
        this.logger = logger;
        this.context = context;
        this.stateCache = stateCache;
        this.scheduler = scheduler;
        this.analytics = analytics;
    }

    /**
     * Prefers the cached state for this channel and yubl id, so a yubl seen before resumes from
     * its last known server state; otherwise a fresh state is built from the yubl itself.
     */
    public void setYubl(@NonNull String channel, @NonNull Yubl yubl) {
        YublState yublState = stateCache.get(channel, yubl.id());
        if (yublState == null) {
            yublState = YublState.newInstance(channel, yubl);
        }
        YublSyncState yublSyncState = YublSyncState.newInstance(yublState);
        yublSyncStateBehaviorSubject.onNext(yublSyncState);
    }

    /**
     * Each value restarts the switchMap in handleWebSocketEvent and toggles play or stop in
     * handleVisibility.
     */
    public void setVisible(boolean visible) {
        yublVisibleBehaviorSubject.onNext(visible);
    }

    @Override
    protected void onTakeView() {
        addViewSubscription(setYubl());
    }

    /**
     * Builds the load-and-show pipeline for the current view: the merge emits false once for the
     * first load and true for each retry click, and each is paired with the first non-null sync
     * state, so nothing loads until setYubl has supplied one.
     */
    @NonNull
    private Subscription setYubl() {
        YublViewContract view = getView();
        // For each attempt, assets are tried on the immediate scheduler first and reloaded on io
        // only if some are missing; errors are logged, delayed by SHOW_ERROR_DELAY_SECONDS on a
        // retry, reported by showError and then swallowed, so the outer stream survives for later
        // retries. Only a successful attempt reaches handleYublEvents, which receives the sync
        // state from the (flag, state) pair the selector passes on, and with flatMap each
        // successful attempt subscribes its own event streams.
        return Observable.merge(
                Observable.just(null).map(o -> false),
                view.onRetryClicked().map(o -> true)
        ).flatMap(o -> yublSyncStateBehaviorSubject.filter(yublSyncState -> yublSyncState != null).first(),
                Pair::create)
                .filter(booleanYublSyncStatePair -> booleanYublSyncStatePair != null)
                .flatMap(booleanYublSyncStatePair -> loadYublAssetsImmediately(booleanYublSyncStatePair.second)
                        .flatMap(bitmaps -> handleLoadedAssets(booleanYublSyncStatePair, view, bitmaps))
                        .doOnNext(bitmaps -> showLoadedYubl(view, booleanYublSyncStatePair, bitmaps))
                        .doOnNext(bitmaps -> updateServerStateView(booleanYublSyncStatePair, view, bitmaps))
                        .doOnError(throwable -> logger.error(TAG, "setYubl error ", throwable))
                        .onErrorResumeNext(throwable ->
                                Observable.just((Void) null)
                                        .delay(booleanYublSyncStatePair.first ? SHOW_ERROR_DELAY_SECONDS : 0, TimeUnit.SECONDS)
                                        .observeOn(scheduler.ui())
                                        .flatMap(result -> Observable.error(throwable)))
                        .doOnError(throwable -> view.showError())
                        .onErrorResumeNext(throwable -> Observable.empty()),
                (first, second) -> first)
                .flatMap(bitmaps -> handleYublEvents(bitmaps.second))
                .subscribe(RxUtils.emptyAction(),
                        throwable -> logger.error(TAG, "setYubl", throwable));
    }

    /**
     * Assets count as loaded when the background drawable is non-null and every sticker bitmap is
     * non-null; an empty sticker map passes, since the reduce starts from true. The blocking
     * reduce runs over in-memory lists and returns at once. When anything is missing, for example
     * a background URL whose bitmap came back null, the view shows loading and a second,
     * non-immediate load replaces the first result.
     */
    @NonNull
    Observable<Pair<Drawable, Map<String, List<Bitmap>>>> handleLoadedAssets(Pair<Boolean, YublSyncState> booleanYublSyncStatePair, YublViewContract view, Pair<Drawable, Map<String, List<Bitmap>>> drawableMapPair) {
        boolean loadedAssets = drawableMapPair.first != null &&
                Observable.from(drawableMapPair.second.values())
                        .flatMapIterable(bitmaps -> bitmaps)
                        .reduce(true, (result, item) -> result && item != null).toBlocking().first();

        return loadedAssets ? Observable.just(drawableMapPair) : Observable.just(booleanYublSyncStatePair.second)
                .doOnNext(yublState -> view.showLoading())
                .flatMap(yublState -> loadYublAssets(booleanYublSyncStatePair.second, false));
    }

    void showLoadedYubl(YublViewContract view, Pair<Boolean, YublSyncState> booleanYublSyncStatePair, Pair<Drawable, Map<String, List<Bitmap>>> drawableMapPair) {
        view.showYubl(drawableMapPair.first, drawableMapPair.second, booleanYublSyncStatePair.second.serverState().yubl(), yublElementFactory);
    }

    /**
     * Applies the server-side state to the view after showLoadedYubl; the bitmaps are not used
     * here.
     */
    static void updateServerStateView(Pair<Boolean, YublSyncState> booleanYublSyncStatePair, YublViewContract view, Pair<Drawable, Map<String, List<Bitmap>>> drawableMapPair) {
        booleanYublSyncStatePair.second.serverState().updateView(view);
    }

    /**
     * Used for the first try of each attempt; the non-immediate path runs only from
     * handleLoadedAssets.
     */
    @NonNull
    private Observable<Pair<Drawable, Map<String, List<Bitmap>>>> loadYublAssetsImmediately(YublSyncState yublSyncState) {
        return loadYublAssets(yublSyncState, true);
    }

    /**
     * combineLatest emits once both the background and the sticker map have emitted, pairing them
     * as (background, element id to bitmaps).
     */
    @NonNull
    private Observable<Pair<Drawable, Map<String, List<Bitmap>>>> loadYublAssets(YublSyncState yublSyncState, boolean immediate) {
        return Observable.combineLatest(
                loadBackground(yublSyncState.serverState(), immediate),
                loadStickers(yublSyncState.serverState(), immediate),
                Pair::create
        );
    }

    /**
     * Collects, for each element of type STICKER, the bitmaps of its asset into a map keyed by
     * element id; toMap emits once, after every lookup completes, and an element whose lookup
     * emits twice keeps its last list. Work runs on the immediate scheduler for the immediate load
     * and on io otherwise, with results delivered on ui.
     */
    @NonNull
    private Observable<Map<String, List<Bitmap>>> loadStickers(@NonNull YublState yublState, boolean immediately) {
        return Observable.from(yublState.elementToType().entrySet())
                .filter(entry -> entry.getValue() == YublElementType.STICKER)
                .map(Map.Entry::getKey)
                .flatMap(elementId -> assetManager.getAssetBitmaps(yublState.getAssetId(elementId), immediately), (elementId, bitmaps) -> Pair.create(elementId, bitmaps))
                .toMap(elementIdBitmapsPair -> elementIdBitmapsPair.first, bitmapsPair -> bitmapsPair.second)
                .subscribeOn(immediately ? scheduler.immediate() : scheduler.io())
                .observeOn(scheduler.ui());
    }

    /**
     * A non-empty URL loads an image and maps a null bitmap to a null drawable, which
     * handleLoadedAssets treats as not loaded; otherwise the background's color string becomes a
     * ColorDrawable. Color.parseColor runs when this method is called, not on subscription, and
     * throws IllegalArgumentException for a string it cannot parse.
     */
    @NonNull
    private Observable<Drawable> loadBackground(@NonNull YublState yublState, boolean immediately) {
        Background background = yublState.yubl().background();
        String url = background.url();
        final Observable<Drawable> backgroundObservable;
        if (!TextUtils.isEmpty(url)) {
            backgroundObservable = assetManager.loadImageUrl(url, immediately)
                    .map(bitmap -> bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap));
        } else {
            backgroundObservable = Observable.just(new ColorDrawable(Color.parseColor(background.color())));
        }

        return backgroundObservable;
    }

    /**
     * Maps each sticker element id to its asset's sound, leaving out elements whose sound is null;
     * runs on io, delivers on ui and emits one map after every lookup completes.
     */
    @NonNull
    private Observable<Map<String, String>> loadSounds(@NonNull YublState yublState) {
        return Observable.from(yublState.elementToType().entrySet())
                .filter(entry -> entry.getValue() == YublElementType.STICKER)
                .map(Map.Entry::getKey)
                .flatMap(elementId -> assetManager.getAssetSound(yublState.getAssetId(elementId)), Pair::create)
                .filter(elementIdSoundPair -> elementIdSoundPair.second != null)
                .toMap(elementIdSoundPair -> elementIdSoundPair.first, elementIdSoundPair -> elementIdSoundPair.second)
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui());
    }

    /**
     * Listens for element events on the web socket for this yubl only, matched by id against the
     * given state. A StickerInteractEvent plays that element on the ui thread and emits no state;
     * any other element event triggers getMetadata, whose refreshed states are emitted.
     */
    @NonNull
    private Observable<YublSyncState> webSocketEventObservable(@Nullable YublSyncState yublSyncState) {
        YublViewContract view = getView();
        return webSocket.webSocketEventObservable()
                .filter(event -> event instanceof YublElementEvent)
                .cast(YublElementEvent.class)
                .filter(event -> event.yublId().equals(yublSyncState.serverState().yubl().id()))
                .flatMap(yublSyncStateEvent -> {
                    if (yublSyncStateEvent instanceof StickerInteractEvent) {
                        return Observable.just(yublSyncStateEvent)
                                .observeOn(scheduler.ui())
                                .doOnNext(event -> view.play(event.elementId()))
                                .flatMap(result -> Observable.<YublSyncState>empty());
                    } else {
                        return getMetadata();
                    }
                });
    }

    /**
     * While the yubl is visible, fetches metadata once and follows web socket events; switchMap
     * drops both when visibility turns false and starts them again on the next true. Each new
     * state is cached and made current, and an error is logged and ends this stream with no error
     * reaching the merge in handleYublEvents.
     */
    @NonNull
    private Observable<YublSyncState> handleWebSocketEvent(@Nullable YublSyncState yublSyncState) {
        YublViewContract view = getView();
        return yublVisibleBehaviorSubject.switchMap(visible -> {
            if (visible) {
                return Observable.merge(
                        getMetadata(),
                        webSocketEventObservable(yublSyncState)
                );
            } else {
                return Observable.empty();
            }
        }).doOnNext(yublSyncState1 -> stateCache.put(yublSyncState1.serverState()))
                .doOnNext(yublSyncState1 -> yublSyncStateBehaviorSubject.onNext(yublSyncState1))
                .doOnError(throwable -> logger.error(TAG, "Websocket error ", throwable))
                .onErrorResumeNext(Observable.empty());
    }

    /**
     * Fetches server metadata for the current yubl and merges it into the latest sync state. The
     * key on yubl id matters because handleWebSocketEvent pushes each result back into the
     * subject; if every pushed state restarted the switchMap, each result would start another
     * fetch.
     */
    @NonNull
    private Observable<YublSyncState> getMetadata() {
        return getDistinctSyncState()
                .switchMap(yublSyncState -> {
                    // A null state yields nothing, and a new yubl id cancels a fetch still in
                    // flight for the previous one.
                    if (yublSyncState == null) {
                        return Observable.empty();
                    }
                    YublState yublState = yublSyncState.serverState();
                    final String channel = yublState.channel();
                    final Yubl yubl = yublState.yubl();
                    // Fetch errors are logged and produce no state, so the previous one stays
                    // current.
                    return elementApi.getMetadata(channel, yubl.id())
                            .doOnError(throwable -> logger.error(TAG, "getMetadata", throwable))
                            .onErrorResumeNext(Observable.empty())
                            .map(serverState -> {
                                        YublState newYublState = YublState.newInstance(channel,
                                                yubl,
                                                serverState
                                        );
                                        return newYublState;
                                    }
                            ).withLatestFrom(yublSyncStateBehaviorSubject,
                                    (fetchedState, before) -> {
                                        return Pair.create(
                                                before,
                                                before.updateServerState(fetchedState));
                                    }
                            )
                            .observeOn(scheduler.ui())
                            .doOnNext(beforeAndAfter -> {
                                YublSyncState before = beforeAndAfter.first;
                                YublSyncState after = beforeAndAfter.second;
                                YublState clientState = before.clientState();
                                YublViewContract view = getView();
                                clientState.updateViewToState(view, after.clientState());
                            })
                            .map(beforeAndAfter -> beforeAndAfter.second)
                            .subscribeOn(scheduler.io());
                });
    }

    /**
     * Subscribing to the result starts click, badge, visibility and server-sync handling together
     * for the given initial state.
     */
    @NonNull
    private Observable<?> handleYublEvents(@NonNull YublSyncState initialSyncState) {
        return Observable.merge(
                handleElementClick(initialSyncState),
                handleBadgeClick(),
                handleVisibility(),
                handleWebSocketEvent(initialSyncState)
        );
    }

    /**
     * Plays on each true and stops on each false; the subject replays its latest value, so the
     * view is set at once on subscription and is stopped if setVisible(true) has not been called.
     */
    @NonNull
    private Observable<?> handleVisibility() {
        YublViewContract view = getView();
        return yublVisibleBehaviorSubject.doOnNext(visible -> {
            if (visible) {
                view.play();
            } else {
                view.stop();
            }
        });
    }

    /**
     * Badge clicks are handled by the element's type from the server state, given the permissions,
     * navigation and analytics; clicks before any sync state exists are dropped by withLatestFrom.
     */
    @NonNull
    private Observable<?> handleBadgeClick() {
        YublViewContract view = getView();
        return view.onElementBadgeClicked()
                .withLatestFrom(yublSyncStateBehaviorSubject, (elementId, state) -> Pair.create(elementId, state))
                .flatMap(elementIdStatePair -> {
                    String elementId = elementIdStatePair.first;
                    YublSyncState yublSyncState = elementIdStatePair.second;
                    YublState yublState = yublSyncState.serverState();
                    YublElementType yublElementType = yublState.getType(elementId);
                    return yublElementType.handleBadgeClick(elementId, yublSyncState, permissions, navigation, analytics);
                });
    }

    @NonNull
    private Observable<?> handleElementClick(@NonNull YublSyncState initialSyncState) {
        YublViewContract view = getView();
        // One single-permit semaphore per element group, created lazily by acquireLockForId and
        // shared by every click of this subscription; a permit is held while a click updates the
        // view and again while its backend call runs.
        ConcurrentHashMap<String, Semaphore> groupIdLocks = new ConcurrentHashMap<>();

        // The click stream is subscribed only after loadSounds emits its map. Per click: wait for
        // the group lock, play the element's sound if it has one, pair the id with the latest
        // state, apply the click to view and state, then send operations to the backend per group
        // id.
        return loadSounds(initialSyncState.serverState())
                .flatMap(elementToSound -> view.onElementClicked()
                                .flatMap(id ->
                                        acquireLockForId(initialSyncState.serverState(), groupIdLocks, id)
                                )
                                .doOnNext(id -> {
                                    String sound = elementToSound.get(id);
                                    if (sound != null) {
                                        soundPlayer.play(sound);
                                    }
                                })
                                .withLatestFrom(yublSyncStateBehaviorSubject, (id, state) -> Pair.create(id, state))
                                .flatMap(createClickOpAndUpdateView(groupIdLocks))
                                .groupBy(clickOp -> clickOp.groupId())
                                .flatMap(withClickOpCallBackend(groupIdLocks))
                );
    }

    /**
     * Emits a state only when its yubl id differs from the previous one, with null as its own key,
     * so updates for the same yubl do not restart the metadata fetch.
     */
    @NonNull
    private Observable<YublSyncState> getDistinctSyncState() {
        return yublSyncStateBehaviorSubject.distinctUntilChanged(yublSyncState -> yublSyncState == null ? null : yublSyncState.serverState().yubl().id());
    }

    // Debounces the clicks of each group and sends the settled operation to the backend,
    // committing the pending operations on success and reverting them on failure.
    @NonNull
    private Func1<GroupedObservable<String, YublElementType.ClickOp>, Observable<? extends YublSyncState>> withClickOpCallBackend(@NonNull ConcurrentHashMap<String, Semaphore> groupIdLocks) {
        // Each group gets its own debounce, so clicks in different groups do not cancel each
        // other.
        return clickGroupObservable -> clickGroupObservable
                .debounce(BACKEND_CALL_DELAY_IN_MILLIS, TimeUnit.MILLISECONDS)
                .flatMap(clickOp -> {
                    // tryAcquire does not wait: if the group's permit is held at that moment, for
                    // example by a new click still updating the view, this operation is dropped
                    // with no backend call.
                    Semaphore semaphore = groupIdLocks.get(clickOp.groupId());
                    return semaphore.tryAcquire() ? Observable.just(clickOp) : Observable.<YublElementType.ClickOp>empty();
                })
                .flatMap(clickOp -> clickOp.callApi(elementApi)
                        .subscribeOn(scheduler.io())
                        .observeOn(scheduler.ui())
                        .withLatestFrom(yublSyncStateBehaviorSubject, (statusResponse, currentSyncState) -> Pair.create(statusResponse, currentSyncState))
                        .flatMap(statusSyncStatePair -> {
                            StatusResponse statusResponse = statusSyncStatePair.first;
                            // On success the group's pending operations are committed against the
                            // latest state, which is then cached and made current; any other
                            // status becomes FailedResponseException so the revert path below
                            // handles it.
                            if (statusResponse.isSuccess()) {
                                YublSyncState currentSyncState = statusSyncStatePair.second;
                                YublSyncState syncState = currentSyncState.commitPendingOperations(clickOp.groupId());
                                stateCache.put(syncState.serverState());
                                yublSyncStateBehaviorSubject.onNext(syncState);
                                return Observable.just(syncState);
                            }
                            return Observable.<YublSyncState>error(new FailedResponseException(statusResponse.status()));
                        })
                        .doOnError(throwable -> logger.error(TAG, "handleElementClick error ", throwable))
                        .onErrorReturn(throwable -> {
                            // The subject already holds a value by now, since the click was paired
                            // with it earlier, so first() returns without waiting.
                            YublSyncState currentSyncState = yublSyncStateBehaviorSubject.toBlocking().first();
                            // Only this group's pending operations are rolled back; the view moves
                            // to the reverted client state and the stream emits that state instead
                            // of an error, so later clicks still reach the backend.
                            YublSyncState syncState = currentSyncState.revertPendingOperations(clickOp.groupId());
                            currentSyncState.clientState().updateViewToState(getView(), syncState.clientState());
                            yublSyncStateBehaviorSubject.onNext(syncState);
                            return syncState;
                        })
                        .doOnTerminate(releaseLock(groupIdLocks, clickOp)));
    }

    /**
     * Asks the element's type for a click operation and lets it update the view; for each result,
     * its pending operations are recorded under its group id, the view moves to the new client
     * state and that state becomes current.
     */
    @NonNull
    private Func1<Pair<String, YublSyncState>, Observable<? extends YublElementType.ClickOp>> createClickOpAndUpdateView(@NonNull ConcurrentHashMap<String, Semaphore> groupIdLocks) {
        return elementIdYublStatePair -> {
            String elementId = elementIdYublStatePair.first;
            YublSyncState yublSyncState = elementIdYublStatePair.second;
            YublState serverState = yublSyncState.serverState();
            YublElementType yublElementType = serverState.getType(elementId);
            YublElementType.ClickOp clickOp = yublElementType.handleClick(elementId, yublSyncState, elementApi, analytics);

            YublViewContract view = getView();

            return clickOp.updateView(view, yublSyncState, navigation, permissions, reactiveLocationProvider)
                    .doOnNext(result -> {
                        YublSyncState newSyncState = yublSyncState.addPendingOperations(clickOp.groupId(), clickOp.pendingOperations());
                        yublSyncState.clientState().updateViewToState(view, newSyncState.clientState());
                        yublSyncStateBehaviorSubject.onNext(newSyncState);
                    })
                    .doOnError(throwable -> logger.error(TAG, "Error from update view", throwable))
                    .onErrorResumeNext(Observable.empty())
                    .map(result -> clickOp)
                    .doOnTerminate(releaseLock(groupIdLocks, clickOp))
                    .subscribeOn(scheduler.ui());
        };
    }

    /**
     * Gives back one permit of the click's group; it follows acquireLockForId once the view update
     * ends and tryAcquire once the backend call ends.
     */
    @NonNull
    private Action0 releaseLock(@NonNull ConcurrentHashMap<String, Semaphore> groupIdLocks, @NonNull YublElementType.ClickOp clickOp) {
        return () -> {
            Semaphore semaphore = groupIdLocks.get(clickOp.groupId());
            semaphore.release();
        };
    }

    // Blocks on a dedicated thread until the lock of the element's group is free.
    @NonNull
    private Observable<String> acquireLockForId(@NonNull YublState initialState, @NonNull ConcurrentHashMap<String, Semaphore> groupIdLocks, @NonNull String id) {
        // A new single-thread executor per click, so a blocked acquire ties up only that click's
        // thread; it is shut down when the wait ends or the subscriber unsubscribes.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        return Observable.fromCallable(() -> {
            YublElementType yublElementType = initialState.getType(id);
            String groupId = yublElementType.groupId(id, initialState);
            // putIfAbsent followed by get makes concurrent clicks on a new group share one
            // semaphore even when each created its own.
            groupIdLocks.putIfAbsent(groupId, new Semaphore(1));
            Semaphore semaphore = groupIdLocks.get(groupId);
            // Waits for the group's permit, for example while an earlier click of the group
            // updates the view or waits on the backend.
            semaphore.acquire();
            return id;
        })
                .subscribeOn(Schedulers.from(executor))
                .doOnTerminate(executor::shutdown)
                .doOnUnsubscribe(executor::shutdown)
                .observeOn(scheduler.ui());
    }

}
