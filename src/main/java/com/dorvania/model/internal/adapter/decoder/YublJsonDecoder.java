/*
 * Decodes one JSON object into a Yubl through JsonDecoderUtils.decodeYubl. It then sets the
 * conversation id and yubl id from the values given to the constructor, but only where the decoded
 * Yubl's own are null or empty.
 */
package com.dorvania.model.internal.adapter.decoder;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dorvania.model.Yubl;

import org.json.JSONObject;

public class YublJsonDecoder implements JsonDecoder<Yubl> {

    /*
        These fields are used to set the conversation id and yubl id when the decoded Yubl has none set.
     */
    private final String conversationId;
    private final String yublId;

    /**
     * With this constructor both fallbacks are null, so an empty id in the decoded Yubl is
     * replaced by null.
     */
    public YublJsonDecoder() {
        conversationId = null;
        yublId = null;
    }

    public YublJsonDecoder(@NonNull String conversationId, @NonNull String yublId) {
        this.conversationId = conversationId;
        this.yublId = yublId;
    }

    @Override
    public Yubl decode(String json) throws Exception {
        if (json == null || json.length() == 0) throw new IllegalArgumentException("Unable to parse empty json");
        JSONObject jsonObject = new JSONObject(json);
        Yubl yubl = JsonDecoderUtils.decodeYubl(jsonObject);
        if (yubl != null) {
            // Each id is checked on its own; for example, a Yubl with id "a" and no conversation
            // id only has its conversation id set.
            if (TextUtils.isEmpty(yubl.getConversationId())) {
                yubl.setConversationId(conversationId);
            }
            if (TextUtils.isEmpty(yubl.getId())) {
                yubl.setId(yublId);
            }
        }
        return yubl;
    }
}
