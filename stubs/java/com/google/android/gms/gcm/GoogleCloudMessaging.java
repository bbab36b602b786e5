package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Cloud Messaging (a push service that cannot run here): registering hands out
 * a new registration token for the sender ids, made on the device instead of by Google's servers.
 */
public class GoogleCloudMessaging {
    private GoogleCloudMessaging() {
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0) throw new IOException("MISSING_SENDER");
        return UUID.randomUUID().toString().replace("-", "");
    }
}
