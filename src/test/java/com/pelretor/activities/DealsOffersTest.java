/*
 * Opens DealsOffers for a newly signed-in user with permissions granted and a fixed location, then
 * checks the category strip, the grid of offers, and that tapping an offer starts OfferDetail with
 * that offer as a serializable map.
 */
package com.pelretor.activities;

import static com.pelretor.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.pelretor.Phone;
import com.pelretor.R;
import com.pelretor.adapters.GridAapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class DealsOffersTest {
    DealsOffers deals;
    GridView grid;

    /**
     * Runs before each test; the fresh mobile gives each run its own user, and the wait holds the
     * test until the deals have loaded into the grid.
     */
    @Before
    public void open() throws Exception {
        Phone.grantAll();
        Phone.locate(28.6139, 77.2090);
        String mobile = Phone.newMobile();
        Phone.signedIn("Tara", mobile);
        deals = Robolectric.buildActivity(DealsOffers.class).setup().get();
        grid = deals.findViewById(R.id.deal_offer_grid);
        waitFor("the deals", () -> grid.getAdapter() != null);
    }

    /** Taps a category in the strip of categories. */
    void category(int position) {
        RecyclerView strip = deals.findViewById(R.id.recycler_view);
        // RecyclerView creates its row holders during layout, so the strip gets an exact 1080 by
        // 300 size first; without it no holder would be found for the position.
        strip.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1080, 300);
        strip.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.adapter_click).performClick();
    }

    @Test
    public void dealsShowTheCategoriesOfFourOffersAndACategorysOffersNearbyOpenTheirDetail() throws Exception {
        assertEquals(4, ((RecyclerView) deals.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        // Before a category is tapped the grid rows carry the ss view; the test then waits for a
        // GridAapter to replace that adapter.
        assertEquals("Food;Fashion;", Phone.rows(grid, R.id.ss));

        category(1);
        waitFor("the fashion offers", () -> grid.getAdapter() instanceof GridAapter);
        assertEquals("Denim sale;Sneaker week;", Phone.rows(grid, R.id.adapter_desc));
        grid.getAdapter().getView(0, null, grid).performClick();
        Intent detail = shadowOf(deals).getNextStartedActivity();
        assertEquals(OfferDetail.class.getName(), detail.getComponent().getClassName());
        // The offer travels under the extra key "Arraylist" as a map whose id and name match the
        // first fashion row.
        HashMap<?, ?> offer = (HashMap<?, ?>) detail.getSerializableExtra("Arraylist");
        assertEquals("5", offer.get("id"));
        assertEquals("Denim sale", offer.get("name"));
    }
}
