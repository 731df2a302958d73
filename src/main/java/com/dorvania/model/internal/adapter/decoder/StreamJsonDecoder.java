/*
 * Decodes a JSON array of conversations into a Stream, keeping array order and dropping entries
 * that cannot become a Conversation.
 */
package com.dorvania.model.internal.adapter.decoder;

import com.dorvania.model.Conversation;
import com.dorvania.model.Stream;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StreamJsonDecoder implements JsonDecoder<Stream> {
    @Override
    public Stream decode(String json) throws Exception {
        // Throws a plain Exception, not IllegalArgumentException, for null or empty text.
        if (json == null || json.length() == 0) throw new Exception("Unable to parse empty json");
        JSONArray array = new JSONArray(json);
        int size = array.length();
        List<Conversation> conversationList = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            JSONObject jsonObject = array.optJSONObject(i);
            // Entries that are not objects are skipped, and so are null results from
            // decodeConversation; an array of three objects and one number gives at most three
            // conversations.
            if (jsonObject != null) {
                Conversation conversation = JsonDecoderUtils.decodeConversation(jsonObject, null);
                if (conversation != null) {
                    conversationList.add(conversation);
                }
            }
        }
        return new Stream(conversationList);
    }
}
