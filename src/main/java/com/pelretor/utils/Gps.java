/*
 * Reads a cached fix once, in the constructor. Nothing here asks for fresh updates, so the
 * location may be old or absent, and callers check canGetLocation before reading coordinates.
 */
package com.pelretor.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

/**
 * The device's last known location, from the GPS or the network provider.
 */
public class Gps {
    private final Context context;
    private Location location;

    public Gps(Context context) {
        this.context = context;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                // GPS is tried first, and the network provider only when GPS is disabled or has no
                // cached fix.
                if (location == null && manager.isProviderEnabled(provider)) {
                    location = manager.getLastKnownLocation(provider);
                }
            }
        } catch (SecurityException e) {
            // Without location permission the lookup throws; location then stays null and
            // canGetLocation returns false.
            e.printStackTrace();
        }
    }

    public boolean canGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        // This throws NullPointerException when no fix was found, which is why canGetLocation is
        // checked first.
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    /**
     * Tells the user the location is off and offers the location settings.
     */
    public void showSettingsAlert() {
        new AlertDialog.Builder(context)
                .setTitle("Location is off")
                .setMessage("Turn on location to see the offers near you. Open the settings?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system location settings; the location is not read again here,
                        // so a new Gps is needed after the user returns.
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
