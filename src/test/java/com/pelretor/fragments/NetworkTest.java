/*
 * Checks the My Network page, fragment 5 of the affiliate screen, against a small tree built at
 * the server. Ana joins under "company", Ben and Cy join under Ana, and Di joins under Ben. The
 * page is then read once its list has an adapter.
 */
package com.pelretor.fragments;

import static com.pelretor.Phone.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelretor.Phone;
import com.pelretor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /**
     * Creates an account with password "pass123", makes it an affiliate under the given sponsor id
     * or mobile, and returns the new mobile.
     */
    static String join(String name, String sponsor) throws Exception {
        String mobile = Phone.newMobile();
        Phone.server("/api/v1/be_affiliate", "userId=" + Phone.account(name, mobile, "pass123") + "&sponserId=" + sponsor);
        return mobile;
    }

    @Test
    public void myNetworkShowsTheTeamThePositionAndTheDirectMembers() throws Exception {
        String mobile = Phone.newMobile();
        int id = Phone.account("Ana", mobile, "pass123");
        Phone.server("/api/v1/be_affiliate", "userId=" + id + "&sponserId=company");
        String ben = join("Ben", mobile);
        join("Cy", mobile);
        join("Di", ben);
        Phone.loggedIn(id, "Ana", mobile);

        View network = Phone.fragment(AffiliateTest.program(5), Network.class);
        ListView members = network.findViewById(R.id.tasks_list);
        waitFor("the network", () -> members.getAdapter() != null);
        assertEquals(View.VISIBLE, network.findViewById(R.id.network_screen_layout).getVisibility());
        // The team counts everyone below Ana, Ben, Cy and Di, giving 3, while the directs are only
        // Ben and Cy, giving 2.
        assertEquals("Total Team: 3", ((TextView) network.findViewById(R.id.mynetwork_size)).getText().toString());
        assertEquals("My Position: Starter", ((TextView) network.findViewById(R.id.mynetwork_position)).getText().toString());
        assertEquals("My Directs: 2", ((TextView) network.findViewById(R.id.mynetwork_directs)).getText().toString());
        // Only direct members are listed, in join order; rows joins each row's text with a
        // trailing ';'.
        assertEquals("Ben;Cy;", Phone.rows(members, R.id.network_adapter_name));
        // The second column reads 1 for Ben and 0 for Cy, matching Di under Ben and nobody under
        // Cy.
        assertEquals("1;0;", Phone.rows(members, R.id.network_adapter_address));
    }
}
