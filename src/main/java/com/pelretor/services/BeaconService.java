/*
 * Starts ranging all beacons when created, with this service as the listener, and stops on
 * destroy. Each ranging callback compares the beacons it sees with the previous callback's set.
 * Only a newly appearing beacon triggers an offer request through ApH, which carries the logged-in
 * user id and the beacon's three identifiers. A reply with a true status goes unchanged to
 * GCMIntentService, with the offer's name as the encoded message.
 */
package com.pelretor.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.pelretor.activities.GCMIntentService;
import com.pelretor.utils.ApH;
import com.pelretor.utils.Global;
import com.pelretor.utils.OnApihit;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Ranges the iBeacons around the device. For each beacon that comes into range it asks the offers
 * server for that beacon's offer, and has GCMIntentService notify it as it notifies a type "2"
 * offer push.
 */
public class BeaconService extends Service implements RangeNotifier {
    /**
     * The parser layout this service makes sure BeaconManager has registered.
     */
    static final String IBEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";
    /**
     * Null identifiers make the region match beacons with any ids.
     */
    private final Region region = new Region("all-beacons", null, null, null);
    /**
     * Keys of the beacons seen in the latest ranging callback.
     */
    private Set<String> inRange = new HashSet<>();
    private BeaconManager beaconManager;

    @Override
    public void onCreate() {
        super.onCreate();
        beaconManager = BeaconManager.getInstanceForApplication(this);
        boolean known = false;
        // The parser list belongs to the application-wide manager, so the layout is added only
        // when no parser already has it; this avoids duplicates when the service is created again.
        for (BeaconParser parser : beaconManager.getBeaconParsers()) {
            known |= IBEACON_LAYOUT.equals(parser.getLayout());
        }
        if (!known) {
            beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout(IBEACON_LAYOUT));
        }
        beaconManager.addRangeNotifier(this);
        beaconManager.startRangingBeacons(region);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and ranging
        // then starts again in onCreate.
        return START_STICKY;
    }

    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
        Set<String> now = new HashSet<>();
        for (Beacon beacon : beacons) {
            // The key joins the three ids with colons, so the same beacon gives the same key in
            // every callback.
            String key = beacon.getId1() + ":" + beacon.getId2() + ":" + beacon.getId3();
            now.add(key);
            if (!inRange.contains(key)) {
                askOffer(beacon);
            }
        }
        // The previous set is replaced, not merged, so a beacon missing from one callback counts
        // as new when it appears again and asks for its offer again.
        inRange = now;
    }

    private void askOffer(Beacon beacon) {
        JSONObject params = new JSONObject();
        try {
            // When nobody is logged in, getInt's default sends "0".
            params.put("userId", "" + getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE).getInt(Global.USER_ID, 0));
            params.put("uuid", beacon.getId1().toString());
            params.put("major", beacon.getId2().toString());
            params.put("minor", beacon.getId3().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApH("https://offers.example/api/v1/beacon_offer", params).result(new OnApihit() {
            @Override
            public void result(String Responce) {
                try {
                    JSONObject obj = new JSONObject(Responce);
                    // A status other than "true" sends nothing; a missing key or an unparsable or
                    // empty reply (ApH gives "" on failure) ends in the catch and is only logged.
                    if (obj.getString("status").equals("true")) {
                        String name = obj.getJSONObject("offer").optString("name");
                        // The action and extras take the shape of a received push, so
                        // GCMIntentService handles it as a type "2" message; the offer name is
                        // URL-encoded as UTF-8.
                        startService(new Intent(BeaconService.this, GCMIntentService.class)
                                .setAction(GCMBaseIntentService.RECEIVE)
                                .putExtra("type", "2")
                                .putExtra("data", Responce)
                                .putExtra("message", URLEncoder.encode(name, "UTF-8")));
                    }
                } catch (Exception e) {
                    Log.e("BeaconService", "no offer for the beacon", e);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        beaconManager.removeRangeNotifier(this);
        beaconManager.stopRangingBeacons(region);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
