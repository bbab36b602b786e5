/*
 * Exercises the Home screen with permissions granted, a fixed location, Bluetooth LE reported and
 * enabled, and a fresh mobile per test. The tests cover the offers list with the stored affiliate
 * flag and share data, the side menu, the location service saving coordinates to SessionManager,
 * the affiliate tile's flag, offline retry, place picking that reloads offers for Mumbai, and an
 * inactive account sent back to login.
 */
package com.pelretor.activities;

import static com.pelretor.Phone.tap;
import static com.pelretor.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlacePicker;
import com.pelretor.Phone;
import com.pelretor.R;
import com.pelretor.loginSignup.LoginActivity;
import com.pelretor.services.LocationServiceN;
import com.pelretor.utils.Global;
import com.pelretor.views.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    String mobile;

    @Before
    public void device() {
        Phone.grantAll();
        Phone.locate(28.6139, 77.2090);
        // The package manager reports Bluetooth LE support and the default adapter is enabled for
        // the whole test.
        shadowOf(Phone.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        mobile = Phone.newMobile();
    }

    Home home() {
        return Robolectric.buildActivity(Home.class).setup().get();
    }

    /**
     * Static so OfferDetailTest can reuse it; an adapter with zero rows is not enough, the wait
     * holds until at least one offer is listed.
     */
    static ListView offers(Home home) {
        ListView list = home.findViewById(R.id.home_list);
        waitFor("the offers", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /**
     * Reads the login preferences and gives "" for a missing key, so a failed assertEquals shows
     * an empty string rather than null.
     */
    String prefs(String key) {
        return Phone.app().getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE).getString(key, "");
    }

    @Test
    public void homeLoadsTheAffiliateStateTheMenuAndTheOffersNearbyAndStoresTheLocation() throws Exception {
        int id = Phone.account("Neha", mobile, "pass123");
        // Flags the account as an affiliate on the server before login, which the test expects to
        // make useraffiliate read "1".
        Phone.server("/api/v1/be_affiliate", "userId=" + id + "&sponserId=company");
        Phone.loggedIn(id, "Neha", mobile);
        Home home = home();
        String names = Phone.rows(offers(home), R.id.home_adapter_text);
        // The names string is the assertion message, so a failure prints the whole list; "Burger
        // meal" must be absent here because it shows up only after picking Mumbai.
        assertTrue(names, names.startsWith("Pizza for two;") && !names.contains("Burger meal"));
        assertEquals("1", prefs("useraffiliate"));
        // The share link ends in this test's mobile, so its expected value changes on every run.
        assertEquals("http://app.example/join?sponsor=" + mobile, prefs(Global.USER_SHAREDATA));

        View screen = home.getWindow().getDecorView();
        tap(screen, R.id.tool_menu);
        assertTrue(home.findViewById(R.id.side_logout).isShown());
        assertEquals("Neha", ((TextView) home.findViewById(R.id.side_username)).getText().toString());

        assertTrue(Phone.startsNext(LocationServiceN.class));
        Intent location = shadowOf(Phone.app()).getNextStartedService();
        assertEquals(LocationServiceN.class.getName(), location.getComponent().getClassName());
        // The test runs the started service's intent itself through buildIntentService and
        // handleIntent, and only then reads the stored coordinates.
        Robolectric.buildIntentService(LocationServiceN.class, location).handleIntent();
        assertEquals("28.6139", new SessionManager(home).getUserLat());
        // The longitude reads "77.209" because 77.2090 loses its trailing zero when stored as a
        // number and printed.
        assertEquals("77.209", new SessionManager(home).getUserLong());

        tap(screen, R.id.home_electiontag);
        assertEquals("Coming Soon", Phone.toast());
    }

    @Test
    public void theAffiliateTileOpensTheProgramAsTheServerFlaggedTheUser() throws Exception {
        // The same flow runs twice, without and then with the affiliate flag, each pass with its
        // own mobile and account so the first pass leaves nothing for the second.
        for (boolean affiliated : new boolean[]{false, true}) {
            String mobile = Phone.newMobile();
            int id = Phone.account("Om", mobile, "pass123");
            if (affiliated) Phone.server("/api/v1/be_affiliate", "userId=" + id + "&sponserId=company");
            Phone.loggedIn(id, "Om", mobile);
            Home home = home();
            offers(home);
            tap(home.getWindow().getDecorView(), R.id.home_affiliate);
            Intent program = shadowOf(home).getNextStartedActivity();
            assertEquals(AffliatePrograms.class.getName(), program.getComponent().getClassName());
            // The program gets 0 or 1 under "data"; the default of -1 makes a missing extra fail
            // the check.
            assertEquals(affiliated ? 1 : 0, program.getIntExtra("data", -1));
        }
    }

    @Test
    public void offlineHomeOffersARetryThatRelaunchesIt() throws Exception {
        // With no network, Home is expected to show the retry button and a toast and never set a
        // list adapter.
        Phone.network(null);
        Home home = home();
        View retry = home.findViewById(R.id.home_retry_button);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals("Please check your internet connection", Phone.toast());
        assertNull(((ListView) home.findViewById(R.id.home_list)).getAdapter());
        retry.performClick();
        // Retry relaunches the screen: this Home finishes and a new Home is started.
        assertTrue(home.isFinishing());
        assertEquals(Home.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePickedPlaceBringsTheOffersNearIt() throws Exception {
        int id = Phone.signedIn("Sam", mobile);
        Home home = home();
        offers(home);
        tap(home.getWindow().getDecorView(), R.id.place_pick_button);
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(PlacePicker.PICK_ACTION, picker.intent.getAction());
        // The result hands back the picked place as latitude and longitude extras, and the wait
        // below expects the list to refill with offers near that place.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("latitude", 19.0760).putExtra("longitude", 72.8777));
        ListView list = home.findViewById(R.id.home_list);
        waitFor("the offers in Mumbai", () -> Phone.rows(list, R.id.home_adapter_text).contains("Burger meal"));
        assertFalse(Phone.rows(list, R.id.home_adapter_text).contains("Pizza for two"));
    }

    @Test
    public void anAccountNoLongerActiveEndsTheSessionAtLogin() throws Exception {
        // The account comes from the signup call alone rather than Phone.account, and the test
        // expects Home to find it no longer active and show the expired-session dialog.
        int id = Phone.server("/api/v1/signup", "name=Lal&mobile=" + mobile + "&password=pass123")
                .getJSONArray("user_data").getJSONObject(0).getInt("id");
        Phone.loggedIn(id, "Lal", mobile);
        Home home = home();
        waitFor("the session dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog expired = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) expired.findViewById(android.R.id.message)).getText().toString().startsWith("Your session has expired."));
        expired.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button leads to login asynchronously, so the test polls until Home is
        // finishing before reading the started activity.
        waitFor("Login", home::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
