package com.dorvania.model.internal.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorvania.model.FileWrapper;
import com.dorvania.model.SyncState;
import com.dorvania.model.Yubl;
import com.dorvania.model.exception.FileUploadException;
import com.dorvania.model.internal.InternalUriBuilder;
import com.dorvania.model.internal.adapter.YublAssetsAdapter;
import com.dorvania.model.internal.model.SharedModelConfig;
import com.dorvania.model.internal.tasks.fileupload.GetURLsTask;
import com.dorvania.model.toolbox.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * FileUploadService is responsible for uploading files to the server and notifying the
 * {@link com.dorvania.model.internal.subscription.SubscriptionManager SubscriptionManager} of the
 * result.
 * <p/>
 * You must call {@link #initialise(Context, SharedModelConfig)} before any other service methods.
 * <p/>
 * Call {@link #uploadFile(Context, FileWrapper)} to enqueue a file upload.
 * <p/>
 * Call {@link #resumeUploads(Context)} to resume previously enqueued file uploads or ones that
 * were unsuccessful.
 * <p/>
 * Call {@link #pauseUploads(Context)} to preserve currently enqueued file uploads and prevent
 * new requests from being queued to the server.
 * <p/>
 */
public class FileUploadService extends IntentService
{
    public static final String EXTRA_FILE_UPLOAD = "file_upload";
    public static final String EXTRA_FILE_UPLOAD_RESULT = "file_upload_result";
    /**
     * Upload a single file to Yubl's servers, starting with a GetURLsTask.
     */
    public static final String ACTION_UPLOAD_FILE = "upload_file";
    /**
     * Notify that a file upload has completed to the SubscriptionManager.
     */
    public static final String ACTION_FILE_UPLOAD_COMPLETED = "file_upload_completed";
    /**
     * Resume file uploads. This will resume all previously enqueued file uploads and any file
     * uploads that were unsuccessful.
     */
    public static final String ACTION_RESUME_UPLOADS = "resume_uploads";
    /**
     * Pause all file uploads.
     */
    public static final String ACTION_PAUSE_UPLOADS = "pause_uploads";
    /**
     * Static so it outlives each service instance. It is set only by initialise(), and
     * pauseUploads() and every handler dereference it, so initialise() must run before any other
     * call.
     */
    private static SharedModelConfig config;
    /**
     * Static so it outlives each service instance, and volatile because more than one thread may
     * read it. Only a resume that finds it false re-queues the outstanding uploads, so repeated
     * resume intents do not submit the same files twice.
     */
    private static volatile boolean isResumed = false;

    /**
     * Required by android
     */
    public FileUploadService()
    {
        super(FileUploadService.class.getSimpleName());
        // If the process dies before onHandleIntent returns, the system restarts the service and
        // redelivers the most recent intent.
        setIntentRedelivery(true);
    }

    /**
     * Call before attempting to use the FileUploadService.
     */
    public static void initialise(@NonNull final Context context,
            @NonNull final SharedModelConfig config)
    {
        FileUploadService.config = config;
        final Intent intent = new Intent(context, FileUploadService.class);
        intent.setAction(ACTION_RESUME_UPLOADS);
        // Queues a resume straight away, so uploads saved in the database by an earlier run are
        // restarted.
        context.startService(intent);
    }

    /**
     * Enqueue a file upload attempt.
     *
     * @param context  Application Context.
     * @param fileWrapper Details about the file to upload.
     *
     * @see {@link FileWrapper}.
     */
    public static void uploadFile(
            @NonNull final Context context,
            @Nullable FileWrapper fileWrapper)
    {
        final Intent intent = new Intent(context, FileUploadService.class);
        intent.setAction(ACTION_UPLOAD_FILE);
        // A null fileWrapper is passed through as is, and handleActionUploadFile ignores it.
        intent.putExtra(EXTRA_FILE_UPLOAD, fileWrapper);
        context.startService(intent);
    }

    /**
     * Resume file uploads. This will resume all previously enqueued file uploads and any file
     * uploads that were unsuccessful.
     *
     * @param context Application Context.
     */
    public static void resumeUploads(@NonNull final Context context)
    {
        final Intent intent = new Intent(context, FileUploadService.class);
        intent.setAction(ACTION_RESUME_UPLOADS);
        context.startService(intent);
    }

    /**
     * Pause all file uploads. This will preserve currently enqueued file uploads and cancel the
     * running upload tasks.
     *
     * @param context Application Context.
     */
    public static void pauseUploads(@NonNull final Context context)
    {
        final Intent intent = new Intent(context, FileUploadService.class);
        intent.setAction(ACTION_PAUSE_UPLOADS);
        context.startService(intent);
        // Cancels the running tasks immediately on the caller's thread. The pause intent still
        // waits its turn in the service's single worker queue before it clears isResumed.
        config.tasks().cancel("FileUploadTask");
    }

    /**
     * Notify {@link com.dorvania.model.internal.subscription.SubscriptionManager SubscriptionManager}
     * that file upload has completed.
     *
     * @param context  Application Context.
     * @param fileWrapper The {@link FileWrapper}.
     * @param success  {@code true} if successful, {@code false} otherwise.
     */
    public static void notifyFileUploadCompleted(@NonNull final Context context,
            @NonNull final FileWrapper fileWrapper, final boolean success)
    {
        final Intent intent = new Intent(context, FileUploadService.class);
        intent.setAction(ACTION_FILE_UPLOAD_COMPLETED);
        intent.putExtra(EXTRA_FILE_UPLOAD_RESULT, success);
        intent.putExtra(EXTRA_FILE_UPLOAD, fileWrapper);
        context.startService(intent);
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time. Intents with a null or
     * unknown action are ignored.
     */
    @Override
    protected void onHandleIntent(final Intent intent)
    {
        final String action = intent.getAction();
        if (action != null)
        {
            switch (action)
            {
                case ACTION_RESUME_UPLOADS:
                    handleActionResumeUploads();
                    break;
                case ACTION_PAUSE_UPLOADS:
                    handleActionPauseUploads();
                    break;
                case ACTION_UPLOAD_FILE:
                    handleActionUploadFile(intent);
                    break;
                case ACTION_FILE_UPLOAD_COMPLETED:
                    handleActionFileUploadCompleted(intent);
                    break;
            }
        }
    }

    /*
     * Starts enqueued uploads if they have not been started. It asks the data access layer for
     * any outstanding file uploads and tries to upload them.
     */
    private void handleActionResumeUploads()
    {
        if (!isResumed)
        {
            isResumed = true;
            // These rows are written by handleActionUploadFile and removed only when a completion
            // is handled, so an upload that never completed is picked up here again.
            List<FileWrapper> previousUploads = config.dal().getOutstandingFileUploads();
            for (FileWrapper fileWrapper : previousUploads)
            {
                // Calls the private single-argument overload, not the static one. That means the
                // file is not saved to the database a second time.
                uploadFile(fileWrapper);
            }
        }
    }

    /*
     * Stops the current upload tasks.
     */
    private void handleActionPauseUploads()
    {
        if (isResumed)
        {
            isResumed = false;
            config.tasks().cancel("FileUploadTask");
        }
    }

    /*
     * Uploads the FileWrapper at {@link EXTRA_FILE_UPLOAD}.
     */
    private void handleActionUploadFile(final Intent intent)
    {
        final FileWrapper fileWrapper = intent.getParcelableExtra(EXTRA_FILE_UPLOAD);
        if (fileWrapper == null)
        {
            return;
        }

        // Save the fileWrapper into the database in case the upload fails. This way, we can just ask
        // the database for any FileWrappers and start the queuing process from there.
        config.dal().putFileUpload(fileWrapper);
        uploadFile(fileWrapper);
    }

    /*
     * Attempt to upload the FileWrapper.
     */
    private void uploadFile(@NonNull final FileWrapper fileWrapper)
    {
        // Without a network connection the local uri stands in as the download url, so a Yubl can
        // still be built. The database row stays, so the next resume uploads the file for real.
        if (NetworkUtils.isOnline(this))
        {
            final Uri uri = InternalUriBuilder.fromFile(fileWrapper);
            final GetURLsTask task = new GetURLsTask(config, fileWrapper, uri);
            config.tasks().submit(task);
        }
        else
        {
            //fake uploading to enable creating YUBLs while offline
            final Uri uri = InternalUriBuilder.fromFile(fileWrapper);
            fileWrapper.setDownloadUrl(fileWrapper.getLocalUri());
            config.subscriptions().notifyUpdate(uri, fileWrapper);
        }
    }

    /*
     * Notified from notifyFileUploadCompleted() of the result of the file upload. If successful,
     * method 'handleFileUploadSuccess' will be called and vice-versa.
     */
    private void handleActionFileUploadCompleted(final Intent intent)
    {
        // A missing result extra is treated as a failure.
        final boolean success = intent.getBooleanExtra(EXTRA_FILE_UPLOAD_RESULT, false);
        final FileWrapper fileWrapper = intent.getParcelableExtra(EXTRA_FILE_UPLOAD);

        // Remove a successful upload from file uploads queue.
        // NOTE: Anything left in the queue will get resumed when the uploads are resumed.

        // A failed upload stays in the queue, so a later resume retries it; for an owned file, its
        // Yubl's ERROR state also records the failure.
        if (success)
        {
            config.dal().deleteFileUpload(fileWrapper);
            handleFileUploadSuccess(fileWrapper);
        }
        else
        {
            handleFileUploadFailure(fileWrapper);
        }
    }

    /*
     * Handles the success case when uploading a fileWrapper. If the file has no owning Yubl, it
     * notifies the subscribers of the file. Otherwise, it adds the asset to the Yubl and, once
     * no uploads for that Yubl are outstanding, marks it as pending and requests a sync.
     */
    private void handleFileUploadSuccess(@NonNull final FileWrapper fileWrapper)
    {
        final Uri uri = InternalUriBuilder.fromFile(fileWrapper);
        String yublId = fileWrapper.getOwnerId();
        if (yublId == null)
        {
            // This file is unowned.
            config.subscriptions().notifyUpdate(uri, fileWrapper);
        }
        else
        {
            // This file has an associated Yubl.
            // Add the fileWrapper to the parent Yubl.
            final Yubl yubl = updateYublAsset(config, yublId, fileWrapper);

            // A Yubl should only be marked as SyncState.PENDING if all the contents have
            // finished uploading.
            if (yubl != null)
            {
                // The current file was deleted from the queue before this call. An empty list
                // therefore means this was the last outstanding upload for the Yubl.
                List<FileWrapper> details = config.dal().getOutstandingFileUploads(yublId);
                int count = details.size();
                if (count == 0)
                {
                    // The Yubl is saved as PENDING before the sync is requested, so the sync sees
                    // the new state.
                    yubl.setSyncState(SyncState.PENDING);
                    config.dal().putYubl(yubl);
                    config.syncManager().requestSync();
                }
            }
        }
    }

    /*
     * Handles the failure case when uploading a fileWrapper. If there is no parent Yubl, it
     * notifies the subscribers of the error. Otherwise, it sets the Yubl SyncState to ERROR.
     */
    private void handleFileUploadFailure(@NonNull final FileWrapper fileWrapper)
    {
        // An unowned file reports the failure to subscribers of its file uri. An owned file only
        // updates its Yubl, and other uploads for that Yubl continue.
        final Uri uri = InternalUriBuilder.fromFile(fileWrapper);
        String yublId = fileWrapper.getOwnerId();
        if (yublId == null)
        {
            // This file is unowned.
            config.subscriptions().notifyError(uri,
                    new FileUploadException("File upload failed for: " + fileWrapper.getLocalUri()));
        }
        else
        {
            // This file has an associated Yubl.
            config.dal().setYublSyncState(yublId, SyncState.ERROR);
        }
    }

    /*
     * Add the FileWrapper to the Yubl by id and save the Yubl.
     */
    @Nullable
    private Yubl updateYublAsset(@NonNull final SharedModelConfig config,
            @NonNull final String yublId, @NonNull final FileWrapper asset)
    {
        // A Yubl deleted while its file was uploading gives null. The caller then skips the
        // PENDING state and the sync.
        Yubl yubl = config.dal().getYubl(yublId);
        if (yubl == null)
        {
            return null;
        }
        final List<FileWrapper> assets = new ArrayList<>(1);
        assets.add(asset);
        final YublAssetsAdapter adapter = new YublAssetsAdapter(yubl);
        adapter.updateAssets(assets);
        // Saved here with the new asset, and saved again by the caller if it also changes the sync
        // state.
        config.dal().putYubl(yubl);
        return yubl;
    }
}
