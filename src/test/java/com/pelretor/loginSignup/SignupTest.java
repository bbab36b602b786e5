/*
 * Drives the signup screen end to end under Robolectric through the test helper Phone: it fills
 * the Signup fragment's form, taps sign up, answers the OTP dialog and waits for the login
 * activity to finish. The first test also checks that the signup request went over HTTPS, that the
 * mobile was stored in the login preferences and which offers Home lists. The second registers the
 * same number on the server first and checks that only the newest OTP is accepted. The third
 * checks that sign up reaches the OTP dialog only once permissions are granted.
 */
package com.pelretor.loginSignup;

import static com.pelretor.Phone.tap;
import static com.pelretor.Phone.type;
import static com.pelretor.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.pelretor.Phone;
import com.pelretor.R;
import com.pelretor.activities.Home;
import com.pelretor.utils.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignupTest {

    @Test
    public void signupVerifiesTheTextedOtpAndOpensHomeWithTheOffersNearby() throws Exception {
        // Permissions and location are set before the activity is built, because the third test
        // shows that sign up stops short of the OTP dialog while permissions are missing.
        Phone.grantAll();
        Phone.locate(28.6139, 77.2090);
        String mobile = Phone.newMobile();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((ViewPager) login.findViewById(R.id.viewpager)).setCurrentItem(1);
        View signup = Phone.fragment(login, Signup.class);
        type(signup, R.id.signup_name, "Asha Rao");
        type(signup, R.id.signup_mobile, mobile);
        type(signup, R.id.signup_password, "secret1");
        type(signup, R.id.signup_email, "asha@mail.example");
        // Counts the requests served so far, so the HTTPS check below starts from this index and
        // looks only at traffic from this sign up.
        int mark = Phone.served().size();
        tap(signup, R.id.signup_button);

        // The OTP dialog is told apart by its resend control, which the mobile-entry dialog used
        // by social login lacks.
        waitFor("the OTP dialog", () -> Phone.dialogWith(R.id.otp_resend) != null);
        View otp = Phone.dialogWith(R.id.otp_resend);
        // The code typed is whatever Phone.otp reports for this fresh number.
        type(otp, R.id.otp_edit, Phone.otp(mobile));
        tap(otp, R.id.otp_ok);
        // A finishing login activity is taken as the sign that verification succeeded and Home was
        // opened.
        waitFor("Home", login::isFinishing);

        assertTrue(Phone.overHttps(mark, "/api/v1/signup"));
        // The empty default makes the assertion fail if no mobile was written.
        assertEquals(mobile, login.getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE).getString(Global.USER_MOBILE, ""));
        Home home = Phone.follow(login, Home.class);
        ListView list = home.findViewById(R.id.home_list);
        // The list is filled asynchronously, so the wait needs both an adapter and at least one
        // row.
        waitFor("the offers", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        String offers = Phone.rows(list, R.id.home_adapter_text);
        // The joined row text doubles as the failure message, so a mismatch prints everything that
        // was listed.
        assertTrue(offers, offers.contains("Pizza for two;"));
        assertTrue(offers, !offers.contains("Burger meal"));
    }

    @Test
    public void signingUpAgainBeforeVerifyingTextsANewOtpInstead() throws Exception {
        Phone.grantAll();
        String mobile = Phone.newMobile();
        // Creates an account for this number directly on the server, so the sign up through the
        // screen is the second one for the same unverified mobile.
        Phone.server("/api/v1/signup", "name=Ivo&mobile=" + mobile + "&password=pass123");
        // The first code is kept so it can be shown to be refused later.
        String first = Phone.otp(mobile);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View signup = Phone.fragment(login, Signup.class);
        type(signup, R.id.signup_name, "Ivo");
        type(signup, R.id.signup_mobile, mobile);
        type(signup, R.id.signup_password, "pass123");
        tap(signup, R.id.signup_button);
        waitFor("the OTP dialog", () -> Phone.dialogWith(R.id.otp_resend) != null);
        // Two texts are expected: one for the direct server signup and one for the signup from the
        // screen.
        assertEquals(2, Phone.server("/sms?mobile=" + mobile, null).getJSONArray("messages").length());
        // A resend follows, so the first code is now two codes old and must be refused with the
        // "Invalid OTP" toast, while the code Phone.otp gives afterwards is accepted.
        Phone.resendOtp();
        // The dialog is looked up again on every use instead of keeping a view reference.
        type(Phone.dialogWith(R.id.otp_resend), R.id.otp_edit, first);
        tap(Phone.dialogWith(R.id.otp_resend), R.id.otp_ok);
        waitFor("the refusal", () -> "Invalid OTP".equals(Phone.toast()));
        type(Phone.dialogWith(R.id.otp_resend), R.id.otp_edit, Phone.otp(mobile));
        tap(Phone.dialogWith(R.id.otp_resend), R.id.otp_ok);
        waitFor("Home", login::isFinishing);
    }

    @Test
    public void permissionsGrantedAfterTheFirstAskLetTheNextTapSignUp() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View signup = Phone.fragment(login, Signup.class);
        type(signup, R.id.signup_name, "Lila");
        type(signup, R.id.signup_mobile, Phone.newMobile());
        type(signup, R.id.signup_password, "pass123");
        tap(signup, R.id.signup_button);
        // Checked straight after the tap with no wait: without permissions no OTP dialog appears.
        assertEquals(null, Phone.dialogWith(R.id.otp_resend));
        Phone.grantAll();
        // The same fragment view is tapped again, so the values typed before the grant are reused.
        tap(signup, R.id.signup_button);
        waitFor("the OTP dialog", () -> Phone.dialogWith(R.id.otp_resend) != null);
    }
}
