/*
 * Caches remote videos as files in the app's private "video" folder and tells callers when each
 * file is ready. loadVideo checks for a finished file first, then an in-progress download, and
 * otherwise starts a new one. Callers' listeners are queued per URI and notified on the main
 * thread when the download ends. Downloads run through RxJava on a fixed three-thread pool,
 * writing a ".downloading" file that is renamed on success. activeDownloads records those
 * in-progress paths so that the cleanup started by the constructor, which removes partial files
 * and videos older than a day, skips them.
 */
package com.dorvania.app.feature.video;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.dorvania.app.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.OnErrorThrowable;
import rx.schedulers.Schedulers;

public class YublVideoProvider implements VideoProvider {

    private static final String TAG = "YublVideoProvider";
    /**
     * Size of the fixed download pool, so at most three downloads do network and disk work at the
     * same time.
     */
    private static final int MAX_CONCURRENT_VIDEO_DOWNLOADS = 3;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, the age past which cached videos are deleted at
     * construction.
     */
    private static final long TWENTY_FOUR_HOUR_MILLIS = 86400000L;
    private static final String VIDEO_DIR = "video";
    private static final String VIDEO_IN_DOWNLOAD_EXT = ".downloading";

    private final Context context;
    private final Logger logger;
    /**
     * Listeners waiting on each video URI string. After notification the list is emptied but stays
     * in the map under its key.
     */
    private final Map<String, List<Listener>> videoListenersMap = new

            HashMap<>();
    private final OkHttpClient client = new OkHttpClient();
    private final ExecutorService executorService;
    /**
     * Holds ".downloading" file paths, not URIs, for downloads this instance started. It is a
     * concurrent set because the cleanup reads it on an io thread while callbacks change it on the
     * main thread.
     */
    private final Set<String> activeDownloads =
            Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    public YublVideoProvider(@NonNull Context context, @NonNull final Logger logger) {
        this.context = context;
        this.logger = logger;
        this.executorService = Executors.newFixedThreadPool(MAX_CONCURRENT_VIDEO_DOWNLOADS);
        // Creates the folder before the cleanup below, which lists that folder's files.
        createVideoFolder(context);

        // The cleanup runs asynchronously on the io scheduler, so the constructor returns before
        // it finishes; only the delete count is logged.
        deleteOldVideos(context, TWENTY_FOUR_HOUR_MILLIS)
                .subscribe(deleteCount ->
                        logger.debug(TAG, "Delete count = " + deleteCount));
    }

    /**
     * Order matters here: a finished file is served at once from disk, and an ongoing download
     * only gains another listener, so no second request starts.
     */
    @Override
    public void loadVideo(@NonNull final Uri videoUri, @NonNull final Listener listener) {
        logger.debug(TAG, "loadVideo, videoUri = " + videoUri);
        if (isDownloaded(videoUri)) {
            logger.debug(TAG, "Video downloaded, videoUri = " + videoUri);
            listener.onVideoAvailable(getDownloadedFileUri(videoUri));
        } else if (isDownloading(videoUri)) {
            logger.debug(TAG, "Video downloading, videoUri = " + videoUri);
            handleDownloadInProgress(videoUri.toString(), listener);
        } else {
            handleNewDownload(videoUri.toString(), listener);
        }
    }

    /**
     * Prefetch variant: it makes the same checks but registers no listener, so nobody is told when
     * the download ends.
     */
    @Override
    public void loadVideo(@NonNull final Uri videoUri) {
        logger.debug(TAG, "loadVideo, videoUri = " + videoUri);
        if (isDownloaded(videoUri)) {
            logger.debug(TAG, "Video downloaded, videoUri = " + videoUri);
        } else if (isDownloading(videoUri)) {
            logger.debug(TAG, "Video downloading, videoUri = " + videoUri);
        } else {
            handleNewDownload(videoUri.toString());
        }
    }

    private boolean isDownloaded(@NonNull final Uri videoUri) {
        final File file = new File(getDownloadedPath(videoUri));
        return file.exists();
    }

    private boolean isDownloading(@NonNull final Uri videoUri) {
        final File file = new File(getDownloadingPath(videoUri));
        // Either check counts. The file appears only once the response is being written, and the
        // set covers the time before that.
        return file.exists() || activeDownloads.contains(getDownloadingPath(videoUri));
    }

    private
    @NonNull
    Uri getDownloadedFileUri(
            @NonNull final Uri videoUri) {
        return Uri.fromFile(new File(getDownloadedPath(videoUri)));
    }

    // The cached file name is the URI's path segments joined without separators.
    private
    @NonNull
    String getDownloadedPath(
            @NonNull final Uri videoUri) {
        final StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(getDirectoryPath(context));
        for (final String pathSegment : videoUri.getPathSegments()) {
            pathBuilder.append(pathSegment);
        }

        return pathBuilder.toString();
    }

    private
    @NonNull
    String getDownloadingPath(
            @NonNull final Uri videoUri) {
        // Example: "/data/files/video/ab.mp4.downloading", the name that marks an unfinished
        // download.
        return getDownloadedPath(videoUri) + VIDEO_IN_DOWNLOAD_EXT;
    }

    private
    @NonNull
    String getDirectoryPath(@NonNull final Context context) {
        final StringBuilder builder = new StringBuilder();
        builder.append(context.getFilesDir()).append("/").append(VIDEO_DIR).append("/");
        return builder.toString();
    }

    private void handleDownloadInProgress(
            @NonNull final String videoUri,
            @NonNull final Listener listener) {
        logger.debug(TAG, "Video downloading, videoUri = " + videoUri);
        // getListeners returns a new, unstored list for an unknown URI, so the put is what keeps
        // it. For a known URI it stores the same list again.
        final List<Listener> videoListeners = getListeners(videoListenersMap, videoUri);
        videoListeners.add(listener);
        videoListenersMap.put(videoUri, videoListeners);
    }

    private void handleNewDownload(
            @NonNull final String videoUri,
            @NonNull final Listener listener) {
        final List<Listener> videoListeners = getListeners(videoListenersMap, videoUri);
        videoListeners.add(listener);
        videoListenersMap.put(videoUri, videoListeners);

        logger.debug(TAG, "Starting video download videoUri = " + videoUri);
        // Recreated here in case the folder has been removed since construction.
        createVideoFolder(context);

        handleNewDownload(videoUri);
    }

    private void handleNewDownload(
            @NonNull final String videoUri) {
        // Recorded before the asynchronous work starts, so isDownloading reports true right away,
        // before any file exists.
        activeDownloads.add(getDownloadingPath(Uri.parse(videoUri)));
        // observeOn moves both callbacks to the Android main thread, so listener calls and
        // listener-map changes happen there.
        download(videoUri)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        uri -> {
                            logger.debug(TAG, "Video download complete, uri = " + uri);
                            activeDownloads.remove(getDownloadingPath(Uri.parse(videoUri)));
                            final List<Listener> videoListeners =
                                    getListeners(videoListenersMap, videoUri);
                            for (final Listener videoListener : videoListeners) {
                                videoListener.onVideoAvailable(getDownloadedFileUri(Uri.parse
                                        (videoUri)));
                            }
                            // Clears the list that stays in the map, so later listeners for this
                            // URI start from an empty list.
                            videoListeners.clear();
                        },
                        throwable -> {
                            logger.error(TAG, "Video download failed, video = " + videoUri + ", " +
                                    "error = " + throwable);
                            activeDownloads.remove(getDownloadingPath(Uri.parse(videoUri)));
                            // onFailed accepts only an Exception. For any other Throwable the path
                            // is still removed from activeDownloads, but the queued listeners are
                            // not called or cleared.
                            if (throwable instanceof Exception) {
                                final List<Listener> videoListeners =
                                        getListeners(videoListenersMap, videoUri);
                                for (final Listener videoListener : videoListeners) {
                                    videoListener.onFailed((Exception) throwable);
                                }
                                videoListeners.clear();
                            }
                        });
    }

    private
    @NonNull
    Observable<Uri> download(@NonNull final String requestUri) {
        // The file is checked again when the download is subscribed. If it finished after
        // loadVideo's check, its URI is emitted without a network call.
        return Observable.just(requestUri)
                .flatMap(uri -> {
                    final File file = new File(getDownloadedPath(Uri.parse(requestUri)));
                    if (file.exists()) {
                        logger.debug(TAG, "File already exists");
                        return Observable.just(Uri.fromFile(file));
                    } else {
                        final File fileToDownload = new File(getDownloadingPath(Uri.parse
                                (requestUri.toString())));
                        // subscribeOn the pool moves the blocking HTTP and file work off the
                        // calling thread and shares the three threads among all downloads.
                        return getUriObservable(requestUri, uri, fileToDownload)
                                .subscribeOn(Schedulers.from(executorService));
                    }
                });
    }

    // Downloads into the ".downloading" file, then renames it to the final cached file.
    private
    @NonNull
    Observable<Uri> getUriObservable(
            @NonNull final String requestUri,
            @NonNull final String uri,
            @NonNull final File file) {
        // The create body runs once for each subscriber, and the isUnsubscribed checks skip the
        // request and the write for a cancelled one.
        return Observable.create(sub -> {
            if (!sub.isUnsubscribed()) {
                final Request request = new Request.Builder()
                        .url(requestUri.toString())
                        .build();
                try {
                    // The ".downloading" file is created only after a successful response, once
                    // the sink opens. Until then isDownloading() relies on activeDownloads.
                    final Response response = client.newCall(request).execute();
                    // For a non-success status the body is closed to release the connection, and
                    // the outer catch handles it like any other I/O failure.
                    if (!response.isSuccessful()) {
                        response.body().close();
                        throw new IOException();
                    }
                    // If the subscriber left while the request ran, the body is closed and no file
                    // is written, so nothing needs deleting.
                    if (sub.isUnsubscribed()) {
                        response.body().close();
                        return;
                    }
                    // Okio.sink(file) creates or truncates the ".downloading" file, and the
                    // buffered sink is closed in the finally block.
                    final BufferedSink sink = Okio.buffer(Okio.sink(file));
                    try {
                        sink.writeAll(response.body().source());
                    } catch (IOException io) {
                        logger.debug(TAG, "Deleting failed download, file = " + file
                                .getAbsoluteFile());
                        deleteIfExists(file);
                        // OnErrorThrowable is a RuntimeException, so this escapes the outer
                        // IOException catch and the partial file is not deleted a second time; the
                        // URI is attached as its last cause.
                        throw OnErrorThrowable.from(OnErrorThrowable
                                .addValueAsLastCause(io, uri));
                    } finally {
                        sink.close();
                    }

                    final File downloadSuccessFile = new File(getDownloadedPath(Uri.parse
                            (requestUri)));
                    // Renaming turns the partial file into the cached file that isDownloaded and
                    // the flatMap check look for.
                    file.renameTo(downloadSuccessFile);

                    sub.onNext(Uri.fromFile(downloadSuccessFile));
                    sub.onCompleted();
                } catch (IOException io) {
                    // Reached when the request, the status check or the sink open or close fails.
                    // deleteIfExists handles a file that was never created.
                    logger.debug(TAG, "Deleting failed download, file = " + file.getAbsoluteFile());
                    deleteIfExists(file);
                    throw OnErrorThrowable.from(OnErrorThrowable
                            .addValueAsLastCause(io, uri));
                }
            }
        });
    }

    private
    @NonNull
    <T> List<T> getListeners(
            @NonNull Map<String, List<T>> map,
            @NonNull String key) {
        List<T> list = map.get(key);
        // A missing key yields a fresh list that is not put into the map; callers must store it
        // themselves.
        return list == null ? new ArrayList<>() : list;
    }

    private void createVideoFolder(@NonNull Context context) {
        final File file = new File(getDirectoryPath(context));
        if (!file.exists()) {
            // mkdir creates only the last folder level, which is enough because the app's files
            // directory already exists as its parent.
            file.mkdir();
        }
    }

    private boolean deleteIfExists(@NonNull final File file) {
        // Short-circuits: if the file is absent, it returns false without calling delete.
        return file.exists() && file.delete();
    }

    private Observable<Integer> deleteOldVideos(@NonNull final Context context, long olderThan) {
        // fromCallable defers the directory scan until subscription, and subscribeOn runs it on
        // the io scheduler.
        return Observable.<Integer>fromCallable(() -> performDelete(context, olderThan))
                .subscribeOn(Schedulers.io());
    }

    // Removes leftover partial downloads and videos last modified more than olderThan ms ago.
    private int performDelete(@NonNull final Context context, long olderThan) {
        final File videoDir = new File(getDirectoryPath(context));
        // The time is read once, so every file is compared against the same moment.
        final long currentTimeMillis = System.currentTimeMillis();
        int deleteCount = 0;
        for (final File video : videoDir.listFiles()) {
            // Downloads started by this instance are skipped, so any other ".downloading" file
            // here is a leftover from an earlier run.
            if (activeDownloads.contains(video.getAbsolutePath())) continue;
            if (video.getAbsolutePath().endsWith(VIDEO_IN_DOWNLOAD_EXT)) {
                logger.debug(TAG, "Deleting partially downloaded, file = " + video
                        .getAbsolutePath());
                video.delete();
                deleteCount++;
            } else {
                long modifiedTimeMillis = video.lastModified();
                // Example: with olderThan 86,400,000, a file modified 25 hours ago has an age of
                // 90,000,000 ms and is deleted; one modified 23 hours ago is kept.
                if (currentTimeMillis - modifiedTimeMillis > olderThan) {
                    logger.debug(TAG, "Deleting file = " + video.getAbsolutePath());
                    video.delete();
                    deleteCount++;
                }
            }
        }

        // The count covers partial files and aged videos together, including ones whose delete
        // call returned false.
        return deleteCount;
    }
}
