package com.facebook;

import android.content.Context;

/** Stand-in for the Facebook SDK (a sign-in service that cannot run here): keeps the app's context. */
public final class FacebookSdk {
    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
