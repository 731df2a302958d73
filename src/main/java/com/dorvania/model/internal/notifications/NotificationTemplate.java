/*
 * Holds one parsed notification definition: where a tap leads and with which parameters, which
 * sender image to use, the thumbnail, sound and vibration flags, an optional rate limit, the title
 * and body text for each variant, and the list of incoming data field names.
 * NotificationTemplateProvider.parseTemplate builds each instance field by field through the
 * setters, and callers then read it back through the getters. Nothing here validates or combines
 * the values. The nested enums fix which names the JSON may use, so an unknown name fails while
 * parsing.
 */
package com.dorvania.model.internal.notifications;

import com.dorvania.model.Property;

import java.util.List;
import java.util.Map;

/**
 * This class represents a single notification definition that could be present in the assets.
 * Can be extended with the required class members and initialised accordingly in
 * NotificationTemplateProvider
 *
 * @see NotificationTemplateProvider
 */
public class NotificationTemplate {

    /**
     * Page opened when the notification is tapped. The provider upper-cases the JSON "page" value
     * to pick one, and each constant decides which keys appear in tapDestinationParams.
     */
    public static enum TapDestination {
        CHAT_BOTTOM,
        YUBL,
        USER
    }

    /**
     * Chosen from the JSON "sender_image" value without any case conversion, so the JSON must
     * spell the constant name exactly. It stays null when that value is absent or empty.
     */
    public static enum SenderImageType {
        CHAT, USER, PRIVATE_CHAT_PUBLIC_USER
    }

    /**
     * Sound names as the JSON gives them, matched after upper-casing, each bound to one
     * NotificationSound. For example "message" becomes MESSAGE, whose getNotificationSound()
     * returns MessageTone.
     */
    public static enum Sound {
        MESSAGE(NotificationSound.MessageTone),
        SYSTEM(NotificationSound.SystemTone),
        INTERACTION(NotificationSound.InteractionTone);

        private NotificationSound notificationSound;

        private Sound(NotificationSound notificationSound) {
            this.notificationSound = notificationSound;
        }

        public NotificationSound getNotificationSound() {
            return notificationSound;
        }
    }

    public static enum NotificationSound {
        MessageTone,
        SystemTone,
        InteractionTone
    }

    /**
     * One text variant of the notification. The provider fills title with an empty string when it
     * is absent, requires body, and leaves notificationSetting null when it is absent.
     */
    public static class MessageTemplate {
        private String title;
        private String body;
        private String notificationSetting;

        public MessageTemplate(String title, String body, String notificationSetting) {
            this.title = title;
            this.body = body;
            this.notificationSetting = notificationSetting;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getNotificationSetting() {
            return notificationSetting;
        }
    }

    /**
     * Keys depend on tapDestination: conversation_id for CHAT_BOTTOM; conversation_id, user_id and
     * yubl_id for YUBL; user_id for USER.
     */
    private Map<String, Property> tapDestinationParams;
    private TapDestination tapDestination;
    private boolean notificationThumbnail;
    private SenderImageType senderImageType;
    private Sound sound;
    private boolean vibrationWithSound;
    /**
     * Holds one entry per key under "templates" in the definition, so only the variants that the
     * definition lists are present.
     */
    private Map<MessageTemplateType, MessageTemplate> messageTemplates;
    private List<String> incomingData;
    private String notificationSetting;
    /**
     * Both rate-limit fields stay null and 0 when the definition has no min_frequency object; they
     * are only written together, through setMinFrequency.
     */
    private String minFrequencyRule;
    private int minFrequencyTime;


    /**
     * Keys under "templates" are upper-cased with Locale.ROOT and must equal one of these names,
     * or parsing of the whole definition fails.
     */
    public enum MessageTemplateType {
        CHAT_NO_NAME,
        CHAT_WITH_NAME,
        ALL,
        ME,
        OTHER,
        OTHERS,
        MY_IN_CHAT_NO_NAME,
        MY_IN_CHAT_WITH_NAME,
        THEIR_IN_CHAT_NO_NAME,
        THEIR_IN_CHAT_WITH_NAME,
        THEIR_OTHER_IN_CHAT_NO_NAME,
        THEIR_OTHER_IN_CHAT_WITH_NAME,
        MY_IN_PUBIC,
        THEIR_SELF_IN_PUBLIC,
        THEIR_OTHER_IN_PUBLIC
    }

    public TapDestination getTapDestination() {
        return tapDestination;
    }

    public void setTapDestination(TapDestination tapDestination) {
        this.tapDestination = tapDestination;
    }

    public Map<String, Property> getTapDestinationParams() {
        return tapDestinationParams;
    }

    public void setTapDestinationParams(Map<String, Property> tapDestinationParams) {
        this.tapDestinationParams = tapDestinationParams;
    }

    public boolean hasNotificationThumbnail() {
        return notificationThumbnail;
    }

    public void setNotificationThumbnail(boolean notificationThumbnail) {
        this.notificationThumbnail = notificationThumbnail;
    }

    public SenderImageType getSenderImageType() {
        return senderImageType;
    }

    public void setSenderImageType(SenderImageType senderImageType) {
        this.senderImageType = senderImageType;
    }

    public Sound getSound() {
        return sound;
    }

    public void setSound(Sound sound) {
        this.sound = sound;
    }

    public boolean isVibrationWithSound() {
        return vibrationWithSound;
    }

    public void setVibrationWithSound(boolean vibrationWithSound) {
        this.vibrationWithSound = vibrationWithSound;
    }

    public Map<MessageTemplateType, MessageTemplate> getMessageTemplates() {
        return messageTemplates;
    }

    public void setMessageTemplates(Map<MessageTemplateType, MessageTemplate> messageTemplates) {
        this.messageTemplates = messageTemplates;
    }

    public List<String> getIncomingData() {
        return incomingData;
    }

    public void setIncomingData(List<String> incomingData) {
        this.incomingData = incomingData;
    }

    public String getNotificationSetting() {
        return notificationSetting;
    }

    public void setNotificationSetting(String notificationSetting) {
        this.notificationSetting = notificationSetting;
    }

    public void setMinFrequency(String minFrequencyRule, int minFrequencyTime) {
        this.minFrequencyRule = minFrequencyRule;
        this.minFrequencyTime = minFrequencyTime;
    }

    public int getMinFrequencyTime() {
        return minFrequencyTime;
    }

    public String getMinFrequencyRule() {
        return minFrequencyRule;
    }
}
