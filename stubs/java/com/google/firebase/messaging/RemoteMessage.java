// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.RemoteMessage, not the real
// SDK. Like the real one it is read from the message Bundle: String entries whose keys do not start
// with "google." or "gcm." (nor are "from", "message_type", "collapse_key") are the data; the
// notification part exists when "gcm.n.e" is "1" and is read from the "gcm.n.<field>" keys (or the
// older "gcm.notification.<field>" keys), localisation args as a JSON array of strings.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public final class RemoteMessage {
    public static final int PRIORITY_UNKNOWN = 0;
    public static final int PRIORITY_HIGH = 1;
    public static final int PRIORITY_NORMAL = 2;

    private final Bundle bundle;
    private Map<String, String> data;
    private Notification notification;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        if (data == null) {
            data = new HashMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                        && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                    data.put(key, (String) value);
                }
            }
        }
        return data;
    }

    /** The delivered priority ("google.delivered_priority", else "google.priority"): high or normal. */
    public int getPriority() {
        String priority = bundle.getString("google.delivered_priority");
        if (priority == null) {
            priority = bundle.getString("google.priority");
        }
        if ("high".equals(priority)) {
            return PRIORITY_HIGH;
        }
        if ("normal".equals(priority)) {
            return PRIORITY_NORMAL;
        }
        return PRIORITY_UNKNOWN;
    }

    public Notification getNotification() {
        if (notification == null && "1".equals(notificationValue(bundle, "e"))) {
            notification = new Notification(bundle);
        }
        return notification;
    }

    private static String notificationValue(Bundle bundle, String field) {
        String value = bundle.getString("gcm.n." + field);
        return value != null ? value : bundle.getString("gcm.notification." + field);
    }

    public static class Notification {
        private final String title;
        private final String titleLocKey;
        private final String[] titleLocArgs;
        private final String body;
        private final String bodyLocKey;
        private final String[] bodyLocArgs;
        private final String color;
        private final String clickAction;
        private final String channelId;

        private Notification(Bundle bundle) {
            title = notificationValue(bundle, "title");
            titleLocKey = notificationValue(bundle, "title_loc_key");
            titleLocArgs = parseArgs(notificationValue(bundle, "title_loc_args"));
            body = notificationValue(bundle, "body");
            bodyLocKey = notificationValue(bundle, "body_loc_key");
            bodyLocArgs = parseArgs(notificationValue(bundle, "body_loc_args"));
            color = notificationValue(bundle, "color");
            clickAction = notificationValue(bundle, "click_action");
            channelId = notificationValue(bundle, "android_channel_id");
        }

        /** A JSON array of strings such as ["a","b"]; null when absent or not such an array. */
        private static String[] parseArgs(String json) {
            if (json == null) {
                return null;
            }
            try {
                JSONArray array = new JSONArray(json);
                String[] args = new String[array.length()];
                for (int i = 0; i < args.length; i++) {
                    args[i] = array.optString(i);
                }
                return args;
            } catch (JSONException e) {
                return null;
            }
        }

        public String getTitle() {
            return title;
        }

        public String getTitleLocalizationKey() {
            return titleLocKey;
        }

        public String[] getTitleLocalizationArgs() {
            return titleLocArgs;
        }

        public String getBody() {
            return body;
        }

        public String getBodyLocalizationKey() {
            return bodyLocKey;
        }

        public String[] getBodyLocalizationArgs() {
            return bodyLocArgs;
        }

        public String getColor() {
            return color;
        }

        public String getClickAction() {
            return clickAction;
        }

        public String getChannelId() {
            return channelId;
        }
    }
}
