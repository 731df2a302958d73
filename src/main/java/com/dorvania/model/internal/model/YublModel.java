/*
 * Coordinates yubls between the server, the local data layer reached through config.dal(), and
 * URI-keyed subscriptions. Reads, deletes, shares and unshares are Request builders passed to
 * config.submit, with before and after hooks that read from or write to the local store. Posting
 * works differently: it saves the yubl locally at once, notifies subscribers, and then either
 * dispatches asset uploads or asks the sync manager for a sync. A separate pair of methods stashes
 * one draft yubl and its asset list in shared preferences and reads it back. Every collaborator is
 * reached through the SharedModelConfig given to the constructor.
 */
package com.dorvania.model.internal.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.dorvania.model.Background;
import com.dorvania.model.FileWrapper;
import com.dorvania.model.Model;
import com.dorvania.model.Subscriber;
import com.dorvania.model.SuccessResult;
import com.dorvania.model.SyncState;
import com.dorvania.model.Yubl;
import com.dorvania.model.YublStash;
import com.dorvania.model.internal.InternalUriBuilder;
import com.dorvania.model.internal.InternalUtils;
import com.dorvania.model.internal.Request;
import com.dorvania.model.internal.RequestRunnable;
import com.dorvania.model.internal.adapter.YublAssetsAdapter;
import com.dorvania.model.internal.adapter.decoder.YublJsonDecoder;
import com.dorvania.model.internal.adapter.encoder.YublJsonEncoder;
import com.dorvania.model.internal.service.FileUploadService;
import com.dorvania.model.internal.tasks.Task;
import com.dorvania.model.toolbox.PreferenceUtils;
import com.dorvania.model.toolbox.YublUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class YublModel
{
    private static final String TAG = YublModel.class.getSimpleName();

    /**
     * Path segments appended after the conversation id; e.g. a get builds
     * <endpoint>/<conversationId>/yubls/<yublId>/data and a share builds
     * <endpoint>/<conversationId>/yubls/<yublId>/share.
     */
    private static final String PATH_YUBLS = "yubls";
    private static final String PATH_DATA = "data";
    private static final String PATH_SHARE = "share";

    /**
     * Keys that stashYubl writes and unstashYubl reads, so both methods must keep using the same
     * pair.
     */
    private static final String PREFERENCE_YUBL = "yubl";
    private static final String PREFERENCE_ASSETS = "assets";

	/**
	 * Shared source of the data layer, subscriptions, task queue, network, sync manager and
	 * context used by every method here.
	 */
	private SharedModelConfig config;

    public YublModel(SharedModelConfig config)
    {
        this.config = config;
    }

    /**
     * Fetches one yubl. The before hook answers from the local store when it holds a non-summary
     * copy. The after hook takes whatever result the request holds, marks it synced, fills missing
     * timestamp and share fields from the stored row, and writes it back, so a stored summary gets
     * replaced by the full yubl.
     */
    public void getYubl(String conversationId, String yublId, Subscriber<Yubl> subscriber)
    {
         Request.Builder<Yubl> builder = new Request.Builder<Yubl>()
            .get(ConversationModel.getConversationEndpoint(conversationId))
            .path(conversationId).path(PATH_YUBLS).path(yublId).path(PATH_DATA)
            .decoder(new YublJsonDecoder(conversationId, yublId))
            .before(new RequestRunnable<Yubl>() {
                @Override public void run(Request<Yubl> request) {
                    Yubl yublFromDb = config.dal().getYubl(yublId);
                    // A summary row is not enough to answer the request, so in that case the
                    // result stays unset.
                    if (yublFromDb != null && !YublUtils.isSummary(yublFromDb)) {
                        // If we found a full Yubl with the given id we set the result with it.
                        request.setResult(yublFromDb);
                    }
                }
            })
            .after(new RequestRunnable<Yubl>() {
                @Override public void run(Request<Yubl> request) {
                    Yubl yubl = request.getResult();
                    if (yubl != null) {
                        // Mark the yubl as synced.
                        yubl.setSyncState(SyncState.SYNCED);

                        // Update our detailed Yubl with more info from the yubl that came from the local database copy.
                        updateYublWithDataFromLocalCopy(yubl);

                        // Store the yubl in the local database for later use.
                        config.dal().putYubl(yubl);
                    }
                }
            });

        // Submitted under the same fromYubl URI that postYubl notifies and deleteYubl's after hook
        // deletes, keyed by conversation and yubl id.
        config.submit(builder.build(), InternalUriBuilder.fromYubl(conversationId, yublId), subscriber);
    }

    /**
     * Reads the stored copy of the same id before putYubl overwrites it; if nothing is stored, the
     * server data is kept as it came.
     */
    private void updateYublWithDataFromLocalCopy(@NonNull Yubl yubl)
    {
        Yubl yublFromDatabase = config.dal().getYubl(yubl.getId());
        if (yublFromDatabase != null)
        {
            updateYublWithTimestampFromDatabase(yubl, yublFromDatabase);
            updateYublWithSharedInfoFromDatabase(yubl, yublFromDatabase);
        }
    }

    private void updateYublWithTimestampFromDatabase(@NonNull Yubl yubl, @NonNull Yubl yublFromDatabase)
    {
        // Only a missing timestamp is filled, so a server timestamp is never replaced. A stored
        // actual timestamp that is null or 0 ms counts as no value; e.g. stored time 0 leaves
        // yubl.getTimestamp() null.
        if (yubl.getTimestamp() == null)
        {
            Date databaseTimestamp = yublFromDatabase.getActualTimestamp();
            if (databaseTimestamp != null && databaseTimestamp.getTime() != 0)
            {
                yubl.setTimestamp(databaseTimestamp);
            }
        }
    }

    private void updateYublWithSharedInfoFromDatabase(@NonNull Yubl yubl, @NonNull Yubl yublFromDatabase)
    {
        // Each share field is filled on its own, so a response with a share count but no
        // sharedByMe keeps its count and takes only the flag from the database.
        if (yubl.getSharedByMe() == null)
        {
            yubl.setSharedByMe(yublFromDatabase.getSharedByMe());
        }

        if (yubl.getShareCount() == null)
        {
            yubl.setShareCount(yublFromDatabase.getShareCount());
        }
    }

    /**
     * Posts optimistically: on the task thread the yubl is saved locally and announced to
     * subscribers before anything reaches the server. Sending it is left to the file upload
     * service or the sync manager.
     */
    public void postYubl(final String conversationId, final Yubl yubl, final Subscriber<Yubl> subscriber)
    {
        // Let's submit this operation as a task.
        final Uri uri = InternalUriBuilder.fromYubl(conversationId, yubl.getId());

        // Subscribe before the task runs.
        config.subscriptions().subscribe(uri, subscriber);

        // Submit as a task.
        config.tasks().submit(new Task() {

            @Override public void run() {
                // Find out if we have any assets we need to upload.
                List<FileWrapper> assetsToUpload = new YublAssetsAdapter(yubl).getAssets();
                // e.g. a yubl with two image files gives size 2 and state PENDING_FILE_UPLOAD;
                // with no files it becomes PENDING and a sync is requested right away.
                boolean needsAssetUploads = (assetsToUpload.size() > 0);

                // Update the yubl timestamp to *now*.
                Date now = new Date();

                // Make sure to set the conversation id.
                yubl.setConversationId(conversationId);

                // Make sure to set the yubl into the correct
                // sync state, depending on whether we have
                // assets to upload or not.
                yubl.setSyncState(needsAssetUploads ? SyncState.PENDING_FILE_UPLOAD : SyncState.PENDING);

                // Make sure to set the correct timestamps.
                yubl.setCreatedAt(now);
                // createdAt and timestamp share one Date taken at task run time, so both equal the
                // moment of posting even if newYubl built the yubl earlier.
                yubl.setTimestamp(now);

                // Make sure to set the creator object.
                String myId = Model.account().getCurrentUserId();
                // The creator is whatever the local store returns for the current account id,
                // looked up at post time.
                yubl.setCreator(config.dal().getUser(myId));

                // Store the Yubl into the database.
                config.dal().putYubl(yubl);

                // Notify the subscribers of the URI.
                config.subscriptions().notifyUpdate(uri, yubl);

                // If we have any asset uploads to perform
                // we do them first. Otherwise we request
                // a normal sync.
                if (needsAssetUploads)
                {
                    // Dispatch all asset uploads.
                    for (FileWrapper file : assetsToUpload)
                    {
                        // Each file goes to the upload service on its own; this branch requests no
                        // sync.
                        FileUploadService.uploadFile(config.getContext(), file);
                    }
                }
                else
                {
                    // The yubl has no assets to upload.
                    // Let's request a SYNC process.
                    config.syncManager().requestSync();
                }
            }
        });
    }

    /**
     * Deletes on the server. The after hook then removes the local row and sends a delete
     * notification on the yubl URI, so subscribers of getUriForYubl hear of it.
     */
    public void deleteYubl(String conversationId, final String yublId, Subscriber<Yubl> subscriber)
    {
        final Uri uri = InternalUriBuilder.fromYubl(conversationId, yublId);
        Request.Builder<Yubl> builder = new Request.Builder<Yubl>()
            .delete(ConversationModel.getConversationEndpoint(conversationId)).path(conversationId).path(PATH_YUBLS).path(yublId)
            .after(new RequestRunnable<Yubl>() {
                @Override public void run(Request<Yubl> request) {
                    config.dal().deleteYubl(yublId);
                    config.subscriptions().notifyDelete(uri);
                }
            });

        config.submit(builder.build(), InternalUriBuilder.fromYubl(conversationId, yublId), subscriber);
    }

    public void reportYubl(String yublId, Subscriber<SuccessResult> subscriber)
    {
        // Reports bypass the Request builder: the subscriber is registered on a separate report
        // URI, and the network result reaches it through GetData bound to that URI.
        Uri uri = InternalUriBuilder.buildUri("report", yublId);
        config.subscriptions().subscribe(uri, subscriber);
        config.network().reportYubl(yublId, new GetData<SuccessResult>(uri, config.subscriptions()));
    }

    /**
     * POSTs to the share path of the endpoint obtained with the extra true flag. On a decoded
     * result the store records the yubl as shared by me, with the share count the server returned.
     * Subscribers are keyed by fromSharedYubl, not by the plain yubl URI.
     */
    public void shareYubl(String conversationId, String yublId, Subscriber<Yubl> subscriber)
    {
        Request.Builder<Yubl> builder = new Request.Builder<Yubl>()
                .post(ConversationModel.getConversationEndpoint(conversationId, true)).path(conversationId).path(PATH_YUBLS)
                .path(yublId).path(PATH_SHARE)
                .decoder(new YublJsonDecoder(conversationId, yublId))
                .after(new RequestRunnable<Yubl>() {
                    @Override
                    public void run(Request<Yubl> request)
                    {
                        Yubl yubl = request.getResult();
                        if (yubl != null)
                        {
                            Model.config().dal().setYublSharedInfo(yubl, true, yubl.getShareCount());
                        }
                    }
                });

        config.submit(builder.build(), InternalUriBuilder.fromSharedYubl(conversationId, yublId), subscriber);
    }

    /**
     * Mirror of shareYubl using DELETE: the stored flag becomes false while the count still comes
     * from the response.
     */
    public void unshareYubl(String conversationId, String yublId, Subscriber<Yubl> subscriber)
    {
        Request.Builder<Yubl> builder = new Request.Builder<Yubl>()
                .delete(ConversationModel.getConversationEndpoint(conversationId, true)).path(conversationId).path(PATH_YUBLS)
                .path(yublId).path(PATH_SHARE)
                .decoder(new YublJsonDecoder(conversationId, yublId))
                .after(new RequestRunnable<Yubl>() {
                    @Override
                    public void run(Request<Yubl> request)
                    {
                        Yubl yubl = request.getResult();
                        if (yubl != null)
                        {
                            Model.config().dal().setYublSharedInfo(yubl, false, yubl.getShareCount());
                        }
                    }
                });

        config.submit(builder.build(), InternalUriBuilder.fromSharedYubl(conversationId, yublId), subscriber);
    }

    /**
     * Builds a local-only draft typed "yubl" with a fresh UUID and an empty background; nothing is
     * stored or sent until postYubl.
     */
    public Yubl newYubl()
    {
        // Create a new Yubl with one generated Uuid.
        String yublID = InternalUtils.generateUUID();
        Yubl yubl = new Yubl("yubl", yublID);
        yubl.setCreatedAt(new Date());

        // Use a default "no background".
        Background noBackground = new Background();
        yubl.setBackground(noBackground);

        return yubl;
    }

    /**
     * Same as newYubl except the type string is "element".
     */
    public Yubl newElement()
    {
        // Create a new Element with one generated Uuid.
        String yublID = InternalUtils.generateUUID();
        Yubl yubl = new Yubl("element", yublID);
        yubl.setCreatedAt(new Date());

        // Use a default "no background".
        Background noBackground = new Background();
        yubl.setBackground(noBackground);

        return yubl;
    }

    /**
     * Registers a subscriber without fetching anything; the returned URI is the key that postYubl
     * and deleteYubl notify on.
     */
    public Uri subscribeToYubl(String conversationId, String yublId, Subscriber<Yubl> subscriber)
    {
        Uri uri = getUriForYubl(conversationId, yublId);
        config.subscriptions().subscribe(uri, subscriber);
        return uri;
    }

    /**
     * Keeps one draft at a time, since each call overwrites both keys. An encoding failure is only
     * logged, and the asset set is still written alongside a null yubl string.
     */
    public void stashYubl(Context context, YublStash stash)
    {
        String yublEncoded = null;
        try
        {
            YublJsonEncoder encoder = new YublJsonEncoder();
            yublEncoded = encoder.encode(stash.getYubl());
        }
        catch (Exception e)
        {
            Log.e(TAG, "Failed to encode the Yubl to stash:", e);
        }

        List<String> assetsList = stash.getAssets();
        // Converting to a set drops duplicates and order; e.g. [a, b, a] is stored as {a, b} and
        // may come back as [b, a].
        Set<String> assetsSet = new HashSet<String>();
        if (assetsList != null)
        {
            assetsSet.addAll(assetsList);
        }

        // Store the stuff away into preferences
        // so that they can later be safely retrieved.
        SharedPreferences preferences = PreferenceUtils.getYublStashPreference(context);
        // apply() commits in the background, so this method returns before the data reaches disk.
        preferences.edit()
                .putString(PREFERENCE_YUBL, yublEncoded)
                .putStringSet(PREFERENCE_ASSETS, assetsSet)
                .apply();
    }

    /**
     * Reads back what stashYubl wrote. If nothing was stashed, the null string still goes to the
     * decoder; any exception is logged and the stash carries a null yubl. The asset list is never
     * null, at worst empty.
     */
    public YublStash unstashYubl(Context context)
    {
        // Get the preferences with the stashed data.
        SharedPreferences preferences = PreferenceUtils.getYublStashPreference(context);

        // Extract the encoded yubl and decode it.
        String yublEncoded = preferences.getString(PREFERENCE_YUBL, null);
        Yubl yubl = null;
        try
        {
            YublJsonDecoder decoder = new YublJsonDecoder();
            yubl = decoder.decode(yublEncoded);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Failed to decode the stashed Yubl:", e);
        }

        // Extract the set of asset urls.
        List<String> assetUrls = new ArrayList<String>();
        Set<String> assetsSet = preferences.getStringSet(PREFERENCE_ASSETS, null);
        if (assetsSet != null && assetsSet.size() > 0)
        {
            assetUrls.addAll(assetsSet);
        }

        // Create the yubl stash with the resulting data.
        return new YublStash(yubl, assetUrls);
    }

    /**
     * Same URI that postYubl and deleteYubl notify on, so a subscriber keyed by it sees local
     * posts and deletions.
     */
    public Uri getUriForYubl(String conversationId, String yublId)
    {
        return InternalUriBuilder.fromYubl(conversationId, yublId);
    }
}
