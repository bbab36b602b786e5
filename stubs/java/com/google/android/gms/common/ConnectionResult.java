package com.google.android.gms.common;

/** Stand-in for Google Play services (a sign-in service that cannot run here): why a connection failed. */
public class ConnectionResult {
}
