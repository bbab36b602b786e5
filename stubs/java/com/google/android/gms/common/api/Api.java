package com.google.android.gms.common.api;

/** Stand-in for Google Play services (a sign-in service that cannot run here): an API a client adds. */
public final class Api<O> {
}
