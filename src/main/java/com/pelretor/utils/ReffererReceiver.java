/*
 * On any broadcast it receives, shows the intent's text in an alert through CommonUtils, then
 * passes the same context and intent to Google Analytics' CampaignTrackingReceiver to handle
 * campaign referral data.
 */
package com.pelretor.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class ReffererReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Forward the referral intent to CampaignTrackingReceiver.
        CommonUtils.setAlertDialogBox(context, "Recieved"+ intent.toString());
        CampaignTrackingReceiver receiver = new CampaignTrackingReceiver();

        receiver.onReceive(context, intent);
    }
}
