/*
 * Parses the text into an object and passes it, with the conversation id given at construction, to
 * JsonDecoderUtils.decodeV1Conversation; there is no empty-input check, so null or empty text is
 * left to the JSONObject constructor to reject.
 */
package com.dorvania.model.internal.adapter.decoder;

import android.support.annotation.NonNull;

import com.dorvania.model.Conversation;

import org.json.JSONObject;

/**
 * Conversation Decoder for old conversation endpoint
 */
public class ConversationV1JsonDecoder implements JsonDecoder<Conversation> {

  private final String conversationId;

  public ConversationV1JsonDecoder(@NonNull String conversationId) {
    this.conversationId = conversationId;
  }

  @Override
  public Conversation decode(String json) throws Exception {
    JSONObject jsonObject = new JSONObject(json);
    return JsonDecoderUtils.decodeV1Conversation(jsonObject, conversationId);
  }
}
