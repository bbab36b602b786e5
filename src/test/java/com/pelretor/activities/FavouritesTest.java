/*
 * Seeds saved offers for a new user through server calls, then opens Favourites and checks what it
 * shows. The three tests cover the saved offer's text and views, its picture once Glide has loaded
 * it, and a toast with the category layout hidden when nothing is saved.
 */
package com.pelretor.activities;

import static com.pelretor.Phone.waitFor;
import static org.junit.Assert.assertEquals;

import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import com.pelretor.Phone;
import com.pelretor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    /**
     * Signs up a user under a fresh mobile, so no saved offers carry over between tests, and
     * returns the id that the save_offer calls need.
     */
    int user() throws Exception {
        return Phone.signedIn("Kai", Phone.newMobile());
    }

    @Test
    public void theFirstSavedOfferIsShownAsItsTypeAsks() throws Exception {
        int id = user();
        // Two offers are saved in this order before the screen opens; the assertions below expect
        // the text of the one the screen takes as first.
        Phone.server("/userpanel/api/v4/api.php?request=save_offer", "userId=" + id + "&offerId=2");
        Phone.server("/userpanel/api/v4/api.php?request=save_offer", "userId=" + id + "&offerId=1");
        Favourites favourites = Robolectric.buildActivity(Favourites.class).setup().get();
        TextView name = favourites.findViewById(R.id.offer_name);
        // The name starts empty and fills once the saved offers arrive, so its length is the
        // condition to poll.
        waitFor("the saved offer", () -> name.getText().length() > 0);
        assertEquals("Thali lunch", name.getText().toString());
        assertEquals("Unlimited thali every weekday", ((TextView) favourites.findViewById(R.id.offer_tag_name)).getText().toString());
        // For this offer the section view is hidden while offerImg is shown.
        assertEquals(View.GONE, favourites.findViewById(R.id.offer_section).getVisibility());
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.offerImg).getVisibility());
    }

    @Test
    public void aSavedImageOfferShowsItsPicture() throws Exception {
        Phone.server("/userpanel/api/v4/api.php?request=save_offer", "userId=" + user() + "&offerId=1");
        Favourites favourites = Robolectric.buildActivity(Favourites.class).setup().get();
        ImageView picture = favourites.findViewById(R.id.offer_image);
        // Glide cross-fades from the placeholder to the loaded picture.
        waitFor("the picture", () -> picture.getDrawable() instanceof TransitionDrawable
                && ((TransitionDrawable) picture.getDrawable()).getDrawable(1) instanceof GlideBitmapDrawable);
    }

    @Test
    public void withNothingSavedItSaysSo() throws Exception {
        user();
        Favourites favourites = Robolectric.buildActivity(Favourites.class).setup().get();
        // With nothing saved the screen answers only through a toast, so the test polls
        // Phone.toast rather than a view.
        waitFor("the answer", () -> "No offers nearby".equals(Phone.toast()));
        assertEquals(View.GONE, favourites.findViewById(R.id.categoryLay).getVisibility());
    }
}
