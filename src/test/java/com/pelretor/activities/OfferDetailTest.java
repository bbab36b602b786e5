/*
 * Opens OfferDetail two ways. From the first Home offer, it checks the text, a view count one
 * above the server's, like and unlike moving the count, the map image, and the share, website and
 * image taps. From a hand-built offer map liked beforehand, the screen must open liked and hide
 * the address and website.
 */
package com.pelretor.activities;

import static com.pelretor.Phone.tap;
import static com.pelretor.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.like.LikeButton;
import com.pelretor.Phone;
import com.pelretor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfferDetailTest {

    static String text(OfferDetail detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void anOfferFromHomeCountsTheViewTogglesTheLikeAndShowsItsMap() throws Exception {
        Phone.grantAll();
        Phone.locate(28.6139, 77.2090);
        String mobile = Phone.newMobile();
        Phone.signedIn("Jo", mobile);
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        ListView list = HomeTest.offers(home);
        // The view count is read from the offers API before the tap, so the screen must show it
        // plus one; a server count of 41 means waiting for "42".
        int views = Integer.parseInt(Phone.server("/api/v1/offers", "userId=1&lat=28.6139&lng=77.2090")
                .getJSONArray("offers_data").getJSONObject(0).getString("views"));
        list.getAdapter().getView(0, null, list).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        // The intent Home started is passed to buildActivity, so the detail receives exactly the
        // extras Home sent.
        OfferDetail detail = Robolectric.buildActivity(OfferDetail.class, open).setup().get();

        assertEquals("Pizza for two", text(detail, R.id.offer_detail_name));
        assertEquals("Two large pizzas and drinks", text(detail, R.id.offer_detail_desc));
        waitFor("the view count", () -> text(detail, R.id.detail_views).equals("" + (views + 1)));
        LikeButton like = detail.findViewById(R.id.star_button);
        assertTrue(!like.isLiked());
        // Each click flips the like and the count follows it, from 0 to 1 and back to 0.
        like.performClick();
        waitFor("the like", () -> text(detail, R.id.detail_likes).equals("1"));
        like.performClick();
        waitFor("the unlike", () -> text(detail, R.id.detail_likes).equals("0"));
        waitFor("the map", () -> ((ImageView) detail.findViewById(R.id.offer_detail_map)).getDrawable() instanceof BitmapDrawable);
        // The loaded map bitmap is expected to be 380 pixels wide.
        assertEquals(380, ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.offer_detail_map)).getDrawable()).getBitmap().getWidth());

        View screen = detail.getWindow().getDecorView();
        tap(screen, R.id.share_click_layout);
        // Sharing puts the offer name in the EXTRA_TEXT of the started intent.
        assertEquals("Pizza for two", shadowOf(detail).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        tap(screen, R.id.visit_website);
        assertEquals("http://pizzapoint.example", shadowOf(detail).getNextStartedActivity().getDataString());
        tap(screen, R.id.offer_detail_image);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anOfferLikedBeforeOpensLiked() throws Exception {
        String mobile = Phone.newMobile();
        int id = Phone.signedIn("Jo", mobile);
        // Offer 9 is liked on the server before the screen opens, and the map below has empty
        // likes, so the liked state can only come from the server.
        Phone.server("/userpanel/api/v4/api.php?request=like_offer", "userId=" + id + "&offerId=9");
        java.util.HashMap<String, String> offer = new java.util.HashMap<>();
        // Each listed key gets an empty value, leaving only id, lat and lng filled; with location
        // and url empty, the address layout and website link are expected hidden.
        for (String k : new String[]{"description", "tagline", "amount", "name", "attachment", "location", "url", "likes", "views"}) offer.put(k, "");
        offer.put("id", "9");
        offer.put("lat", "28.5");
        offer.put("lng", "77.2");
        OfferDetail detail = Robolectric.buildActivity(OfferDetail.class,
                new Intent(Phone.app(), OfferDetail.class).putExtra("Arraylist", offer)).setup().get();
        waitFor("the like state", () -> ((LikeButton) detail.findViewById(R.id.star_button)).isLiked());
        assertEquals(View.GONE, detail.findViewById(R.id.offer_address_layout).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.visit_website).getVisibility());
    }
}
