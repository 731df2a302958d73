/*
 * Turns a websocket event JSON object into a concrete Event by looking up its "event_type" string
 * in a static table of per-type deserializers and handing that deserializer only the "metadata"
 * object. The table is filled once when the class loads and is only read afterwards, so every
 * instance shares it. Each entry comes from the event class's own getDeserializer.
 */
package com.dorvania.app.feature.yubl.api.websocket.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class YublEventDeserializer implements JsonDeserializer<Event> {

    /**
     * Raw JsonDeserializer values let one map hold deserializers for different Event subclasses,
     * which is why deserialize has to cast its result to Event.
     */
    private static final Map<String, JsonDeserializer> typeToDeserializer = new HashMap<>();

    static {
        typeToDeserializer.put("yubl/new", YublNewEvent.getDeserializer());
        typeToDeserializer.put("yubl/delete", YublDeleteEvent.getDeserializer());
        typeToDeserializer.put("yubl/undelete", YublUndeleteEvent.getDeserializer());
        typeToDeserializer.put("yubl/share", YublShareEvent.getDeserializer());
        typeToDeserializer.put("conversation/new", ConversationNewEvent.getDeserializer());
        typeToDeserializer.put("conversation/share", ConversationJoinEvent.getDeserializer());
        typeToDeserializer.put("conversation/leave", ConversationLeaveEvent.getDeserializer());
        typeToDeserializer.put("conversation/update", ConversationUpdateEvent.getDeserializer());
        typeToDeserializer.put("conversation/add", ConversationAddEvent.getDeserializer());
        typeToDeserializer.put("element/sticker/interact", StickerInteractEvent.getDeserializer());
        typeToDeserializer.put("element/location_simple/new", SimpleLocationNewEvent.getDeserializer());
        typeToDeserializer.put("element/location_simple/delete", SimpleLocationDeleteEvent.getDeserializer());
        typeToDeserializer.put("element/location_multiple/new", MultipleLocationNewEvent.getDeserializer());
        typeToDeserializer.put("element/location_multiple/delete", MultipleLocationDeleteEvent.getDeserializer());
        typeToDeserializer.put("element/radio/new", RadioNewEvent.getDeserializer());
        typeToDeserializer.put("element/radio/delete", RadioDeleteEvent.getDeserializer());
        typeToDeserializer.put("user/followers/new", FollowersNewEvent.getDeserializer());
        typeToDeserializer.put("user/followers/request", FollowersRequestEvent.getDeserializer());
        typeToDeserializer.put("user/followers/approve", FollowersApproveEvent.getDeserializer());
        typeToDeserializer.put("user/logout", LogoutEvent.getDeserializer());
        typeToDeserializer.put("user/generic", GenericUserEvent.getDeserializer());
    }

    @Override
    public Event deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {

        final JsonObject jsonObject = json.getAsJsonObject();
        // Example: {"event_type":"yubl/delete","metadata":{"yubl_id":"a"}} selects
        // YublDeleteEvent's deserializer, which then receives only {"yubl_id":"a"}.
        final String eventType = jsonObject.get("event_type").getAsString();
        // An event_type with no entry in the table gives null here, and the call below then throws
        // NullPointerException.
        final JsonDeserializer jsonDeserializer = typeToDeserializer.get(eventType);

        // Deserializers such as YublDeleteEvent's ignore the Event.class argument and read the
        // metadata into their own concrete class.
        return (Event) jsonDeserializer.deserialize(jsonObject.get("metadata").getAsJsonObject(), Event.class, context);
    }
}
