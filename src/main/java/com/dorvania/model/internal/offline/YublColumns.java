/*
 * Names the columns of the locally stored Yubl table, with _ID inherited from BaseColumns, so that
 * queries and YublColumnsIndex share one spelling of each name.
 */
package com.dorvania.model.internal.offline;

import android.provider.BaseColumns;

interface YublColumns extends BaseColumns
{
    String SYNC_STATE = "sync_state";

    String CONVERSATION_ID = "conversation_id";

    String YUBL_ID = "yubl_id";

    String VERSION = "version";

    String TYPE = "type";

    String TIMESTAMP = "timestamp";

    String CREATED_AT = "created_at";

    String THUMB_URL = "thumb_url";

    String BACKGROUND_URL = "background_url";

    String BACKGROUND_COLOR = "background_color";

    String CREATOR_ID = "creator_id";

    String SHARE_COUNT = "share_count";

    String SHARED_BY_ME = "shared_by_me";

    String SHARED_BY = "shared_by";

    String SHARED_AT = "shared_at";

    String STATE = "state";

    String READ = "read";

    String ELEMENTS = "elements";

    /**
     * Holds every column above exactly once, 19 in all. If this array is passed as a query
     * projection, the cursor's column positions follow its order, so _ID is 0 and ELEMENTS is 18.
     */
    String[] ALL_COLUMNS =
    {
        BaseColumns._ID
        ,SYNC_STATE
        ,CONVERSATION_ID
        ,YUBL_ID
        ,VERSION
        ,TYPE
        ,TIMESTAMP
        ,CREATED_AT
        ,THUMB_URL
        ,BACKGROUND_URL
        ,BACKGROUND_COLOR
        ,CREATOR_ID
        ,SHARE_COUNT
        ,SHARED_BY_ME
        ,SHARED_BY
        ,SHARED_AT
        ,STATE
        ,READ
        ,ELEMENTS
    };
}
