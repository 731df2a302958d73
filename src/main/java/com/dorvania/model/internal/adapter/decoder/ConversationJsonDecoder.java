/*
 * Parses non-empty JSON text into an object and passes it, with the id fixed at construction, to
 * JsonDecoderUtils.decodeConversation; null or empty input throws a plain Exception instead of
 * returning null.
 */
package com.dorvania.model.internal.adapter.decoder;

import android.support.annotation.NonNull;

import com.dorvania.model.Conversation;

import org.json.JSONObject;

public class ConversationJsonDecoder implements JsonDecoder<Conversation> {

  private final String id;

  public ConversationJsonDecoder(@NonNull String conversationId) {
    id = conversationId;
  }

  @Override
  public Conversation decode(String json) throws Exception {
    Conversation conversation = null;
    if (json != null && json.length() != 0) {
      JSONObject jsonObject = new JSONObject(json);
      conversation = JsonDecoderUtils.decodeConversation(jsonObject, id);
    } else {
      throw new Exception("Unable to parse empty json");
    }

    return conversation;
  }
}
