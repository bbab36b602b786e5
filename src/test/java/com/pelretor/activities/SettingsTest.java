/*
 * Drives the Settings screen for a freshly signed-in user: editing the name, changing the
 * password, picking a profile picture and keeping the notification choices. open runs before each
 * test, grants permissions, registers a new mobile and builds the activity. The tests then read
 * results from the screen, toasts, the login preferences and the server. Server-backed steps are
 * awaited with waitFor, while checks made before any request are asserted at once.
 */
package com.pelretor.activities;

import static com.pelretor.Phone.tap;
import static com.pelretor.Phone.type;
import static com.pelretor.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Switch;

import com.pelretor.Phone;
import com.pelretor.R;
import com.pelretor.utils.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Mobile number registered for this test; the password test logs in with it at the server.
     */
    String mobile;
    /**
     * Server id of the signed-in user; the upload test expects it in the image URL.
     */
    int id;
    Settings settings;
    View screen;

    @Before
    public void open() throws Exception {
        Phone.grantAll();
        mobile = Phone.newMobile();
        id = Phone.signedIn("Eva", mobile);
        settings = Robolectric.buildActivity(Settings.class).setup().get();
        screen = settings.getWindow().getDecorView();
    }

    /**
     * The login preferences where the screen stores the user's name and image URL.
     */
    SharedPreferences prefs() {
        return settings.getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE);
    }

    /**
     * The edit button toggles between "Edit" and "Done"; the second click sends the typed name,
     * and the label returns to "Edit" once the server confirms.
     */
    @Test
    public void theNameIsEditedAndSentAndTheNotificationChoicesAreKept() throws Exception {
        Button edit = settings.findViewById(R.id.profile_editname_button);
        edit.performClick();
        assertEquals("Done", edit.getText().toString());
        type(screen, R.id.profile_FirstName, "Eva Maria");
        edit.performClick();
        waitFor("the new name", () -> prefs().getString(Global.USER_NAME, "").equals("Eva Maria"));
        assertEquals("Edit", edit.getText().toString());

        // Swapping the stored user for id 999999999, which the server does not know, makes the
        // next edit and send end in "User not found".
        Phone.loggedIn(999999999, "Eva Maria", mobile);
        edit.performClick();
        edit.performClick();
        waitFor("the refusal", () -> "User not found".equals(Phone.toast()));

        ((Switch) settings.findViewById(R.id.notification_toggle)).setChecked(false);
        ((SeekBar) settings.findViewById(R.id.sbBar)).setProgress(30);
        // A second Settings instance must read back the switch and seek bar values set on the
        // first one; the vibration toggle was never touched and must still be checked.
        Settings again = Robolectric.buildActivity(Settings.class).setup().get();
        assertFalse(((Switch) again.findViewById(R.id.notification_toggle)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.notification_vibration_toggle)).isChecked());
        assertEquals(30, ((SeekBar) again.findViewById(R.id.sbBar)).getProgress());
    }

    /**
     * mark records how many requests the test server had handled, so overHttps checks only
     * requests made after this point.
     */
    @Test
    public void thePasswordChangesWhenTheTwoNewOnesMatch() throws Exception {
        int mark = Phone.served().size();
        tap(screen, R.id.profile_change_password);
        View change = Phone.dialogWith(R.id.old_password);
        assertEquals(View.VISIBLE, change.findViewById(R.id.old_password).getVisibility());
        type(change, R.id.old_password, "pass123");
        type(change, R.id.new_password, "fresh12");
        type(change, R.id.renew_password, "fresh13");
        tap(change, R.id.otp_ok);
        // The mismatch is refused at once, without waiting for the server.
        assertEquals("Password didn't match", Phone.toast());
        type(change, R.id.renew_password, "fresh12");
        tap(change, R.id.otp_ok);
        waitFor("the change", () -> "Password changed".equals(Phone.toast()));
        assertTrue(Phone.overHttps(mark, "/api/v1/change_password"));
        // Logging in at the server with the new password proves the change reached it.
        assertEquals("true", Phone.server("/api/v1/login", "username=" + mobile + "&password=fresh12").getString("status"));
    }

    /**
     * With the camera denied, tapping choose_image shows no dialog; once permissions are granted,
     * the next tap opens one.
     */
    @Test
    public void permissionsGrantedWhenAskedLetTheNextTapChooseAPicture() {
        shadowOf(Phone.app()).denyPermissions(Manifest.permission.CAMERA);
        Settings asking = Robolectric.buildActivity(Settings.class).setup().get();
        tap(asking.getWindow().getDecorView(), R.id.choose_image);
        assertNull(ShadowDialog.getLatestDialog());
        Phone.grantAll();
        tap(asking.getWindow().getDecorView(), R.id.choose_image);
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Picking from the gallery uploads the picture; the stored URL must start with the uploads
     * path and the user's id followed by '-', and the image view must then hold a bitmap.
     */
    @Test
    public void aPictureFromTheGalleryBecomesTheProfilePicture() throws Exception {
        tap(screen, R.id.choose_image);
        Phone.pickFromGallery(settings);
        waitFor("the upload", () -> prefs().getString(Global.USER_IMAGE, "").startsWith("http://app.example/uploads/" + id + "-"));
        assertTrue(((android.widget.ImageView) settings.findViewById(R.id.profile_pic)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
    }
}
