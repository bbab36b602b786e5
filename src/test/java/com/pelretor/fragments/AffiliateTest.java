/*
 * Drives the affiliate screen: joining under a sponsor, refusing empty or unknown sponsors, and
 * the share page for an affiliated user. program opens AffliatePrograms with an int "data" extra
 * that chooses the fragment, and the other fragment tests reuse it. These tests use 0 for the join
 * form and 6 for the share page; the other test files use 1 to 5. Joining combines the form, the
 * scanner result, toasts and server lookups of the resulting network.
 */
package com.pelretor.fragments;

import static com.pelretor.Phone.tap;
import static com.pelretor.Phone.type;
import static com.pelretor.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.pelretor.Phone;
import com.pelretor.R;
import com.pelretor.activities.AffliatePrograms;
import com.pelretor.activities.Home;
import com.pelretor.utils.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AffiliateTest {

    /**
     * Opens AffliatePrograms showing the fragment picked by the "data" extra; for example 0 gives
     * NotAffiliated and 6 gives Affiliated.
     */
    static AffliatePrograms program(int fragment) {
        return Robolectric.buildActivity(AffliatePrograms.class,
                new Intent(Phone.app(), AffliatePrograms.class).putExtra("data", fragment)).setup().get();
    }

    @Test
    public void aRecreatedScreenKeepsOneFragment() {
        AffliatePrograms screen = Robolectric.buildActivity(AffliatePrograms.class,
                new Intent(Phone.app(), AffliatePrograms.class).putExtra("data", 2)).setup().recreate().get();
        // After recreate, the fragment container must hold exactly one child, not one from before
        // and one from after.
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.fragment_container)).getChildCount());
    }

    @Test
    public void theScannedSponsorIdJoinsTheNetwork() throws Exception {
        // The sponsor must itself be an affiliate, joined here under "company", before another
        // user can join beneath it.
        String sponsor = Phone.newMobile();
        int sponsorId = Phone.account("Sponsor", sponsor, "pass123");
        Phone.server("/api/v1/be_affiliate", "userId=" + sponsorId + "&sponserId=company");
        String mobile = Phone.newMobile();
        Phone.signedIn("Pia", mobile);
        AffliatePrograms screen = program(0);
        View form = Phone.fragment(screen, NotAffiliated.class);
        tap(form, R.id.invite_sponc_scan);
        // The scan button must start the barcode CaptureActivity for a result; its SCAN_RESULT
        // extra, here the sponsor's mobile, fills the sponsor id field.
        ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", sponsor));
        assertEquals(sponsor, ((EditText) form.findViewById(R.id.invite_sponc_id)).getText().toString());

        tap(form, R.id.invite_sponc_join);
        waitFor("Home", screen::isFinishing);
        assertEquals("Congratulations! You have joined our Affiliation Network.", Phone.toast());
        assertEquals(Home.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // After joining, the stored share link carries the joining user's own mobile, and the
        // sponsor's network lists that mobile first.
        assertEquals("http://app.example/join?sponsor=" + mobile,
                screen.getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE).getString(Global.USER_SHAREDATA, ""));
        assertEquals(mobile, Phone.server("/api/v1/my_network", "userId=" + sponsorId).getJSONArray("network_data").getJSONObject(0).getString("mobile"));
    }

    @Test
    public void anEmptyOrUnknownSponsorIsRefusedAndTheCompanyBoxJoinsUnderTheCompany() throws Exception {
        int id = Phone.signedIn("Pia", Phone.newMobile());
        AffliatePrograms screen = program(0);
        View form = Phone.fragment(screen, NotAffiliated.class);
        // An empty id is refused at once; an unknown number is refused only after the server
        // answers, and the screen stays open.
        tap(form, R.id.invite_sponc_join);
        assertEquals("Please Enter Id", Phone.toast());
        type(form, R.id.invite_sponc_id, "9999999999");
        tap(form, R.id.invite_sponc_join);
        waitFor("the refusal", () -> "Sponsor id not found".equals(Phone.toast()));
        assertFalse(screen.isFinishing());

        ((CheckBox) form.findViewById(R.id.invite_check_id)).setChecked(true);
        assertEquals("company", ((EditText) form.findViewById(R.id.invite_sponc_id)).getText().toString());
        tap(form, R.id.invite_sponc_join);
        waitFor("Home", screen::isFinishing);
        assertEquals("false", Phone.server("/api/v1/check_afiiliate", "userId=" + id).getString("status"));
    }

    @Test
    public void theShareScreenShowsTheIdAsTextAndQrCodeAndSharesTheLink() {
        // The user and share link are written straight into the preferences, so the share page
        // needs no server data.
        Phone.loggedIn(5, "Pia", "9811122233");
        Phone.app().getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE).edit()
                .putString(Global.USER_SHAREDATA, "http://app.example/join?sponsor=9811122233").commit();
        AffliatePrograms screen = program(6);
        View share = Phone.fragment(screen, Affiliated.class);
        assertEquals("9811122233", ((TextView) share.findViewById(R.id.affiliate_id)).getText().toString());
        // The QR code for the share link is drawn 500 pixels wide.
        assertEquals(500, ((BitmapDrawable) ((ImageView) share.findViewById(R.id.barcode_image)).getDrawable()).getBitmap().getWidth());

        tap(share, R.id.affiliate_share_link);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("http://app.example/join?sponsor=9811122233", sent.getStringExtra(Intent.EXTRA_TEXT));
        // The SMS button puts the link in "sms_body", and the WhatsApp button targets the
        // com.whatsapp package.
        tap(share, R.id.affiliate_sms_link);
        assertEquals("http://app.example/join?sponsor=9811122233", shadowOf(screen).getNextStartedActivity().getStringExtra("sms_body"));
        tap(share, R.id.affiliate_whatspp_link);
        assertEquals("com.whatsapp", shadowOf(screen).getNextStartedActivity().getPackage());
        tap(share, R.id.affiliate_id);
        assertEquals("Saved to clipboard", Phone.toast());
        assertEquals("9811122233", ((ClipboardManager) Phone.app().getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        // With activity checking on, a started intent that no activity resolves fails, so the SMS
        // button must show its no-app toast.
        shadowOf(Phone.app()).checkActivities(true);
        tap(share, R.id.affiliate_sms_link);
        assertEquals("No SMS app has been installed.", Phone.toast());
    }
}
