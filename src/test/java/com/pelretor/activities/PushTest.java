/*
 * Checks how the app turns incoming push messages into notifications and stored values. Each test
 * builds the extras of one message and hands them to push. push broadcasts them, follows the
 * service the receiver starts, runs that service's handler in place and returns every notification
 * posted so far. Because that list grows within a test, later checks compare counts with the
 * pushes made before them.
 */
package com.pelretor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.android.gcm.GCMBaseIntentService;
import com.pelretor.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Pushes arrive as the push service's RECEIVE broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * A successful offer payload: status "true" plus the six offer fields that the first test
     * expects to find again as extras of the Home intent.
     */
    static final String OFFER = "{\"status\":\"true\",\"offer\":{\"offerId\":\"5\",\"name\":\"Denim sale\",\"description\":\"All jeans at half price\","
            + "\"attachment\":\"http://app.example/images/offer5.png\",\"attachmentType\":\"image\",\"shareLink\":\"http://app.example/offers/5\"}}";

    /**
     * Runs one push end to end and returns all notifications the notification manager holds, not
     * just the new one, so a push that posts nothing leaves the size unchanged.
     */
    static List<Notification> push(Intent extras) {
        // The category "com.pelretor" goes with the push service's RECEIVE action so the app's
        // receiver accepts the broadcast.
        Intent receive = new Intent(GCMBaseIntentService.RECEIVE).addCategory("com.pelretor").putExtras(extras);
        Phone.app().sendBroadcast(receive);
        // The condition is true at once; the call only gives the receiver its turn before the
        // started service is read.
        Phone.waitFor("the receiver", () -> true);
        Intent started = shadowOf(Phone.app()).getNextStartedService();
        // The receiver must have started GCMIntentService; any other component fails here before
        // the handler runs.
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        // Runs the service's intent handling synchronously on the intent the receiver started it
        // with.
        GCMIntentService service = Robolectric.buildIntentService(GCMIntentService.class, started).handleIntent().get();
        // The handler must return without the service stopping itself.
        assertFalse("the service stopped with pushes still queued", shadowOf(service).isStoppedBySelf());
        return shadowOf((NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Builds the extras the service reads for an app push: a numeric "type" as text and a
     * "message" that becomes the notification text.
     */
    static Intent message(String type, String text) {
        return new Intent().putExtra("type", type).putExtra("message", text);
    }

    /**
     * Type "2" is an offer push; its "data" JSON is the OFFER payload.
     */
    @Test
    public void anOfferPushNotifiesAndOpensHomeWithTheOffer() {
        Phone.loggedIn(7, "Ann", "9000000007");
        // The message arrives form-encoded: "New+offer%21" is expected to show as "New offer!",
        // with '+' turned into a space and %21 into '!'.
        List<Notification> shown = push(message("2", "New+offer%21").putExtra("data", OFFER));
        assertEquals(1, shown.size());
        assertEquals("New offer!", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        // The notification's content intent must open Home and carry every offer field under its
        // own extra key.
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(Home.class.getName(), open.getComponent().getClassName());
        assertEquals("5", open.getStringExtra("offer_id"));
        assertEquals("image", open.getStringExtra("offer_type"));
        assertEquals("http://app.example/images/offer5.png", open.getStringExtra("offer_path"));
        assertEquals("Denim sale", open.getStringExtra("offer_name"));
        assertEquals("All jeans at half price", open.getStringExtra("notification_message"));
        assertEquals("http://app.example/offers/5", open.getStringExtra("share_link"));
    }

    /**
     * One user receives a run of pushes, and the growing notification count shows which of them
     * posted something: plain, wallet, failed offer, untyped, deleted-messages, then undecodable
     * text.
     */
    @Test
    public void eachKindOfPushIsHandledAsItsTypeSays() {
        Phone.loggedIn(7, "Ann", "9000000007");
        List<Notification> shown = push(message("1", "Hello"));
        assertEquals("Hello", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        // A type "1" push opens its target without any offer extras.
        assertEquals(null, shadowOf(shown.get(0).contentIntent).getSavedIntent().getStringExtra("offer_id"));

        // A type "3" wallet push posts a second notification and stores wallet_amt in the default
        // preferences.
        shown = push(message("3", "Wallet").putExtra("data", "{\"status\":\"true\",\"wallet_amt\":\"250\"}"));
        assertEquals(2, shown.size());
        assertEquals("250", PreferenceManager.getDefaultSharedPreferences(Phone.app()).getString("amount_mcoins", ""));

        // An offer push whose data has status "false" posts nothing, and so does a message with no
        // "type"; the count stays at 2.
        shown = push(message("2", "Bad").putExtra("data", "{\"status\":\"false\"}"));
        assertEquals(2, shown.size());
        shown = push(new Intent().putExtra("message", "No type"));
        assertEquals(2, shown.size());

        // A "deleted_messages" push reports total_deleted in its text, for example 3 gives "The
        // server deleted 3 pending messages.".
        shown = push(new Intent().putExtra("message_type", "deleted_messages").putExtra("total_deleted", "3"));
        assertEquals(3, shown.size());
        boolean deleted = false;
        for (Notification n : shown) deleted |= "The server deleted 3 pending messages.".equals(n.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(deleted);

        // "50% off" holds no valid percent escape, so its text must come through unchanged instead
        // of making the push fail.
        shown = push(message("1", "50% off"));
        boolean raw = false;
        for (Notification n : shown) raw |= "50% off".equals(n.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(raw);
    }

    /**
     * No user is logged in here, so the wallet push shows nothing, yet its amount of 90 is still
     * stored.
     */
    @Test
    public void nothingIsPostedWhileNobodyIsLoggedInButTheWalletAmountIsKept() {
        List<Notification> shown = push(message("3", "Wallet").putExtra("data", "{\"status\":\"true\",\"wallet_amt\":\"90\"}"));
        assertEquals(0, shown.size());
        assertEquals("90", PreferenceManager.getDefaultSharedPreferences(Phone.app()).getString("amount_mcoins", ""));
    }
}
