/*
 * Tests Facebook and Google sign in on the login screen by taking the activity that each button
 * starts for result and handing back a result intent through Robolectric's shadow. Both successful
 * paths then go through verifyNewMobile, which enters a fresh mobile and its OTP in the shared
 * dialogs and expects login to finish. Before each test, open grants permissions and builds a new
 * LoginActivity. The terms checkbox gates the Facebook button, and one test builds the screen
 * while offline and uses both buttons after the network returns.
 */
package com.pelretor.loginSignup;

import static com.pelretor.Phone.dialogWith;
import static com.pelretor.Phone.tap;
import static com.pelretor.Phone.type;
import static com.pelretor.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.pelretor.Phone;
import com.pelretor.R;
import com.pelretor.activities.Home;
import com.pelretor.utils.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Facebook and Google hand the account back in the activity result, as their apps would. */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {
    /**
     * Rebuilt before every test by open, together with screen.
     */
    LoginActivity login;
    View screen;

    @Before
    public void open() {
        Phone.grantAll();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The activity's content root, so tap can reach any button of the login layout beneath it.
        screen = login.findViewById(android.R.id.content);
    }

    /** The new account has no mobile yet: the dialogue asks for one and verifies the texted OTP. */
    void verifyNewMobile() throws Exception {
        // A fresh number, because the social account in the result extras carries no mobile.
        String mobile = Phone.newMobile();
        // The mobile dialog and the OTP dialog share the OK button and edit field; the mobile one
        // is recognised by having no resend control.
        waitFor("the mobile dialog", () -> dialogWith(R.id.otp_ok) != null && dialogWith(R.id.otp_resend) == null);
        // The same edit field takes the mobile here and the OTP afterwards.
        type(dialogWith(R.id.otp_ok), R.id.otp_edit, mobile);
        tap(dialogWith(R.id.otp_ok), R.id.otp_ok);
        waitFor("the OTP dialog", () -> dialogWith(R.id.otp_resend) != null);
        type(dialogWith(R.id.otp_resend), R.id.otp_edit, Phone.otp(mobile));
        tap(dialogWith(R.id.otp_resend), R.id.otp_ok);
        waitFor("Home", login::isFinishing);
        assertEquals(mobile, login.getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE).getString(Global.USER_MOBILE, ""));
        Phone.follow(login, Home.class);
    }

    @Test
    public void facebookLoginNeedsTheTermsThenSignsUpAndVerifiesTheMobile() throws Exception {
        ((CheckBox) login.findViewById(R.id.terms_check)).setChecked(false);
        // Unchecking is persisted under "terms"; the default of true makes the assertion fail if
        // nothing was written.
        assertFalse(login.getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE).getBoolean("terms", true));
        tap(screen, R.id.fb_button);
        // With the terms unchecked the Facebook tap starts no activity for result.
        assertNull(shadowOf(login).getNextStartedActivityForResult());

        ((CheckBox) login.findViewById(R.id.terms_check)).setChecked(true);
        tap(screen, R.id.fb_button);
        // With the terms checked the tap starts an activity carrying LoginManager's login action.
        ShadowActivity.IntentForResult facebook = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(LoginManager.LOGIN_ACTION, facebook.intent.getAction());
        // An "fb" prefix on a fresh number gives an account id not used by earlier runs.
        String id = "fb" + Phone.newMobile();
        // These extras play the part of the Facebook profile; the name and picture are later read
        // back from the preferences.
        shadowOf(login).receiveResult(facebook.intent, Activity.RESULT_OK, new Intent()
                .putExtra("access_token", "token-" + id).putExtra("id", id).putExtra("name", "Kiran Fb")
                .putExtra("email", "kiran@mail.example").putExtra("gender", "female")
                .putExtra("picture", "http://app.example/images/kiran.png"));
        verifyNewMobile();
        assertEquals("Kiran Fb", login.getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE).getString(Global.USER_NAME, ""));
        assertEquals("http://app.example/images/kiran.png", login.getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE).getString(Global.USER_IMAGE, ""));
    }

    @Test
    public void googleSignInSignsUpAndVerifiesTheMobile() throws Exception {
        // Marks the request count so the endpoint check at the end covers only this sign in.
        int mark = Phone.served().size();
        // The terms checkbox is left as the screen started.
        tap(screen, R.id.google_button);
        ShadowActivity.IntentForResult google = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(GoogleSignInApi.SIGN_IN_ACTION, google.intent.getAction());
        shadowOf(login).receiveResult(google.intent, Activity.RESULT_OK, new Intent()
                .putExtra("id", "g" + Phone.newMobile()).putExtra("email", "dev@mail.example").putExtra("displayName", "Dev G"));
        verifyNewMobile();
        // Google sign in goes through its own signup endpoint, checked among requests made after
        // the mark.
        assertTrue(Phone.overHttps(mark, "/api/v1/signup_google"));
    }

    @Test
    public void theSignInButtonsWorkWhenTheNetworkReturnsAfterAnOfflineStart() {
        // Phone.network(null) is used to go offline while keeping the earlier NetworkInfo, which
        // is passed back to restore it.
        NetworkInfo online = Phone.network(null);
        LoginActivity offline = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The network returns only after setup, so the activity was created while offline.
        Phone.network(online);
        // Each tap and each started-activity check uses the offline-built activity, not the one
        // from open.
        tap(offline.findViewById(android.R.id.content), R.id.google_button);
        assertEquals(GoogleSignInApi.SIGN_IN_ACTION, shadowOf(offline).getNextStartedActivityForResult().intent.getAction());
        tap(offline.findViewById(android.R.id.content), R.id.fb_button);
        assertEquals(LoginManager.LOGIN_ACTION, shadowOf(offline).getNextStartedActivityForResult().intent.getAction());
    }
}
