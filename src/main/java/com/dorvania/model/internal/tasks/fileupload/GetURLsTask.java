/*
 * Step before the upload: sends the single FileWrapper to the network layer to get its asset URLs
 * and receives the callback itself. On a non-empty answer it stores the first wrapper as its
 * result and submits a FileUploadTask for it. An empty answer or a network error is stored with
 * setError and reported to the subscription URI.
 */
package com.dorvania.model.internal.tasks.fileupload;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.dorvania.model.FileWrapper;
import com.dorvania.model.internal.DataSourceListener;
import com.dorvania.model.internal.model.SharedModelConfig;
import com.dorvania.model.internal.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class GetURLsTask extends Task<FileWrapper> implements DataSourceListener<List<FileWrapper>> {
    private final SharedModelConfig config;
    private final FileWrapper fileWrapper;
    private final Uri subscriptionUri;

    public GetURLsTask(@NonNull SharedModelConfig config, @NonNull FileWrapper fileWrapper, @NonNull Uri subscriptionUri) {
        super();

        this.config = config;
        this.fileWrapper = fileWrapper;
        this.subscriptionUri = subscriptionUri;
        setTag(FileUploadTask.TASK_TAG);
    }

    @Override
    public void run() {
        // The one file is wrapped in a one-item list because getAssetURLs takes a list.
        List<FileWrapper> fileWrappers = new ArrayList<FileWrapper>(1);
        fileWrappers.add(fileWrapper);
        config.network().getAssetURLs(fileWrappers, this);
    }

    @Override
    public void onResponse(List<FileWrapper> data) {
        if (data.isEmpty()) {
            // An empty response is routed through onError so it reaches the subscriber the same
            // way a network failure does.
            onError(new IllegalArgumentException("No url to upload file to!"));
        } else {
            // Entries after the first are ignored, and the wrapper uploaded is the one from the
            // response, not the field passed into this task.
            FileWrapper wrapper = data.get(0);
            setResult(data.get(0));
            config.tasks().submit(new FileUploadTask(config, wrapper));
        }
    }

    @Override
    public void onError(Exception e) {
        setError(e);

        config.subscriptions().notifyError(subscriptionUri, e);
    }
}
