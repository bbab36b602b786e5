package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/** Stand-in for Google Places (not served by the registry): a picked place. */
public class Place {
    private final LatLng latLng;

    public Place(LatLng latLng) {
        this.latLng = latLng;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
