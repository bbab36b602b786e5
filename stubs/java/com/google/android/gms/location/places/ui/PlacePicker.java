package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Places' place picker (not served by the registry): the picker screen (action
 * PICK_ACTION) returns the picked point in its activity result as extras "latitude", "longitude".
 */
public class PlacePicker {
    public static final String PICK_ACTION = "com.google.android.gms.location.places.ui.PICK_PLACE";

    public static Place getPlace(Intent data, Context context) {
        return new Place(new LatLng(data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0)));
    }

    public static class IntentBuilder {
        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(PICK_ACTION);
        }
    }
}
