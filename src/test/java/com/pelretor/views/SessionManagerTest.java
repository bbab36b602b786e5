/*
 * Checks that SessionManager keeps its values in shared preferences, so a new instance over the
 * same app reads what an earlier one wrote. Clearing the "LoginPreference" file ends the login,
 * yet longitude and device id survive, so they live in another file.
 */
package com.pelretor.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelretor.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    @Test
    public void valuesOutliveTheSessionObjectAndTheDeviceFileOutlivesAClearedLogin() {
        SessionManager session = new SessionManager(Phone.app());
        session.createLoginSession("ana@mail.example");
        session.createUserLat("28.61");
        session.createUserLong("77.20");
        session.createUserDeviceId("device-1");

        // A second instance holds no state of its own and sees the first one's writes.
        SessionManager later = new SessionManager(Phone.app());
        assertTrue(later.isLoggedIn());
        assertEquals("28.61", later.getUserLat());

        // commit writes synchronously, so the next instance already sees the cleared file.
        Phone.app().getSharedPreferences("LoginPreference", 0).edit().clear().commit();
        SessionManager afterLogout = new SessionManager(Phone.app());
        assertEquals(false, afterLogout.isLoggedIn());
        assertEquals("77.20", afterLogout.getUserLong());
        assertEquals("device-1", afterLogout.getUserDeviceId());
    }
}
