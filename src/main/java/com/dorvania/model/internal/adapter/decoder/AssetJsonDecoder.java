package com.dorvania.model.internal.adapter.decoder;

import android.content.ContentResolver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorvania.model.Property;
import com.dorvania.model.assets.Action;
import com.dorvania.model.assets.ActionAnimate;
import com.dorvania.model.assets.ActionDraw;
import com.dorvania.model.assets.ActionSound;
import com.dorvania.model.assets.Asset;
import com.dorvania.model.assets.Event;
import com.dorvania.model.internal.adapter.JsonConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetJsonDecoder implements JsonDecoder<Asset> {

  /**
   * Directory prefix for asset files, always stored ending in File.separator so filenames can be
   * appended directly.
   */
  private final String contentPath;

  public AssetJsonDecoder(@NonNull String contentPath) {
    this.contentPath = contentPath.endsWith(File.separator) ? contentPath
        : contentPath + File.separator;
  }

  @Override
  @NonNull
  public Asset decode(@NonNull String json) throws JSONException {
    JSONObject jsonObject = new JSONObject(json);
    // Missing fields fall back instead of throwing: type becomes the empty string, version 0 and
    // events an empty map; only malformed JSON throws, from the JSONObject constructor.
    String type = jsonObject.optString(JsonConstants.ASSET_TYPE);
    int version = jsonObject.optInt(JsonConstants.ASSET_VERSION);
    JSONObject eventsJson = jsonObject.optJSONObject(JsonConstants.ASSET_EVENTS);
    Map<Event.Type, Event> eventMap = decodeEvents(eventsJson);
    JSONArray editablePropertiesJson =
        jsonObject.optJSONArray(JsonConstants.ASSET_EDITABLE_PROPERTIES);
    // An absent editable_properties key yields an empty list rather than null.
    List<Property> properties = editablePropertiesJson != null
        ? decodeEditableProperties(editablePropertiesJson)
        : new ArrayList<>();
    return new Asset(type, version, eventMap, properties);
  }

  @NonNull
  private Map<Event.Type, Event> decodeEvents(@Nullable JSONObject json) {
    Map<Event.Type, Event> map = new HashMap<>();
    if (json != null) {
      Iterator<String> keys = json.keys();
      if (keys != null) {
        while (keys.hasNext()) {
          String key = keys.next();
          // Keys that Event.Type.from does not recognise come back null and are skipped; a
          // recognised key whose value is not an object reaches decodeEvent as null and is dropped
          // there.
          Event.Type eventType = Event.Type.from(key);
          if (eventType != null) {
            JSONObject eventJson = json.optJSONObject(key);
            Event event = decodeEvent(eventJson, eventType);
            if (event != null) {
              map.put(eventType, event);
            }
          }
        }
      }
    }
    return map;
  }

  @Nullable
  private Event decodeEvent(@Nullable JSONObject json, @NonNull Event.Type eventType) {
    Event event = null;
    // A null event object yields null, while an object with no recognised actions still yields an
    // Event with an empty action map.
    if (json != null) {
      Map<Action.Type, Action> map = new HashMap<>();
      Iterator<String> keys = json.keys();
      if (keys != null) {
        while (keys.hasNext()) {
          String key = keys.next();
          Action.Type actionType = Action.Type.from(key);
          if (actionType != null) {
            // The whole event object is passed on rather than the key's value, and each action
            // decoder reads its own key from it.
            Action action = decodeAction(json, actionType);
            if (action != null) {
              map.put(actionType, action);
            }
          }
        }
      }
      event = new Event(eventType, map);
    }
    return event;
  }

  @Nullable
  private Action decodeAction(@NonNull JSONObject json, @NonNull Action.Type actionType) {
    Action action = null;
    // Only DRAW, ANIMATE and SOUND produce an action; any other type falls through to null, so the
    // caller leaves it out of the map.
    switch (actionType) {
      case DRAW:
        action = decodeActionDraw(json);
        break;
      case ANIMATE:
        action = decodeActionAnimate(json);
        break;
      case SOUND:
        action = decodeActionSound(json);
        break;
    }
    return action;
  }

  @NonNull
  private ActionDraw decodeActionDraw(@NonNull JSONObject json) {
    // A missing draw key gives the empty string, so the URI points at the content directory
    // itself.
    String uri = resolveContentPath(json.optString(JsonConstants.ASSET_ACTION_DRAW));
    return new ActionDraw(uri);
  }

  @Nullable
  private ActionAnimate decodeActionAnimate(@NonNull JSONObject json) {
    ActionAnimate animate = null;
    JSONObject animJson = json.optJSONObject(JsonConstants.ASSET_ACTION_ANIMATE);
    if (animJson != null) {
      String typeString = animJson.optString(JsonConstants.ASSET_ANIM_TYPE);
      // An unknown anim type leaves the action null, so it is not stored.
      ActionAnimate.Type type = ActionAnimate.Type.from(typeString);
      if (type != null) {
        ActionAnimate.Sequence sequence = null;
        // Only SEQUENCE carries frame data; other types get a null sequence, and start and end
        // become 0 when absent.
        if (type == ActionAnimate.Type.SEQUENCE) {
          int start = animJson.optInt(JsonConstants.ASSET_ANIM_START);
          int end = animJson.optInt(JsonConstants.ASSET_ANIM_END);
          String template =
              resolveContentPath(animJson.optString(JsonConstants.ASSET_ANIM_TEMPLATE));
          sequence = new ActionAnimate.Sequence(start, end, template);
        }
        animate = new ActionAnimate(type, sequence);
      }
    }
    return animate;
  }

  @NonNull
  private ActionSound decodeActionSound(@NonNull JSONObject json) {
    String uri = resolveContentPath(json.optString(JsonConstants.ASSET_ACTION_SOUND));
    return new ActionSound(uri);
  }

  @NonNull
  private String resolveContentPath(@NonNull String filename) {
    // Plain string joining with no escaping; the scheme, content path and filename are
    // concatenated as given.
    return ContentResolver.SCHEME_FILE + "://" + contentPath + filename;
  }

  @NonNull
  private List<Property> decodeEditableProperties(@NonNull JSONArray json) {
    // An entry that getString rejects is logged and skipped, so the list can be shorter than the
    // array.
    List<Property> ret = new ArrayList<>(json.length());
    int propertiesSize = json.length();
    for (int i = 0; i < propertiesSize; i++) {
      try {
        String editableProperty = json.getString(i);
        ret.add(new Property(editableProperty));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    return ret;
  }
}
