/*
 * Checks where the splash screen sends the user: Login when none is stored, when the stored user
 * is inactive or when the server does not know them, and Home when the server reports the user
 * active. Each case builds the splash activity, waits for it to finish and reads the next started
 * activity.
 */
package com.pelretor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelretor.Phone;
import com.pelretor.loginSignup.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launchWithNobodyLoggedInOpensLogin() {
        // setup runs the whole start-up, so with no stored user the Login intent is already
        // recorded when it returns.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();

        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(true, next.getBooleanExtra("anim", false));
        assertEquals(true, splash.get().isFinishing());
        // Starting LoginActivity with the exact intent the splash sent shows that its extras are
        // accepted.
        Robolectric.buildActivity(LoginActivity.class, next).setup();
    }

    @Test
    public void aStoredUserOpensHomeWhileActiveAndLoginOnceNot() throws Exception {
        String mobile = Phone.newMobile();
        Phone.signedIn("Ada", mobile);
        int mark = Phone.served().size();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Home opens only after the active-status check, which must have gone over HTTPS.
        Phone.waitFor("Home", splash::isFinishing);
        assertEquals(Home.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Phone.overHttps(mark, "/api/v1/check_user_active_status"));

        String other = Phone.newMobile();
        // An account made by signup alone is not yet active, so storing its id sends the next
        // splash to Login.
        int inactive = Phone.server("/api/v1/signup", "name=Bo&mobile=" + other + "&password=pass123")
                .getJSONArray("user_data").getJSONObject(0).getInt("id");
        Phone.loggedIn(inactive, "Bo", other);
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Phone.waitFor("Login", again::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStoredUserTheServerDoesNotKnowOpensLogin() throws Exception {
        // Id 999999999 exists on no server account, so the splash must fall back to Login.
        Phone.loggedIn(999999999, "Gone", Phone.newMobile());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Phone.waitFor("Login", splash::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
