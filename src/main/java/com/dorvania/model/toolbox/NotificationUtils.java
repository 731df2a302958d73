/*
 * Recognizes notification ids that announce new yubl content and pulls the conversation id out of
 * a JSON array payload.
 */
package com.dorvania.model.toolbox;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class NotificationUtils {

    private NotificationUtils() {
        throw new IllegalStateException("Non instantiable");
    }

    public static boolean isNewYublNotification(String id) {
        // Switching on a null string throws NullPointerException.
        switch (id) {
            case "NEW_TEXT_ELEMENT":
            case "NEW_STICKER_ELEMENT":
            case "NEW_COUNT_ELEMENT":
            case "NEW_VOTE_ELEMENT":
            case "NEW_PIN_ELEMENT":
            case "NEW_WHEREABOUTS_ELEMENT":
            case "NEW_WEBLINK_ELEMENT":
            case "NEW_COMPLEX_YUBL":
                return true;
            default:
                return false;
        }
    }

    public static String getConversationIdFromYublNotificationPayload(String payload) {
        String conversationId = "";
        try {
            JSONArray payloadDataJson = new JSONArray(payload);
            List<String> payloadList = new ArrayList<>(payloadDataJson.length());

            for (int i = 0; i < payloadDataJson.length(); i++) {
                payloadList.add(payloadDataJson.getString(i));
            }

            // The conversation id is the second array entry, so ["x","c42"] gives "c42". Fewer
            // than two entries, or a JSONException while parsing, leaves the empty string.
            conversationId = payloadList.size() > 1 ? payloadList.get(1) : "";

        } catch (JSONException ignored) {}

        return conversationId;
    }
}
