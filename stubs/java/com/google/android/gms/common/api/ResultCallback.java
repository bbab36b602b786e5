package com.google.android.gms.common.api;

/** Stand-in for Google Play services (a sign-in service that cannot run here): told a call's outcome. */
public interface ResultCallback<R> {
    void onResult(R result);
}
