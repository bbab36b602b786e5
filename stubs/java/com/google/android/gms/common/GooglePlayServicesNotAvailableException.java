package com.google.android.gms.common;

/** Stand-in for Google Play services (not served by the registry): Play services are missing. */
public class GooglePlayServicesNotAvailableException extends Exception {
}
