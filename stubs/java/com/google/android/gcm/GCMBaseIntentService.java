package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the old GCM client library (not served by the registry): hands each intent that
 * GCMBroadcastReceiver passes on to the app's callbacks: a RECEIVE intent to onMessage, or to
 * onDeletedMessages when it says messages were deleted; a REGISTRATION intent to onRegistered,
 * onUnregistered or onError.
 */
public abstract class GCMBaseIntentService extends IntentService {
    public static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + (senderIds.length > 0 ? senderIds[0] : ""));
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        if (RECEIVE.equals(intent.getAction())) {
            if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                String total = intent.getStringExtra("total_deleted");
                onDeletedMessages(context, total == null ? 0 : Integer.parseInt(total));
            } else {
                onMessage(context, intent);
            }
        } else if (REGISTRATION.equals(intent.getAction())) {
            String error = intent.getStringExtra("error");
            if (error != null) {
                if (!onRecoverableError(context, error)) onError(context, error);
            } else if (intent.getStringExtra("unregistered") != null) {
                onUnregistered(context, intent.getStringExtra("unregistered"));
            } else {
                onRegistered(context, intent.getStringExtra("registration_id"));
            }
        }
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected void onDeletedMessages(Context context, int total) {
    }

    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }
}
