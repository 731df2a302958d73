/*
 * Buffers analytics events in a cache and uploads them as batches over two independent streams,
 * standard and onboarding. reportClientEvent pushes the event into one PublishSubject and null
 * into the other. Each subject feeds a pipeline on its own single-thread executor, which merges
 * the event into the cached list, posts the whole list when it is non-empty and clears that cache
 * key once a response arrives. A failed post is dropped silently, so the list stays cached and is
 * posted again, with any new events, on that stream's next emission. Install and push data are
 * cached separately and attached to onboarding lists.
 */
package com.dorvania.app.analytics.bigquery;

import android.support.annotation.NonNull;

import com.dorvania.app.analytics.bigquery.model.BigQueryResponse;
import com.dorvania.app.analytics.bigquery.model.ClientEvent;
import com.dorvania.app.analytics.bigquery.model.ClientEventList;
import com.dorvania.app.analytics.bigquery.model.InstallData;
import com.dorvania.app.analytics.bigquery.model.PushNotificationData;
import com.dorvania.app.network.Cache;
import com.dorvania.app.rx.RxScheduler;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * Service class wrapping the big query api. All events are cached before send to a big query subscriber.
 * This is to make sure no events are lost when the connection goes down.
 */

public class BigQueryService {
    /**
     * Cap per cached list; addItemToCache drops the oldest event once a list would exceed it.
     */
    private static final int MAX_CACHED_EVENTS = 100;
    private static final String CACHE_BIG_QUERY_STANDARD = "BigQuery";
    private static final String CACHE_BIG_QUERY_ONBOARDING = "BigQueryOnboarding";
    private static final String CACHE_INSTALL_DATA = "InstallData";
    private static final String CACHE_PUSH_NOTIFICATION_DATA = "PushNotificationData";
    private final BigQueryApi api;
    private final RxScheduler scheduler;
    private final PublishSubject<ClientEvent> newStandardEventSubject = PublishSubject.create();
    private final PublishSubject<ClientEvent> newOnboardingEventSubject = PublishSubject.create();
    private final Cache cache;

    public BigQueryService(@NonNull final BigQueryApi api, @NonNull final RxScheduler scheduler, @NonNull final Cache cache) {
        this.api = api;
        this.scheduler = scheduler;
        this.cache = cache;

        // One thread per stream keeps the read-modify-write of each cache key sequential within
        // that stream.
        ExecutorService standardExecutor = Executors.newSingleThreadExecutor();
        // handle events for default analytic logging
        handleClientEvent(newStandardEventSubject,
                standardExecutor,
                CACHE_BIG_QUERY_STANDARD,
                api::postClientEventList,
                this::getStandardClientEventsObservable);

        ExecutorService onboardingExecutor = Executors.newSingleThreadExecutor();
        handleClientEvent(newOnboardingEventSubject,
                onboardingExecutor,
                CACHE_BIG_QUERY_ONBOARDING,
                api::postOnboardingClientEventList,
                this::getOnboardingClientEventsObservable);
    }

    void setInstallData(@NonNull InstallData installData) {
        cache.put(CACHE_INSTALL_DATA, installData);
    }

    void setPushNotificationData(@NonNull PushNotificationData pushNotificationData) {
        cache.put(CACHE_PUSH_NOTIFICATION_DATA, pushNotificationData);
    }

    /**
     * Synchronized so that calls from here never hand the subjects onNext concurrently, which Rx
     * observers require. The null sent to the other stream adds nothing but still triggers it, so
     * every report also retries any events left cached on the opposite stream.
     */
    synchronized void reportClientEvent(@NonNull ClientEvent clientEvent, boolean onboardingEvent) {
        // onboarding events are not send in the standard call
        newStandardEventSubject.onNext(onboardingEvent ? null : clientEvent);
        newOnboardingEventSubject.onNext(!onboardingEvent ? null : clientEvent);
    }

    private Subscription handleClientEvent(@NonNull PublishSubject<ClientEvent> eventSubject,
                                           @NonNull final Executor executor,
                                           @NonNull String cacheType,
                                           @NonNull Func1<ClientEventList, Observable<BigQueryResponse>> apiCall,
                                           @NonNull Func1<ClientEvent, Observable<ClientEventList>> clientEventListFunc1) {
        // onErrorResumeNext(Observable.empty()) turns a failed post into no response, so the
        // subject subscription survives and the cache is not cleared, leaving the batch for the
        // next emission.
        return eventSubject.subscribeOn(Schedulers.from(executor))
                .observeOn(Schedulers.from(executor))
                .flatMap(clientEvent -> clientEventListFunc1.call(clientEvent))
                .filter(yublClientResponseList -> yublClientResponseList.events().size() > 0)
                .flatMap(yublClientResponseList -> apiCall.call(yublClientResponseList).onErrorResumeNext(Observable.empty()))
                .subscribe(response -> cache.put(cacheType, null));  // clear entire cache after successful api call
    }

    /** observable summarizing all cached client events */
    @NonNull
    final Observable<ClientEventList> getStandardClientEventsObservable(@NonNull ClientEvent clientEvent) {
        ClientEventList cacheClientEventList = cache.get(CACHE_BIG_QUERY_STANDARD, ClientEventList.class);
        // A missing list is replaced by an empty one, so the first event starts a new batch.
        if (cacheClientEventList == null) {
            cacheClientEventList = ClientEventList.builder()
                    .events(new ArrayList<>())
                    .build();
        }
        // A null event leaves the cache as it is and only re-emits the pending list for another
        // post.
        if (clientEvent != null) {
            addItemToCache(cacheClientEventList, clientEvent);
            cache.put(CACHE_BIG_QUERY_STANDARD, cacheClientEventList);
        }
        return Observable.just(cacheClientEventList);
    }

    /** Observable summarizing all cached onboarding client events */
    @NonNull
    final Observable<ClientEventList> getOnboardingClientEventsObservable(@NonNull ClientEvent clientEvent) {
        ClientEventList onboardingClientEventList = cache.get(CACHE_BIG_QUERY_ONBOARDING, ClientEventList.class);
        InstallData installData = cache.get(CACHE_INSTALL_DATA, InstallData.class);
        PushNotificationData pushNotificationData = cache.get(CACHE_PUSH_NOTIFICATION_DATA, PushNotificationData.class);
        // Rebuilt on every call so the latest cached install and push data are attached, even to
        // events cached before that data arrived; the event list itself is carried over.
        onboardingClientEventList = ClientEventList.builder()
                .events(onboardingClientEventList != null ? onboardingClientEventList.events() : new ArrayList<>())
                .installData(installData)
                .pushNotification(pushNotificationData)
                .build();

        if (clientEvent != null) {
            addItemToCache(onboardingClientEventList, clientEvent);
            cache.put(CACHE_BIG_QUERY_ONBOARDING, onboardingClientEventList);
        }

        return Observable.just(onboardingClientEventList);
    }

    private void addItemToCache(@NonNull final ClientEventList cacheClientEventList, @NonNull final ClientEvent clientEvent) {
        // Example: with 100 events cached, the 101st is appended, the size of 101 exceeds the cap,
        // and index 0, the oldest, is removed, leaving 100.
        cacheClientEventList.events().add(clientEvent);
        // avoid cache getting too big. Remove first element if max size is hit.
        if (cacheClientEventList.events().size() > MAX_CACHED_EVENTS) {
            cacheClientEventList.events().remove(0);
        }
    }
}
