/*
 * Tests NetworkRequestClass, whose callback gets a response body and a flag: the tag passed with
 * the request on success or a code string otherwise. Results are appended to a list as they
 * arrive, and await waits for one and takes the oldest. The first test covers a successful post, a
 * post to an unknown path reported as "101", an unreachable host reported as "-111" with the
 * Volley error name in the body, and a plain http get. The second sends two saves back to back and
 * checks on the server that both arrived.
 */
package com.pelretor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelretor.Phone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkRequestClassTest {
    /**
     * JUnit builds a new instance for each test, so this list and the request start empty every
     * time.
     */
    final List<String[]> results = new ArrayList<>();
    final NetworkRequestClass request = new NetworkRequestClass((response, flag) -> results.add(new String[]{response, flag}),
            Robolectric.buildActivity(Activity.class).setup().get());

    /**
     * Waits until at least one result exists, then removes the first, so successive calls return
     * results in arrival order.
     */
    String[] await() {
        Phone.waitFor("the result", () -> !results.isEmpty());
        return results.remove(0);
    }

    @Test
    public void answersErrorBodiesAndMissingAnswersAreReportedWithTheirCodes() throws Exception {
        HashMap<String, String> form = new HashMap<>();
        form.put("userId", "1");
        form.put("offerId", "3");
        request.makePostRequest("https://offers.example/userpanel/api/v4/api.php?request=view_offer", true, form, "views");
        String[] ok = await();
        assertEquals("views", ok[1]);
        assertEquals("true", new JSONObject(ok[0]).getString("status"));

        request.makePostRequest("https://offers.example/api/v1/nowhere", false, form, "views");
        assertEquals("101", await()[1]);

        request.makeGetRequest("https://nowhere.example/api/v1/categories", true, "categories");
        String[] none = await();
        assertEquals("-111", none[1]);
        assertTrue(none[0], none[0].contains("NoConnectionError"));

        // A plain http URL also succeeds and returns four categories.
        request.makeGetRequest("http://offers-backend.example/api/v1/categories", true, "categories");
        String[] got = await();
        assertEquals("categories", got[1]);
        assertEquals(4, new JSONObject(got[0]).getJSONArray("category_data").length());
    }

    @Test
    public void twoRequestsInARowEachSendTheirOwnForm() throws Exception {
        int id = Phone.account("Noor", Phone.newMobile(), "pass123");
        // Both posts go out before any await, and each builds its own form map.
        for (String offer : new String[]{"3", "4"}) {
            HashMap<String, String> form = new HashMap<>();
            form.put("userId", "" + id);
            form.put("offerId", offer);
            request.makePostRequest("https://offers.example/userpanel/api/v4/api.php?request=save_offer", false, form, "save");
        }
        // The two results are only drained; the server holding two saved offers for this user
        // shows that each form reached it with its own offer id.
        await();
        await();
        assertEquals(2, Phone.server("/userpanel/api/v4/api.php?request=get_saved_offers", "userId=" + id).getJSONArray("payload").length());
    }
}
