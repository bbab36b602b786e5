package com.google.android.gms.common;

/** Stand-in for Google Play services (not served by the registry): Play services need an update. */
public class GooglePlayServicesRepairableException extends Exception {
}
