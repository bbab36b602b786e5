/*
 * Sends the Play Store install referrer broadcast to the app and checks that its receiver shows an
 * alert whose message starts with the received intent's description and logs the referrer under
 * the "CampaignTracking" tag.
 */
package com.pelretor.utils;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.pelretor.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ReffererReceiverTest {

    @Test
    public void theInstallReferrerIsShownAndHandedToAnalytics() {
        Phone.app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=friend"));
        // Idling the looper delivers the broadcast before the dialog is read.
        Phone.idle();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) alert.findViewById(android.R.id.message)).getText().toString().startsWith("RecievedIntent { act=com.android.vending.INSTALL_REFERRER"));
        boolean tracked = false;
        // Any one matching line under the tag is enough.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CampaignTracking")) tracked |= item.msg.equals("referrer=utm_source=friend");
        assertTrue(tracked);
    }
}
