/*
 * Manages sticker resources: bitmap files in the resources cache directory, the sticker pack and
 * button catalogues, zipped assets and file uploads. Catalogue and asset requests go through the
 * shared config with an overridden host. An asset is first looked up in the assets cache by a
 * queued task and is fetched over the network only when that lookup errors or returns nothing. On
 * a new app version the constructor records the version, wipes the app cache directory in the
 * background and refetches the catalogues afterwards; otherwise it fetches them at once.
 */
package com.dorvania.model.internal.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.dorvania.model.BaseSubscriber;
import com.dorvania.model.FileWrapper;
import com.dorvania.model.Subscriber;
import com.dorvania.model.assets.Asset;
import com.dorvania.model.internal.GetCachedAssetHandler;
import com.dorvania.model.internal.InternalUriBuilder;
import com.dorvania.model.internal.InternalUtils;
import com.dorvania.model.internal.Request;
import com.dorvania.model.internal.adapter.decoder.PackJsonDecoder;
import com.dorvania.model.internal.adapter.decoder.PacksJsonDecoder;
import com.dorvania.model.internal.network.NetworkZippedAssetResponseHandler;
import com.dorvania.model.internal.service.FileUploadService;
import com.dorvania.model.internal.tasks.Task;
import com.dorvania.model.packs.Pack;
import com.dorvania.model.packs.Packs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class ResourceModel {

    /**
     * Appended to stickersBasePath: assets become {base}/Zip/{id}.zip, and the catalogues are JSON
     * files under Stickers.
     */
    private static final String ELEMENTS_PATH = "/Zip/";
    private static final String PACKS_PATH = "/Stickers/packs.json";
    private static final String BUTTONS_PATH = "/Stickers/buttons.json";

    private static final String TAG = "ResourceModel";

    private static final String EXT_ZIP = ".zip";

    // System property yubl.server replaces the sticker host with that server's "/s3" path.
    private static final String SERVER = System.getProperty("yubl.server");
    private static final String ELEMENTS_SERVER_OVERRIDE = SERVER == null ? "https://s3-eu-west-1.amazonaws.com" : SERVER + "/s3";

    private SharedModelConfig config;
    /**
     * Prefix shared by every sticker path and by getBaseServerPath.
     */
    private String stickersBasePath;

    /**
     * The version is recorded before the clear task starts, so the next construction takes the
     * fetch-only branch. In the new-version branch the catalogues are fetched from onPostExecute,
     * so the refetch begins only after the wipe has finished.
     */
    public ResourceModel(@NonNull SharedModelConfig config, @NonNull String sharedModelPath) {
        this.config = config;
        this.stickersBasePath = sharedModelPath;

        if (config.isNewAppVersion()) {
            config.setCurrentAppVersion();
            new ClearAssetsCacheTask().execute();
        } else {
            getAndCachePacksAndButtons();
        }
    }

    /**
     * Encodes the bitmap as JPEG at quality 90 in memory, writes it to a new UUID-named file in
     * the resources cache directory and returns that file's absolute path. A null bitmap returns
     * null. The returned path passes deleteResourceFile's prefix check.
     */
    @Nullable
    public String put(@Nullable Bitmap bitmap) {
        String uri = null;
        if (bitmap != null) {
            File file = createResourceFile();
            if (file != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                byte[] byteArray = baos.toByteArray();

                ByteArrayInputStream in = new ByteArrayInputStream(byteArray);
                InternalUtils.saveToFile(file, in);
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error closing input stream, exception = " + e);
                    e.printStackTrace();
                }

                uri = file.getAbsolutePath();
            }
        }

        return uri;
    }

    /**
     * Deletes only paths that begin with the resources cache directory; null or any other path
     * returns false without touching the disk.
     */
    public boolean deleteResourceFile(@Nullable String uri) {
        boolean result = false;
        if (uri != null && isValidResourceUri(uri)) {
            File file = new File(uri);
            result = file.delete();
        }

        return result;
    }

    /**
     * Requests {base}/Stickers/packs.json from the overridden host, and the result reaches the
     * subscriber through config.submit.
     */
    public void getPacks(@NonNull Subscriber<Packs> subscriber) {
        String path = stickersBasePath + PACKS_PATH;
        Request<Packs> request = new Request.Builder<Packs>().get(path).overrideServer(ELEMENTS_SERVER_OVERRIDE).decoder(new PacksJsonDecoder()).offline().build();

        config.submit(request, subscriber);
    }

    public void getButtons(@NonNull Subscriber<Pack> subscriber) {
        String path = stickersBasePath + BUTTONS_PATH;
        Request<Pack> request = new Request.Builder<Pack>().get(path).overrideServer(ELEMENTS_SERVER_OVERRIDE).decoder(new PackJsonDecoder()).offline().build();

        config.submit(request, subscriber);
    }

    /**
     * Builds the zip path, e.g. base "s" and id "a1" give s/Zip/a1.zip, then runs the lookup on
     * the task queue.
     */
    public void getAsset(@NonNull String assetId, @NonNull Subscriber<Asset> subscriber) {
        String path = stickersBasePath + ELEMENTS_PATH + assetId + EXT_ZIP;
        GetAssetTask task = new GetAssetTask(assetId, path, subscriber);
        config.tasks().submit(task);
    }

    /**
     * The constructor subscribes right away on the caller's thread, under a URI built from the
     * request path, so the subscriber is registered before run can publish anything.
     */
    private final class GetAssetTask extends Task<Asset> {

        private final String assetId;
        private final String path;
        private final Subscriber<Asset> subscriber;
        private final Request<Asset> request;
        private final Uri subscriptionUri;

        public GetAssetTask(String assetId, String path, Subscriber<Asset> subscriber) {
            this.assetId = assetId;
            this.path = path;
            this.subscriber = subscriber;
            // No server override here: this request only carries the path for the cache handler
            // and for building the subscription URI.
            this.request = new Request.Builder<Asset>().get(path).build();

            this.subscriptionUri = InternalUriBuilder.buildUri(request.getPath());
            config.subscriptions().subscribe(subscriptionUri, subscriber);
        }

        @Override
        public void run() {
            // Serve the asset from the local cache, falling back to the network
            new GetCachedAssetHandler(config.getAssetsCacheDir(), assetId).handleRequest(request);
            // An error and a null result are treated alike and fall back to the network; only a
            // cache hit is published from here, as an update followed by completion.
            if (request.hasError()) {
                loadRemoteAsset(path, assetId, subscriber);
            } else {
                Asset assetFile = request.getResult();
                if (assetFile == null) {
                    loadRemoteAsset(path, assetId, subscriber);
                } else {
                    config.subscriptions().notifyUpdate(subscriptionUri, assetFile);
                    config.subscriptions().notifyComplete(subscriptionUri);
                }
            }
        }

        /**
         * Uses the overridden host and a response handler bound to the assets cache directory and
         * asset id; the result reaches the same subscriber through config.submit.
         */
        private void loadRemoteAsset(@NonNull String path, @NonNull String assetId, @NonNull Subscriber<Asset> subscriber) {
            Request<Asset> request = new Request.Builder<Asset>().get(path)
                    .overrideServer(ELEMENTS_SERVER_OVERRIDE)
                    .networkResponseHandler(new NetworkZippedAssetResponseHandler(config.getAssetsCacheDir(), assetId))
                    .offline().build();
            config.submit(request, subscriber);
        }
    }

    @NonNull
    public String getBaseServerPath() {
        // Host, then "/", then the base path, with no trailing slash.
        return ELEMENTS_SERVER_OVERRIDE + "/" + stickersBasePath;
    }

    /**
     * Subscribes only when a subscriber is given, under a URI derived from the file wrapper, and
     * then starts the upload service.
     */
    public void uploadFile(@NonNull Context context, @NonNull FileWrapper fileWrapper, Subscriber<FileWrapper> subscriber) {
        if (subscriber != null) {
            Uri uri = InternalUriBuilder.fromFile(fileWrapper);
            config.subscriptions().subscribe(uri, subscriber);
        }
        FileUploadService.uploadFile(context, fileWrapper);
    }

    private File getResourceFile(String uri) {
        File file = null;
        if (uri == null) {
            file = createResourceFile();
        } else if (isValidResourceUri(uri)) {
            file = new File(uri);
        }

        return file;
    }

    /**
     * A fresh UUID names each file so separate puts get separate files; nothing is created on disk
     * here.
     */
    private File createResourceFile() {
        File dir = config.getResourcesCacheDir();
        String resourceID = InternalUtils.generateUUID();
        return new File(dir, resourceID);
    }

    /**
     * Plain string prefix test against the directory's absolute path.
     */
    private boolean isValidResourceUri(String uri) {
        File dir = config.getResourcesCacheDir();
        return uri.startsWith(dir.getAbsolutePath());
    }

    /**
     * Sends both catalogue requests with BaseSubscriber instances, so nothing in this class uses
     * the results.
     */
    private void getAndCachePacksAndButtons() {
        getPacks(new BaseSubscriber<Packs>());
        getButtons(new BaseSubscriber<Pack>());
    }

    /**
     * Wipes the app's whole cache directory, not just the assets cache, in doInBackground;
     * onPostExecute then starts the catalogue fetch.
     */
    private final class ClearAssetsCacheTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            File directory = config.getContext().getCacheDir();
            fileDelete(directory);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            getAndCachePacksAndButtons();
        }

        /**
         * Deletes depth first, emptying each directory before deleting it, because File.delete
         * fails on a non-empty directory. The root that is passed in is emptied but not deleted.
         */
        private void fileDelete(File file) {
            File listedFiles[] = file.listFiles();
            for (File listedFile : listedFiles) {
                if (listedFile.isDirectory()) {
                    fileDelete(listedFile);
                }
                listedFile.delete();
            }
        }
    }
}
