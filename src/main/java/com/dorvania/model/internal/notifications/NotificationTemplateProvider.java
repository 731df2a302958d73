/*
 * Loads the bundled notifications.json asset, replaces its placeholders with localised strings,
 * and hands out NotificationTemplate objects parsed lazily from it. getInstance creates the single
 * instance on its first call. The constructor reads and parses the whole file there, so a missing
 * asset or invalid JSON surfaces as a RuntimeException from that first call.
 * getNotificationTemplate looks a definition up by its top-level key and parses it once with
 * parseTemplate, which relies on getMapForDestination and jsonArray2StringList. It then keeps the
 * result in parsedTemplates for later calls.
 */
package com.dorvania.model.internal.notifications;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.dorvania.model.Property;
import com.dorvania.model.R;
import com.dorvania.model.internal.notifications.NotificationTemplate.MessageTemplate;
import com.dorvania.model.internal.notifications.NotificationTemplate.MessageTemplateType;
import com.dorvania.model.internal.notifications.NotificationTemplate.SenderImageType;
import com.dorvania.model.internal.notifications.NotificationTemplate.TapDestination;
import com.dorvania.model.toolbox.YublFileUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationTemplateProvider {
    private static final String NOTIFICATIONS_DEFINITIONS_FILE = "notifications.json";
    private static final String TAG = NotificationTemplateProvider.class.getSimpleName();

    private static NotificationTemplateProvider instance;

    /**
     * The whole definitions file with placeholders already replaced; each top-level key names one
     * definition type.
     */
    private JSONObject jsonObject;
    /**
     * Cache of successfully parsed templates, keyed by definition type. Lookups that fail are
     * never stored, so they are attempted again on every call.
     */
    private Map<String, NotificationTemplate> parsedTemplates;

    /**
     * Placeholder replacement runs on the raw text before it is parsed, so it applies to keys and
     * values alike. Any exception, from opening the asset to parsing the JSON, is logged and
     * rethrown unchecked.
     */
    private NotificationTemplateProvider(@NonNull Context context) {
        parsedTemplates = new HashMap<>();
        try {
            InputStream ins = context.getAssets().open(NOTIFICATIONS_DEFINITIONS_FILE);
            String data = YublFileUtils.readFileContentsAsString(ins);

            String modifiedData = addLocalisedText(context, data);

            jsonObject = new JSONObject(modifiedData);
        } catch (Exception e) {
            Log.e(TAG, "Error reading notifications definition file", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Only the first caller's context is used; later calls get the same instance whatever context
     * they pass.
     */
    public static synchronized NotificationTemplateProvider getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationTemplateProvider(context);
        }
        return instance;
    }

    /**
     * Returns null when the definition type is missing or is not a JSON object, because
     * getJSONObject then throws JSONException. A definition that exists but is malformed makes
     * parseTemplate throw a RuntimeException, which this catch does not intercept, so that
     * exception reaches the caller.
     */
    @Nullable
    public NotificationTemplate getNotificationTemplate(String definitionType) {
        NotificationTemplate notificationTemplate;
        if (parsedTemplates.containsKey(definitionType)) {
            notificationTemplate = parsedTemplates.get(definitionType);
        } else {
            try {
                JSONObject definitionJson = jsonObject.getJSONObject(definitionType);
                notificationTemplate = parseTemplate(definitionJson);
                parsedTemplates.put(definitionType, notificationTemplate);
            } catch (JSONException e) {
                Log.e(TAG, String.format("Can't get definition for type: %s", definitionType));
                notificationTemplate = null;
            }
        }
        return notificationTemplate;
    }


    /**
     * Replaces each brace-wrapped placeholder with the matching string resource. The closing brace
     * is part of every token, so a short token such as {added} cannot match inside a longer one
     * such as {added_you_to_a_chat}. Placeholders not listed here stay in the text unchanged.
     */
    private String addLocalisedText(@NonNull Context context, @NonNull String jsonConfig) {
        String yublMessage = context.getString(R.string.notification_sent_you_a_yubl);
        String stickerMessage = context.getString(R.string.notification_sent_you_a_sticker);
        String buttonMessage = context.getString(R.string.notification_sent_you_a_button);
        String pollButtonMessage = context.getString(R.string.notification_wants_your_vote);
        String pinpointMessage = context.getString(R.string.notification_pinpointed_a_location);
        String whereaboutsMessage = context.getString(R.string.notification_shared_their_whereabouts);

        String linkMessage = context.getString(R.string.notification_sent_you_a_link);
        String addedMessage = context.getString(R.string.notification_added_you_to_a_chat);
        String addedMessagePart1 = context.getString(R.string.notification_added);
        String addedMessagePart2 = context.getString(R.string.notification_to_a_chat);
        String addedMessageMulti = context.getString(R.string.notification_people_to_a_chat);

        String myCountMessage = context.getString(R.string.notification_pressed_your_count_button);
        String theirCountMessage = context.getString(R.string.notification_pressed_their_count_button);
        String countParts[] = new String[3];
        countParts[0] = context.getString(R.string.notification_pressed);
        countParts[1] = context.getString(R.string.notification_count_button);

        String myPollMessage = context.getString(R.string.notification_pressed_your_vote_button);
        String theirPollMessage = context.getString(R.string.notification_pressed_their_vote_button);
        String pollParts[] = new String[3];
        pollParts[1] = context.getString(R.string.notification_vote_button);

        String myConfirmPinpointMessage = context.getString(R.string.notification_confirmed_your_pinpoint);
        String theirConfirmPinpointMessage = context.getString(R.string.notification_confirmed_their_pinpoint);
        String confirmPinpointParts[] = new String[3];
        confirmPinpointParts[0] = context.getString(R.string.notification_confirmed);
        confirmPinpointParts[1] = context.getString(R.string.notification_pinpoint);

        String starredYublMessage = context.getString(R.string.notification_starred_your_yubl);

        String followRequestAccepted = context.getString(R.string.notification_accepted_your_follow_request);
        String wantsToFollow = context.getString(R.string.notification_wants_to_follow_you);
        String nowFollowing = context.getString(R.string.notification_is_now_following_you);

        String newData = jsonConfig
                .replace("{sent_you_a_yubl}", yublMessage)
                .replace("{sent_you_a_sticker}", stickerMessage)
                .replace("{sent_you_a_button}", buttonMessage)
                .replace("{wants_your_vote}", pollButtonMessage)
                .replace("{pinpointed_a_location}", pinpointMessage)
                .replace("{shared_their_whereabouts}", whereaboutsMessage)
                .replace("{sent_you_a_link}", linkMessage)
                .replace("{added_you_to_a_chat}", addedMessage)
                .replace("{added}", addedMessagePart1)
                .replace("{to_a_chat}", addedMessagePart2)
                .replace("{people_to_a_chat}", addedMessageMulti)
                .replace("{pressed_your_count_button}", myCountMessage)
                .replace("{pressed_their_count_button}", theirCountMessage)
                .replace("{pressed}", countParts[0])
                .replace("{count_button}", countParts[1])
                .replace("{pressed_your_vote_button}", myPollMessage)
                .replace("{pressed_their_vote_button}", theirPollMessage)
                .replace("{vote_button}", pollParts[1])
                .replace("{confirmed_your_pinpoint}", myConfirmPinpointMessage)
                .replace("{confirmed_their_pinpoint}", theirConfirmPinpointMessage)
                .replace("{confirmed}", confirmPinpointParts[0])
                .replace("{pinpoint}", confirmPinpointParts[1])
                .replace("{starred_your_yubl}", starredYublMessage)
                .replace("{accepted_your_follow_request}", followRequestAccepted)
                .replace("{wants_to_follow_you}", wantsToFollow)
                .replace("{is_now_following_you}", nowFollowing);
        return newData;
    }

    /**
     * Turns the positional data array of a tap destination into named Property values. optString
     * gives an empty string for a missing index, so a short array yields empty values rather than
     * an error. For example, YUBL with ["c1","u1","y1"] gives conversation_id=c1, user_id=u1 and
     * yubl_id=y1.
     */
    private Map<String, Property> getMapForDestination(TapDestination page, JSONArray data) {
        Map<String, Property> ret = new HashMap<>(data.length());
        switch (page) {
            case CHAT_BOTTOM: {
                /*
                [
                    "{conversation_id}"
                ]
                 */
                String conversationId = data.optString(0);

                ret.put("conversation_id", new Property(conversationId));


                break;
            }
            case YUBL: {
                /*
                     [
                        "{conversation_id}",
                        "{user_id}",
                        "{yubl_id}"
                     ]
                     */
                String conversationId = data.optString(0);
                String userId = data.optString(1);
                String yublId = data.optString(2);

                ret.put("conversation_id", new Property(conversationId));
                ret.put("yubl_id", new Property(yublId));
                ret.put("user_id", new Property(userId));
                break;
            }
            case USER: {
                String userId = data.optString(0);

                ret.put("user_id", new Property(userId));
                break;
            }
            default: {
                ret = null;
            }
        }
        return ret;
    }

    /**
     * Copies the elements in array order into a list sized to the array; getString is used, so an
     * element that cannot be read as a string makes the caller's parse fail.
     */
    private List<String> jsonArray2StringList(JSONArray array) throws JSONException {
        int length = array.length();
        List<String> list = new ArrayList<>(length);

        for (int i = 0; i < length; i++) {
            list.add(array.getString(i));
        }

        return list;
    }

    /**
     * Reads one definition into a new template. Required parts go through get* calls that throw
     * when they are missing: tap_destination with its page and data, sound, templates with each
     * variant's body, the top-level data array, and rules and seconds whenever min_frequency is
     * present. Optional parts use opt* defaults. Any failure, including an unknown enum name, is
     * logged together with the whole object and rethrown as a RuntimeException, so a partly filled
     * template is never returned.
     */
    private NotificationTemplate parseTemplate(JSONObject obj) {
        NotificationTemplate template = new NotificationTemplate();
        try {
            JSONObject tapDestination = obj.getJSONObject("tap_destination");
            if (tapDestination != null) {
                String destPage = tapDestination.getString("page");
                // page is upper-cased in the default locale before valueOf, so "chat_bottom"
                // selects CHAT_BOTTOM.
                TapDestination destination = TapDestination.valueOf(destPage.toUpperCase());
                template.setTapDestination(destination);
                template.setTapDestinationParams(getMapForDestination(destination, tapDestination.getJSONArray("data")));
            }


            String senderImage = obj.optString("sender_image");
            if (!TextUtils.isEmpty(senderImage)) {
                template.setSenderImageType(SenderImageType.valueOf(senderImage));
            }
            template.setNotificationThumbnail(obj.optBoolean("thumbnail", false));
            // sound is required, and its value is upper-cased with Locale.ROOT; "interaction"
            // becomes INTERACTION.
            template.setSound(NotificationTemplate.Sound.valueOf(obj.getString("sound").toUpperCase(Locale.ROOT)));

            template.setVibrationWithSound(obj.optBoolean("vibration_with_sound"));
            // The explicit null fallback means that a missing "settings" value leaves
            // notificationSetting null rather than an empty string.
            template.setNotificationSetting(obj.optString("settings", null));

            JSONObject minFrequency = obj.optJSONObject("min_frequency");
            if (minFrequency != null) {
                template.setMinFrequency(minFrequency.getString("rules"), minFrequency.getInt("seconds"));
            }

            JSONObject templatesJson = obj.getJSONObject("templates");
            Map<MessageTemplateType, MessageTemplate> messageTemplates = new HashMap<>(templatesJson.length());

            Iterator<String> keysIterator = templatesJson.keys();
            while (keysIterator.hasNext()) {
                String key = keysIterator.next();
                // For example the key "my_in_chat_with_name" selects MY_IN_CHAT_WITH_NAME.
                MessageTemplateType type = MessageTemplateType.valueOf(key.toUpperCase(Locale.ROOT));

                JSONObject messageTemplateJson = templatesJson.getJSONObject(key);
                MessageTemplate messageTemplate = new MessageTemplate(messageTemplateJson.optString("title"),
                        messageTemplateJson.getString("body"),
                        messageTemplateJson.optString("notificationSetting", null));
                messageTemplates.put(type, messageTemplate);
            }

            template.setMessageTemplates(messageTemplates);

            // The definition's "data" array becomes the template's incomingData list, in its
            // original order.
            template.setIncomingData(jsonArray2StringList(obj.getJSONArray("data")));
        } catch (Exception e) {
            Log.e(TAG, "Error when parsing json obj" + obj, e);
            throw new RuntimeException(e);
        }

        return template;
    }
}
