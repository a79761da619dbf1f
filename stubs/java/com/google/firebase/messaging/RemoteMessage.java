/* Stand-in for Firebase Messaging's RemoteMessage: read from a MESSAGING_EVENT intent's extras ("from", "gcm.notification.title"/"gcm.notification.body", every other plain key is data). */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private static final String KEY_FROM = "from";
    private static final String KEY_TITLE = "gcm.notification.title";
    private static final String KEY_BODY = "gcm.notification.body";

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    RemoteMessage(Bundle extras) {
        Bundle b = extras == null ? new Bundle() : extras;
        from = b.getString(KEY_FROM);
        Map<String, String> d = new HashMap<>();
        for (String key : b.keySet()) {
            if (key.equals(KEY_FROM) || key.equals("collapse_key") || key.equals("message_type")
                    || key.startsWith("google.") || key.startsWith("gcm.")) {
                continue;
            }
            Object value = b.get(key);
            if (value != null) {
                // This stub turns any non-null value into text, whereas the Firebase library keeps
                // only String values in the data map.
                d.put(key, String.valueOf(value));
            }
        }
        data = Collections.unmodifiableMap(d);
        notification = b.containsKey(KEY_TITLE) || b.containsKey(KEY_BODY)
                ? new Notification(b.getString(KEY_TITLE), b.getString(KEY_BODY))
                : null;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** Null when the message carries no notification part. */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
