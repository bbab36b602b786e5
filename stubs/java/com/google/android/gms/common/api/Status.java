package com.google.android.gms.common.api;

/** Stand-in for Google Play services (a sign-in service that cannot run here): a call's outcome. */
public final class Status {
    private final boolean success;

    public Status(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
