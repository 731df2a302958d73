/*
 * Resolves the positions of the seven file upload columns once per cursor, so each row can then be
 * read by index.
 */
package com.dorvania.model.internal.offline;

import android.database.Cursor;
import android.support.annotation.NonNull;

/**
 * Cache the column indexes from a FileUpload cursor.
 *
 */
class FileUploadColumnsIndex {
    public final int dbid;
    public final int ownerId;
    public final int fileType;
    public final int mimeType;
    public final int localUri;
    public final int retries;
    public final int createdAt;

    /**
     * Any name absent from the cursor's projection yields -1 from getColumnIndex. dbid holds the
     * position of the _ID column, not a row id.
     */
    public FileUploadColumnsIndex(@NonNull Cursor cursor) {
        dbid = cursor.getColumnIndex(FileUploadColumns._ID);
        ownerId = cursor.getColumnIndex(FileUploadColumns.OWNER_ID);
        fileType = cursor.getColumnIndex(FileUploadColumns.FILE_TYPE);
        mimeType = cursor.getColumnIndex(FileUploadColumns.MIME_TYPE);
        localUri = cursor.getColumnIndex(FileUploadColumns.LOCAL_URI);
        retries = cursor.getColumnIndex(FileUploadColumns.RETRIES);
        createdAt = cursor.getColumnIndex(FileUploadColumns.CREATED_AT);
    }
}
