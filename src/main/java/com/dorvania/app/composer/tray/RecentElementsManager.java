/*
 * Maintains a most-recent-first list of pack elements, capped at 20, and mirrors it into shared
 * preferences as a JSON array. The constructor loads the stored array once. addPackElement puts an
 * element at the front, trims the tail, encodes the list while holding its lock and writes the
 * string. getPackElements hands out the live list, so callers see later additions.
 */
package com.dorvania.app.composer.tray;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvania.model.packs.PackElement;
import com.dorvania.model.toolbox.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the most recently added pack elements, persisted in shared preferences.
 */
public class RecentElementsManager {

    public static final String RECENT_ELEMENTS_MODEL = "model-elements-recent";

    private static final String KEY_PACK_ELEMENTS = "pack_elements";

    /**
     * Index 0 is the newest element; the list also serves as the lock in addPackElement.
     */
    private final List<PackElement> packElements = new ArrayList<>();
    private int capacity = 20;
    private SharedPreferences prefs;

    public RecentElementsManager(Context ctx) {
        prefs = getSharedPrefs(ctx);

        // A missing key leaves the list empty.
        String packElementsJson = prefs.getString(KEY_PACK_ELEMENTS, null);
        if (packElementsJson != null) {
            decodePackElements(packElements, packElementsJson);
        }
    }

    public List<PackElement> getPackElements() {
        return packElements;
    }

    /**
     * Adds the specified pack element to recents.
     * @param element The pack element to add.
     */
    public void addPackElement(PackElement element) {
        String json;

        synchronized (packElements) {
            // indexOf compares with equals, so an element equal to one already present is moved to
            // the front instead of appearing twice.
            int index = packElements.indexOf(element);
            if (index != -1) {
                packElements.remove(index);
            }

            packElements.add(0, element);

            // Removes from the tail until the size is at most capacity; after a 21st element is
            // added, i starts at 21 and index 20 is removed once.
            for (int i = packElements.size(); i > capacity; i--) {
                packElements.remove(i - 1);
            }

            // Encoded inside the lock so the stored JSON matches the list exactly as trimmed.
            json = encodePackElements(packElements);
        }

        // apply writes the preference asynchronously, while the in-memory list is already up to
        // date.
        prefs.edit().putString(KEY_PACK_ELEMENTS, json).apply();
    }

    private static SharedPreferences getSharedPrefs(Context ctx) {
        return PreferenceUtils.getRecentElementsPrefs(ctx);
    }

    private static void decodePackElements(List<PackElement> elements, String json) {
        try {
            JSONArray packElementsJson = new JSONArray(json);
            // Entries are gathered in a separate list and copied into the target only after all of
            // them parse, so a JSONException partway through leaves the target unchanged.
            List<PackElement> result = new ArrayList<>(packElementsJson.length());

            for (int i = 0; i < packElementsJson.length(); i++) {
                JSONObject elementJson = (JSONObject) packElementsJson.get(i);
                PackElement el = new PackElement();
                el.setId(elementJson.getString(JsonConsts.KEY_ID));
                // Type is optional and falls back to null, while id and thumb are required and
                // throw if absent.
                el.setType(elementJson.optString(JsonConsts.KEY_TYPE, null));
                el.setThumb(elementJson.getString(JsonConsts.KEY_THUMB));
                result.add(el);
            }

            elements.clear();
            elements.addAll(result);
        } catch (JSONException e) {
        }
    }

    private static String encodePackElements(List<PackElement> elements) {
        JSONArray packElementsJson = new JSONArray();

        for (PackElement element : elements) {
            JSONObject elementJson = new JSONObject();
            try {
                // A null value removes its key from the object, so a null type is left out and
                // decodes back to null through optString.
                elementJson.put(JsonConsts.KEY_ID, element.getId());
                elementJson.put(JsonConsts.KEY_TYPE, element.getType());
                elementJson.put(JsonConsts.KEY_THUMB, element.getThumb());
            } catch (JSONException e) {
            }

            packElementsJson.put(elementJson);
        }

        return packElementsJson.toString();
    }

    private static final class JsonConsts {
        private static final String KEY_ID = "id";
        private static final String KEY_TYPE = "type";
        private static final String KEY_THUMB = "thumb";
    }
}
