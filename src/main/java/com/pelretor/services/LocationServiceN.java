package com.pelretor.services;

import android.app.IntentService;
import android.content.Intent;

import com.pelretor.utils.Gps;
import com.pelretor.views.SessionManager;

/**
 * Stores the device's location in the session, for the screens that read it later.
 */
public class LocationServiceN extends IntentService {

    public LocationServiceN() {
        super("LocationServiceN");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Gps gps = new Gps(this);
        if (gps.canGetLocation()) {
            SessionManager sessionManager = new SessionManager(this);
            sessionManager.createUserLat("" + gps.getLatitude());
            sessionManager.createUserLong("" + gps.getLongitude());
        }
    }
}
