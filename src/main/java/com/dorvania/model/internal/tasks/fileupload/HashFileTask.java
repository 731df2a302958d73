/*
 * Computes the file's MD5 with InternalUtils and stores it Base64-encoded as the task result, or
 * null when no hash was produced.
 */
package com.dorvania.model.internal.tasks.fileupload;

import android.support.annotation.NonNull;
import android.util.Base64;

import com.dorvania.model.internal.InternalUtils;
import com.dorvania.model.internal.tasks.Task;

import java.io.File;

class HashFileTask extends Task<String> {
    private final String fileUri;

    public HashFileTask(@NonNull String fileUri) {
        super();

        this.fileUri = fileUri;
        setTag(FileUploadTask.TASK_TAG);
    }

    @Override
    public void run() {
        File file = new File(fileUri);
        String md5 = InternalUtils.calculateMD5(file);

        // MD5 is base 64 encoded without line wrapping

        setResult(md5 != null ? Base64.encodeToString(md5.getBytes(), Base64.NO_WRAP) : null);
    }
}
