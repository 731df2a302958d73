/*
 * Decodes an incoming remote event into a RemoteEvent, or returns null when event_type is missing
 * or maps to UNKNOWN. When a metadata object is present, its ids, flags and counters are copied
 * onto the event, the users array becomes a list of ids, and an embedded summary becomes a new
 * Yubl attached to the event.
 */
package com.dorvania.model.internal.adapter.decoder;

import com.dorvania.model.RemoteEvent;
import com.dorvania.model.Summary;
import com.dorvania.model.Yubl;
import com.dorvania.model.internal.adapter.JsonConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventJsonDecoder implements JsonDecoder<RemoteEvent> {

  @Override
  public RemoteEvent decode(String json) throws Exception {

    JSONObject jsonObject = new JSONObject(json);
    RemoteEvent event = null;

    if (jsonObject.has(JsonConstants.EVENT_TYPE)) {

      String eventType = jsonObject.optString(JsonConstants.EVENT_TYPE);
      if (!RemoteEvent.Type.UNKNOWN.equals(RemoteEvent.Type.from(eventType))) {

        event = new RemoteEvent(eventType);
        if (jsonObject.has(JsonConstants.EVENT_METADATA)) {
          // getJSONObject throws when metadata is present but is not an object, which fails the
          // whole decode instead of returning a bare event.
          JSONObject metadata = jsonObject.getJSONObject(JsonConstants.EVENT_METADATA);
          String conversationId =
              metadata.optString(JsonConstants.Metadata.CONVERSATION_ID, null);
          // When conversation_id is absent, the channel key supplies the id instead; if both are
          // missing, the id stays null.
          if (conversationId == null) {
            conversationId = metadata.optString(JsonConstants.Metadata.CHANNEL, null);
          }

          event.setConversationId(conversationId);
          event.setYublId(metadata.optString(JsonConstants.Metadata.YUBL_ID, null));
          event.setElementId(metadata.optString(JsonConstants.Metadata.ELEMENT_ID, null));
          event.setCreatorId(metadata.optString(JsonConstants.Metadata.CREATOR_ID, null));
          event.setUserId(metadata.optString(JsonConstants.Metadata.USER_ID, null));
          event.setParentId(metadata.optString(JsonConstants.Metadata.PARENT_ID, null));
          event.setHasCall(metadata.optBoolean(JsonConstants.Metadata.HAS_CALL, false));
          event.setAddedBy(metadata.optString(JsonConstants.Metadata.ADDED_BY, null));
          event.setCount(metadata.optInt(JsonConstants.Metadata.COUNT, 0));
          event.setOptionId(metadata.optString(JsonConstants.Metadata.CHILD_ELEMENT_ID, null));

          JSONArray usersArray = metadata.optJSONArray(JsonConstants.Metadata.USERS);
          if (usersArray != null) {
            int size = usersArray.length();

            List<String> users = new ArrayList<>(size);
            for (int i = 0; i < size; ++i) {
              String userId = usersArray.optString(i);
              if (userId != null) {
                users.add(userId);
              }
            }
            event.setUsers(users);
          }

          JSONObject summaryJsonObject = metadata.optJSONObject(JsonConstants.Metadata.SUMMARY);
          if (summaryJsonObject != null) {

            Summary summary = JsonDecoderUtils.decodeSummary(summaryJsonObject);
            // The Yubl is attached before it is filled, and populateYublFromSummary mutates that
            // same instance, so the event sees the populated fields.
            Yubl yubl = new Yubl();
            event.setYubl(yubl);
            JsonDecoderUtils.populateYublFromSummary(yubl, summary);
          }
        }
      }
    }

    return event;
  }
}
