/*
 * Tests NotificationDialogue, the offer dialog for an offer notification, both as Home opens it
 * from a notification intent and as showNotificationOffer opens it directly. The dialog is found
 * by its save control. The tests check that saving reaches the server, that sharing starts an
 * intent wrapping the share text, that a pause and resume leaves only one offer dialog, that each
 * play tap ends the earlier media player and closing ends the last, and which views each offer
 * type shows.
 */
package com.pelretor.utils;

import static com.pelretor.Phone.tap;
import static com.pelretor.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.pelretor.Phone;
import com.pelretor.R;
import com.pelretor.activities.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class NotificationDialogueTest {

    @Test
    public void theTappedOfferNotificationShowsTheOfferWhichSavesAndShares() throws Exception {
        Phone.grantAll();
        Phone.locate(28.6139, 77.2090);
        String mobile = Phone.newMobile();
        int id = Phone.signedIn("Ira", mobile);
        // These extras stand for a tapped offer notification; the dialog is expected straight
        // after setup, with no wait.
        Intent tapped = new Intent(Phone.app(), Home.class).putExtra("type", "2").putExtra("offer_id", "6")
                .putExtra("offer_path", "http://app.example/images/offer6.png").putExtra("offer_type", "image")
                .putExtra("notification_message", "Sneakers from 999 all week").putExtra("offer_name", "Sneaker week")
                .putExtra("share_link", "http://app.example/offers/6");
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class, tapped).setup();
        Home home = controller.get();

        View offer = Phone.dialogWith(R.id.save_offer);
        assertEquals("Sneaker week", ((TextView) offer.findViewById(R.id.offer_name)).getText().toString());
        assertEquals(View.VISIBLE, offer.findViewById(R.id.offer_image).getVisibility());
        tap(offer, R.id.save_offer);
        waitFor("the saved offer", () -> "Offer saved".equals(Phone.toast()));
        // The saved offer's name on the server must match the name sent in the extras.
        assertEquals("Sneaker week", Phone.server("/userpanel/api/v4/api.php?request=get_saved_offers", "userId=" + id)
                .getJSONArray("payload").getJSONObject(0).getString("name"));

        tap(offer, R.id.share_offer);
        // The started activity carries the share intent inside EXTRA_INTENT.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text joins the offer name, the media path and the offer id with newlines.
        assertEquals("Sneaker week\nhttp://app.example/images/offer6.png\n6", share.getStringExtra(Intent.EXTRA_TEXT));
        controller.pause().resume();
        // Counts dialogs showing the save control: the pause and resume must not add a second one.
        assertEquals(1, Phone.shown(R.id.save_offer));
    }

    @Test
    public void playingAgainOrClosingTheOfferReleasesTheEarlierPlayer() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        String song = "http://app.example/media/song.mp3";
        // Robolectric's media player plays only sources registered here, in this case 60000 ms
        // long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(screen, Uri.parse(song)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        NotificationDialogue audio = new NotificationDialogue();
        audio.showNotificationOffer(screen, "1", song, "audio", "text", "name", "");
        View offer = Phone.dialogWith(R.id.save_offer);
        tap(offer, R.id.play_icon);
        // Idling lets the asynchronous prepare finish so the player reaches STARTED.
        Phone.idle();
        // The dialogue's player field is read directly to follow each instance.
        MediaPlayer first = audio.mediaPlayer;
        assertEquals(State.STARTED, shadowOf(first).getState());
        tap(offer, R.id.play_icon);
        // The second tap ends the first player at once, before any idling.
        assertEquals(State.END, shadowOf(first).getState());
        Phone.idle();
        MediaPlayer second = audio.mediaPlayer;
        assertEquals(State.STARTED, shadowOf(second).getState());
        // Closing the dialog ends the player that is playing at that moment.
        tap(offer, R.id.cross);
        Phone.idle();
        assertEquals(State.END, shadowOf(second).getState());
    }

    @Test
    public void theOfferIsLaidOutByItsType() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Rows follow the order of types and columns follow the order of ids.
        int[][] expected = {
                // offer_image, video_layout, offer_section, offerImg, play_icon
                {View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE},
                {View.GONE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE},
                {View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE, View.GONE},
                {View.GONE, View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE},
        };
        String[] types = {"image", "video", "text", "audio"};
        int[] ids = {R.id.offer_image, R.id.video_layout, R.id.offer_section, R.id.offerImg, R.id.play_icon};
        for (int t = 0; t < types.length; t++) {
            // A new dialogue is shown for each type, with the same media path and text.
            new NotificationDialogue().showNotificationOffer(screen, "1", "http://app.example/media/1", types[t], "text", "name", "");
            View offer = Phone.dialogWith(R.id.save_offer);
            for (int v = 0; v < ids.length; v++) {
                // The message names the type and column index, so a failure points at one cell.
                assertEquals(types[t] + " " + v, expected[t][v], offer.findViewById(ids[v]).getVisibility());
            }
        }
    }
}
