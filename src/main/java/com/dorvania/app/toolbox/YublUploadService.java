/*
 * Tracks uploads of yubls posted to the public conversation and reports them through Rx subjects.
 * startedUploading registers an entry and adds its id to the pending list. uploadingComplete or
 * uploadingError then, after a fixed delay on a computation thread, removes the entry, ends its
 * per-yubl stream and drops the id from the list. Views read thumbnails, single-upload streams,
 * completions and the pending list, and the map and list change only under the map's lock.
 */
package com.dorvania.app.toolbox;

import android.support.annotation.NonNull;

import com.google.auto.value.AutoValue;
import com.dorvania.model.Yubl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action0;
import rx.schedulers.Schedulers;
import rx.subjects.AsyncSubject;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public enum YublUploadService implements UploadService {
    INSTANCE; // SINGLETON - tells the View Layer (and everywhere else) what's happening with Yubl Uploading

    /**
     * Delay before completion or error takes effect: after uploadingComplete is called at time t,
     * the entry can still be looked up until about t plus 8 seconds.
     */
    private static final int FAKE_UPLOAD_TIME_SECONDS = 8; // Used to simulate an upload

    private final Map<String, UploadingEntry> idToUploadingEntry = new HashMap<>();
    /**
     * Starts empty, so a new subscriber gets the current pending ids at once; each change emits a
     * new list.
     */
    private final BehaviorSubject<List<String>> pendingUploadsBehaviorSubject = BehaviorSubject.create(Collections.<String>emptyList());
    private PublishSubject<String> uploadCompleteSubject = PublishSubject.create();

    @Override
    @NonNull
    public String thumbImage(@NonNull String yublId) {
        // Throws NoSuchElementException unless the id is registered and not yet removed, so this
        // only works while an upload is in progress.
        UploadingEntry uploadingEntry = getUploadingEntry(yublId);
        return uploadingEntry.yubl().getThumbUrl();
    }

    @Override
    @NonNull
    public Observable<Void> yublUploadObservable(@NonNull String yublId) {
        UploadingEntry uploadingEntry = getUploadingEntry(yublId);
        // The stream emits no items; it only completes or errors, and as an AsyncSubject it
        // repeats that ending to late subscribers.
        return uploadingEntry.uploadingState();
    }

    @Override
    @NonNull
    public Observable<String> yublUploadComplete() {
        return uploadCompleteSubject;
    }

    @Override
    @NonNull
    public Observable<List<String>> pendingUploadsObservable() {
        return pendingUploadsBehaviorSubject.asObservable();
    }

    // Internal Stuff - package-private
    void startedUploading(@NonNull String conversationId, @NonNull Yubl yubl) {
        // Any conversation id other than exactly "public" makes this a no-op, so such uploads
        // never enter the map or the list.
        if(isPublic(conversationId)) {
            synchronized (idToUploadingEntry) {
                idToUploadingEntry.put(yubl.getId(), UploadingEntry.newInstance(yubl));
                // Copying leaves lists already sent to subscribers unchanged; a repeated id is
                // appended again and replaces the earlier map entry.
                List<String> pendingUploads = new ArrayList<>(pendingUploadsBehaviorSubject.getValue());
                pendingUploads.add(yubl.getId());
                pendingUploadsBehaviorSubject.onNext(pendingUploads);
            }
        }
    }

    void uploadingComplete(@NonNull String conversationId, @NonNull final String yublId) {
        if(isPublic(conversationId)) {
            Schedulers.computation().createWorker().schedule(new Action0() {
                @Override
                public void call() {
                    synchronized (idToUploadingEntry) {
                        UploadingEntry uploadingEntry = idToUploadingEntry.remove(yublId);
                        // The entry may already be gone; the list and the completion stream are
                        // still updated.
                        if (uploadingEntry != null) {
                            uploadingEntry.uploadingState().onCompleted();
                        }
                        removeFromUploading(yublId);

                        // Emitted after the list update, so a listener reacting to completion
                        // already sees the id gone from the pending list.
                        uploadCompleteSubject.onNext(yublId);
                    }
                }
            }, FAKE_UPLOAD_TIME_SECONDS, TimeUnit.SECONDS);
        }
    }

    void uploadingError(@NonNull String conversationId, @NonNull final String yublId, @NonNull final Throwable error) {
        if(isPublic(conversationId)) {
            Schedulers.computation().createWorker().schedule(new Action0() {
                @Override
                public void call() {
                    synchronized (idToUploadingEntry) {
                        UploadingEntry uploadingEntry = idToUploadingEntry.remove(yublId);
                        // Subscribers to this id's stream get the error; the completion stream
                        // gets nothing.
                        uploadingEntry.uploadingState().onError(error);
                        removeFromUploading(yublId);
                    }
                }
            }, FAKE_UPLOAD_TIME_SECONDS, TimeUnit.SECONDS);
        }
    }

    @NonNull
    private UploadingEntry getUploadingEntry(@NonNull String yublId) {
        UploadingEntry uploadingEntry;
        synchronized (idToUploadingEntry) {
            uploadingEntry = idToUploadingEntry.get(yublId);
        }
        if (uploadingEntry == null) {
            throw new NoSuchElementException("No yubl found with id: " + yublId);
        }
        return uploadingEntry;
    }

    private void removeFromUploading(@NonNull String yublId) {
        // Called only under the map's lock; the iterator removes every copy of the id, clearing
        // duplicates.
        List<String> pendingUploads = new ArrayList<>(pendingUploadsBehaviorSubject.getValue());
        Iterator<String> stringIterator = pendingUploads.iterator();
        while(stringIterator.hasNext()) if(stringIterator.next().equals(yublId)) stringIterator.remove();
        pendingUploadsBehaviorSubject.onNext(pendingUploads);
    }

    /*
    This Application must not start upload for any Private Conversations.
    Therefore, we need method to police that situation, to make sure nothing goes wrong.
     */
    private boolean isPublic(@NonNull String conversationId) {
        return conversationId.equals("public");
    }

    @AutoValue
    abstract static class UploadingEntry {
        static UploadingEntry newInstance(@NonNull Yubl yubl) {
            return new AutoValue_YublUploadService_UploadingEntry(AsyncSubject.<Void>create(), yubl);
        }

        @NonNull
        abstract AsyncSubject<Void> uploadingState();

        @NonNull
        abstract Yubl yubl();
    }
}
