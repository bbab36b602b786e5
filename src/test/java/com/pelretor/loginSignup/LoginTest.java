/*
 * Drives the login screen through its login fragment: password login, refusals, OTP activation of
 * an inactive account, password reset by OTP, the terms dialog and push token storage. open grants
 * permissions and builds the activity before each test; logIn types both fields and taps the
 * button. Results are read from toasts, dialogs found by a view id, the stored user id and the
 * server.
 */
package com.pelretor.loginSignup;

import static com.pelretor.Phone.dialogWith;
import static com.pelretor.Phone.tap;
import static com.pelretor.Phone.type;
import static com.pelretor.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import java.net.HttpURLConnection;
import java.net.URL;

import com.pelretor.Phone;
import com.pelretor.R;
import com.pelretor.activities.Home;
import com.pelretor.utils.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    LoginActivity login;
    View form;

    @Before
    public void open() {
        Phone.grantAll();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        form = Phone.fragment(login, Login.class);
    }

    /**
     * Types both fields and taps login; each call overwrites what was typed before.
     */
    void logIn(String mobile, String password) {
        type(form, R.id.login_mobile, mobile);
        type(form, R.id.login_password, password);
        tap(form, R.id.login_button);
    }

    /**
     * The stored user id, where 0 means no user has been stored.
     */
    int storedUser() {
        return login.getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE).getInt(Global.USER_ID, 0);
    }

    @Test
    public void theRightPasswordOpensHomeAndStoresTheUser() throws Exception {
        String mobile = Phone.newMobile();
        int id = Phone.account("Ravi", mobile, "pass123");
        int mark = Phone.served().size();
        logIn(mobile, "pass123");
        waitFor("Home", login::isFinishing);
        assertTrue(Phone.overHttps(mark, "/api/v1/login"));
        assertEquals(id, storedUser());
        assertEquals("Ravi", login.getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE).getString(Global.USER_NAME, ""));
        // Follows the intent the finishing LoginActivity started and checks that Home opens from
        // it.
        Phone.follow(login, Home.class);
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() throws Exception {
        String mobile = Phone.newMobile();
        Phone.account("Ravi", mobile, "pass123");
        // An empty password is refused at once; the wrong password is refused only after the
        // server answers, and no user is stored.
        logIn(mobile, "");
        assertEquals("Please fill all fields", Phone.toast());
        logIn(mobile, "wrong1");
        waitFor("the server's answer", () -> "Invalid mobile number or password".equals(Phone.toast()));
        assertFalse(login.isFinishing());
        assertEquals(0, storedUser());
    }

    @Test
    public void anInactiveUserVerifiesTheTextedOtpThenHomeOpens() throws Exception {
        String mobile = Phone.newMobile();
        // Signup alone leaves the account inactive, so logging in shows the OTP dialog instead of
        // opening Home.
        Phone.server("/api/v1/signup", "name=Uma&mobile=" + mobile + "&password=pass123");
        logIn(mobile, "pass123");
        waitFor("the OTP dialog", () -> dialogWith(R.id.otp_resend) != null);
        Phone.resendOtp();
        // The OTP read back for this mobile is typed into the dialog; confirming it must activate
        // the account, and the server then reports active as "1".
        type(dialogWith(R.id.otp_resend), R.id.otp_edit, Phone.otp(mobile));
        tap(dialogWith(R.id.otp_resend), R.id.otp_ok);
        waitFor("Home", login::isFinishing);
        assertTrue(storedUser() > 0);
        assertEquals("1", Phone.server("/api/v1/check_user_active_status", "userId=" + storedUser()).getString("active"));
    }

    @Test
    public void aForgottenPasswordIsResetWithTheTextedOtpAndTheNewOneLogsIn() throws Exception {
        String mobile = Phone.newMobile();
        Phone.account("Ravi", mobile, "oldpass1");
        int mark = Phone.served().size();
        // The forgot-password flow runs through three dialogs in turn: the mobile number, the
        // texted OTP, and the new password typed twice.
        tap(form, R.id.login_forgot_password);
        type(dialogWith(R.id.otp_ok), R.id.otp_edit, mobile);
        tap(dialogWith(R.id.otp_ok), R.id.otp_ok);
        waitFor("the OTP dialog", () -> dialogWith(R.id.otp_resend) != null);
        Phone.resendOtp();
        type(dialogWith(R.id.otp_resend), R.id.otp_edit, Phone.otp(mobile));
        tap(dialogWith(R.id.otp_resend), R.id.otp_ok);
        waitFor("the new password dialog", () -> dialogWith(R.id.renew_password) != null);
        // An empty new password is refused after a wait, while mismatched entries are refused at
        // once.
        tap(dialogWith(R.id.renew_password), R.id.otp_ok);
        waitFor("the refusal", () -> "Please enter the new password".equals(Phone.toast()));
        type(dialogWith(R.id.renew_password), R.id.new_password, "newpass1");
        type(dialogWith(R.id.renew_password), R.id.renew_password, "newpass2");
        tap(dialogWith(R.id.renew_password), R.id.otp_ok);
        assertEquals("Password didn't match", Phone.toast());
        type(dialogWith(R.id.renew_password), R.id.renew_password, "newpass1");
        tap(dialogWith(R.id.renew_password), R.id.otp_ok);
        waitFor("the change", () -> "Password changed".equals(Phone.toast()));
        assertTrue(Phone.overHttps(mark, "/api/v1/forgot_password"));

        // Logging in with the new password proves the reset took effect.
        logIn(mobile, "newpass1");
        waitFor("Home", login::isFinishing);
    }

    @Test
    public void theTermsOpenInADialogThatCloses() throws Exception {
        tap(login.findViewById(android.R.id.content), R.id.terms_click);
        View terms = dialogWith(R.id.webciew);
        String url = shadowOf((WebView) terms.findViewById(R.id.webciew)).getLastLoadedUrl();
        assertEquals("https://app.example/main/terms_conditions", url);
        // The loaded terms URL is also fetched over a real connection; it must answer 200 with the
        // terms page title.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(new String(page.getInputStream().readAllBytes(), "UTF-8").contains("<title>Terms and Conditions</title>"));
        tap(terms, R.id.dialogue_close);
        assertEquals(null, dialogWith(R.id.webciew));
    }

    /**
     * The push token is stored in the "sign" preferences under key "aaajdhasjdh"; a second
     * LoginActivity must not replace it once set.
     */
    @Test
    public void theDeviceGetsAPushTokenOnceAndKeepsIt() {
        waitFor("the push token", () -> !login.getSharedPreferences("sign", Context.MODE_PRIVATE).getString("aaajdhasjdh", "").isEmpty());
        String token = login.getSharedPreferences("sign", Context.MODE_PRIVATE).getString("aaajdhasjdh", "");
        Robolectric.buildActivity(LoginActivity.class).setup();
        Phone.idle();
        assertEquals(token, login.getSharedPreferences("sign", Context.MODE_PRIVATE).getString("aaajdhasjdh", ""));
    }
}
