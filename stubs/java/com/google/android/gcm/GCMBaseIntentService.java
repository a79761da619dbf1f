/* Stand-in for the GCM helper library's GCMBaseIntentService: an IntentService that hands com.google.android.c2dm.intent.RECEIVE intents to onMessage (or onDeletedMessages) and ...REGISTRATION intents to onRegistered / onUnregistered / onError, keeping the id through GCMRegistrar. */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + String.join(",", senderIds));
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected void onDeletedMessages(Context context, int total) {
    }

    /** Returning true asks for a retry; the stand-in has nothing to retry against. */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        if (ACTION_RECEIVE.equals(intent.getAction())) {
            if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                int total = 0;
                try {
                    total = Integer.parseInt(intent.getStringExtra("total_deleted"));
                } catch (NumberFormatException e) {
                    // no count sent
                }
                onDeletedMessages(context, total);
            } else {
                onMessage(context, intent);
            }
        } else if (ACTION_REGISTRATION.equals(intent.getAction())) {
            String regId = intent.getStringExtra("registration_id");
            String error = intent.getStringExtra("error");
            if (regId != null) {
                GCMRegistrar.storeRegistrationId(context, regId);
                onRegistered(context, regId);
            } else if (intent.getStringExtra("unregistered") != null) {
                String old = GCMRegistrar.getRegistrationId(context);
                GCMRegistrar.storeRegistrationId(context, "");
                onUnregistered(context, old);
            } else if (error != null) {
                if ("SERVICE_NOT_AVAILABLE".equals(error)) {
                    // The return value is ignored here, so nothing is retried; the GCM helper
                    // library instead schedules a registration retry with backoff when
                    // onRecoverableError returns true.
                    onRecoverableError(context, error);
                } else {
                    onError(context, error);
                }
            }
        }
    }
}
