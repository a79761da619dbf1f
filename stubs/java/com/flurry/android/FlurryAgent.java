/* Stand-in for Flurry's FlurryAgent (old session API): logEvent records the event name in memory, in EVENTS, for tests to read; sessions send nothing. */
package com.flurry.android;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FlurryAgent {
    /** Every event name logged in this process, oldest first. */
    public static final List<String> EVENTS = new CopyOnWriteArrayList<>();

    private FlurryAgent() {
    }

    public static void logEvent(String eventName) {
        EVENTS.add(eventName);
    }

    /** Nothing is reported anywhere, so a session has nothing to open. */
    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }
}
