/*
 * Decides whether a notification may be shown, first by the user's setting and then by an optional
 * rate limit. The rate limit uses one static list of recently allowed notifications, each with an
 * expiry time. A new notification is refused while a live entry matches it under the given rule;
 * otherwise it is recorded. Expired entries are pruned lazily during the matching scan, and the
 * list is shared by every caller in the process.
 */
package com.dorvania.app.notifications;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NotificationFilter {

    private static final boolean DEBUG = true;
    private static final String RULE_PER_PERSON_ELEMENT = "per_person_element";
    private static final String RULE_PER_PERSON = "per_person";
    private static final String TAG = NotificationFilter.class.getSimpleName();



    /**
     * Lives for the whole process; entries leave only when a later scan finds them expired.
     */
    private static final List<RecentNotificationData> recentNotificationData = new ArrayList<>();

    public static boolean canShowNotification(@Nullable String notificationSetting,
                                              @NonNull String type,
                                              @Nullable String userId,
                                              @Nullable String yublId,
                                              @Nullable String minFrequencyRule,
                                              int minFrequencyTime) {

        // A disabled setting refuses the notification at once, and nothing is recorded.
        boolean result = NotificationSettingsManager.settingValue(notificationSetting);

        if (result) {
            if (minFrequencyRule != null) {
                if (userId != null) {
                    // Expiry is now plus minFrequencyTime seconds. A time of 60 gives an entry
                    // that lives for 60000 ms, during which a matching notification is refused.
                    RecentNotificationData newNotificationData = new RecentNotificationData(type, userId,
                            yublId, System.currentTimeMillis() + (minFrequencyTime * 1000));

                    // Searching before adding means the first notification of a kind starts the
                    // window, and a refused one does not extend it.
                    RecentNotificationData existingRecentNotificationData = findMatching(minFrequencyRule, newNotificationData);
                    if (existingRecentNotificationData == null) {
                        recentNotificationData.add(newNotificationData);
                        if (DEBUG) {
                            Log.d(TAG, "adding " + newNotificationData + " to recentNotificationData");
                        }
                    } else {
                        result = false;
                        if (DEBUG) {
                            Log.d(TAG, "not showing notification due to a similar recent one");
                        }
                    }
                } else {
                    // Without a user id the rate limit cannot be applied, so the notification is
                    // allowed and left unrecorded.
                    if (DEBUG) {
                        Log.e(TAG, "User ID shouldn't be null when using minFrequencyRule!");
                    }
                }
            }
        } else {
            if (DEBUG) {
                Log.d(TAG, "not showing notification due to settings");
            }
        }

        return result;
    }

    /**
     * Walks the list in insertion order, removing expired entries as it passes them and stopping
     * at the first live match. Entries after the match are not checked for expiry on this pass.
     */
    private static RecentNotificationData findMatching(String rule, RecentNotificationData newNotificationData) {
        RecentNotificationData result = null;

        Iterator<RecentNotificationData> iterator = recentNotificationData.iterator();
        while (iterator.hasNext()) {
            RecentNotificationData data = iterator.next();
            if (data.hasExpired()) {
                iterator.remove();
            } else if (data.matches(rule, newNotificationData)) {
                result = data;
                break;
            }
        }

        return result;
    }

    public static class RecentNotificationData {

        private final String type;
        private final String userId;
        private final String yublId;
        private final long expireTime;

        public RecentNotificationData(@NonNull String type, @NonNull String userId, @Nullable String yublId, long expireTime) {
            this.type = type;
            this.userId = userId;
            this.yublId = yublId;
            this.expireTime = expireTime;
        }

        /**
         * Compares this stored entry with a candidate. per_person matches on type and user.
         * per_person_element also needs equal yubl ids and never matches a stored entry that has
         * none. Any other rule matches nothing, so an unrecognised rule never suppresses.
         */
        public boolean matches(String rule, RecentNotificationData newNotificationData) {
            boolean result = true;

            if (rule.equals(RULE_PER_PERSON)) {
                if (!type.equals(newNotificationData.type) || !userId.equals(newNotificationData.userId)) {
                    result = false;
                }
            } else if (rule.equals(RULE_PER_PERSON_ELEMENT) && yublId != null) {
                if (!type.equals(newNotificationData.type) || !userId.equals(newNotificationData.userId) ||
                        !yublId.equals(newNotificationData.yublId)) {
                    result = false;
                }
            } else {
                result = false;
            }

            return result;

        }

        public boolean hasExpired() {
            // Uses strictly greater, so an entry is still live at exactly expireTime.
            return System.currentTimeMillis() > expireTime;
        }

        @Override
        public String toString() {
            // Feeds the debug log line that records each new entry.
            StringBuilder builder = new StringBuilder();

            builder.append("[RecentNotificationData:");
            builder.append(type).append(",");
            builder.append(userId).append(",");
            builder.append(yublId).append("]");

            return builder.toString();
        }

    }
}
