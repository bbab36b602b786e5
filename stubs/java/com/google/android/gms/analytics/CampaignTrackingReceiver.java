package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for Google Analytics' campaign receiver (an analytics service that cannot run here):
 * it records the install referrer in the log, where the real one would report it.
 */
public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("CampaignTracking", "referrer=" + intent.getStringExtra("referrer"));
    }
}
