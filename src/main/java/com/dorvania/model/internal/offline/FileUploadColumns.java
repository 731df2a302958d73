/*
 * Names the columns of the stored file upload table, with _ID from BaseColumns; ALL_COLUMNS lists
 * all seven in order and sizes the adapter's ContentValues.
 */
package com.dorvania.model.internal.offline;

import android.provider.BaseColumns;

/**
 * Definition of the DB columns for stored File uploads.
 *
 */
interface FileUploadColumns extends BaseColumns {
    String OWNER_ID = "owner_id";
    String FILE_TYPE = "file_type";
    String MIME_TYPE = "mime_type";
    String LOCAL_URI = "local_uri";
    String RETRIES = "retries";
    String CREATED_AT = "created_at";

    String[] ALL_COLUMNS = {
            _ID,
            OWNER_ID,
            FILE_TYPE,
            MIME_TYPE,
            LOCAL_URI,
            RETRIES,
            CREATED_AT
    };
}
