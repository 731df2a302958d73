package com.dorvania.model.internal.offline;

import android.provider.BaseColumns;

/**
 * Definition of the DB columns for a stored Element.
 *
 */
interface ElementColumns extends BaseColumns {
    String CONVERSATION_ID = "conversation_id";
    String YUBL_ID = "yubl_id";
    String ELEMENT_ID = "element_id";
    String DATA = "data";

    /**
     * Full projection for element queries, with _ID from BaseColumns first.
     */
    String[] ALL_COLUMNS = {
            _ID,
            CONVERSATION_ID,
            YUBL_ID,
            ELEMENT_ID,
            DATA
    };
}
