/*
 * Tests the beacon path: Home starts BeaconService, ranging callbacks lead to an offer push
 * handled by GCMIntentService and shown as a notification, and Home shows dialogs when Bluetooth
 * LE is missing or Bluetooth is off. Setup grants permissions, fixes a location, declares the
 * Bluetooth LE feature and signs a fresh user in. Each test then sets the adapter's state through
 * its shadow before building Home. Instead of real scans, the ranging notifiers registered on the
 * application's BeaconManager are called directly with built beacons.
 */
package com.pelretor.services;

import static com.pelretor.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.pelretor.Phone;
import com.pelretor.activities.GCMIntentService;
import com.pelretor.activities.Home;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BeaconServiceTest {
    /**
     * Looked up once in setup; tests switch it on or off through its shadow.
     */
    BluetoothAdapter bluetooth;

    @Before
    public void device() throws Exception {
        Phone.grantAll();
        Phone.locate(28.6139, 77.2090);
        // Bluetooth LE is present by default; the test without it overrides this flag.
        shadowOf(Phone.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        bluetooth = ((BluetoothManager) Phone.app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        String mobile = Phone.newMobile();
        Phone.signedIn("Bo", mobile);
    }

    /**
     * All built beacons share id1 and id2 and differ only in the third id passed in; the signal
     * strength is fixed at -60.
     */
    static Beacon beacon(String minor) {
        return new Beacon.Builder().setId1("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6").setId2("1").setId3(minor).setRssi(-60).build();
    }

    @Test
    public void homeStartsRangingAndABeaconComingIntoRangeNotifiesItsOffer() throws Exception {
        shadowOf(bluetooth).setEnabled(true);
        Robolectric.buildActivity(Home.class).setup();
        waitFor("the beacon service", () -> Phone.startsNext(BeaconService.class));
        // The service is built from the intent Home started, so it sees the same extras.
        BeaconService service = Robolectric.buildService(BeaconService.class, shadowOf(Phone.app()).getNextStartedService()).create().get();

        // Null identifiers make a region that matches every beacon.
        Region region = new Region("all-beacons", null, null, null);
        // Every registered notifier gets the same two rounds of sightings.
        for (RangeNotifier ranging : BeaconManager.getInstanceForApplication(Phone.app()).getRangingNotifiers()) {
            // Minor 2 is seen alone and then again with minor 9, yet exactly one notification is
            // expected at the end.
            ranging.didRangeBeaconsInRegion(Arrays.asList(beacon("2")), region);
            ranging.didRangeBeaconsInRegion(Arrays.asList(beacon("2"), beacon("9")), region);
        }
        // Peek leaves the intent queued so it can be taken on the next line.
        waitFor("the offer push", () -> shadowOf(Phone.app()).peekNextStartedService() != null);
        Intent push = shadowOf(Phone.app()).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), push.getComponent().getClassName());
        // handleIntent runs the intent service's work synchronously on the test thread.
        Robolectric.buildIntentService(GCMIntentService.class, push).handleIntent();
        List<Notification> shown = shadowOf((NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Denim sale", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        // The offer id travels as a string extra in the notification's tap intent.
        assertEquals("5", shadowOf(shown.get(0).contentIntent).getSavedIntent().getStringExtra("offer_id"));
        // The service was built by hand, so it is destroyed by hand.
        service.onDestroy();
    }

    @Test
    public void aPausedHomeLooksForBeaconsOnlyOnceItResumes() throws Exception {
        shadowOf(bluetooth).setEnabled(false);
        ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup();
        // With Bluetooth off Home shows an alert; waiting for it makes sure Home's start logic ran
        // before the pause.
        waitFor("the Bluetooth dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        home.pause();
        shadowOf(bluetooth).setEnabled(true);
        // Real time passes and the looper is drained, giving any delayed start a chance before
        // asserting none happened while paused.
        Thread.sleep(1500);
        Phone.idle();
        assertFalse(Phone.startsNext(BeaconService.class));
        home.resume();
        // The service start is expected only after resume.
        waitFor("the beacon service", () -> Phone.startsNext(BeaconService.class));
    }

    @Test
    public void withoutBluetoothLeHomeSaysTheDeviceLacksIt() {
        // Overrides the setup's feature flag for this test only.
        shadowOf(Phone.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        Robolectric.buildActivity(Home.class).setup();
        waitFor("the dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog none = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This device does not support Bluetooth LE.", ((TextView) none.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void withBluetoothOffHomeAsksOnceToTurnItOn() {
        shadowOf(bluetooth).setEnabled(false);
        Robolectric.buildActivity(Home.class).setup();
        waitFor("the Bluetooth dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog off = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please enable Bluetooth to see the offers around you.", ((TextView) off.findViewById(android.R.id.message)).getText().toString());
        // The positive button is what turns the adapter on; the wait covers the change arriving
        // after the click.
        off.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("Bluetooth on", bluetooth::isEnabled);
        assertTrue(bluetooth.isEnabled());
    }
}
