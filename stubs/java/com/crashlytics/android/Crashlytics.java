package com.crashlytics.android;

import android.util.Log;

/** Stand-in for Crashlytics (a crash-reporting service that cannot run here): reports go to the log. */
public final class Crashlytics {
    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logged exception", throwable);
    }
}
