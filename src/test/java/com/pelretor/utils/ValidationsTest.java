/*
 * Robolectric tests that run Validations' sign-up, login and KYC checks against a real Activity.
 * Each test also reads back the message a refusal shows. For sign-up that is the text
 * Phone.toast() returns; for KYC it is the message of the latest AlertDialog.
 */
package com.pelretor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.pelretor.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ValidationsTest {
    /**
     * A fully set-up Activity is the context every Validations call gets. JUnit makes a fresh test
     * instance, and so a fresh Activity, for each test method.
     */
    final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

    boolean register(String name, String phone, String password, String email) {
        return Validations.registervalidate(screen, name, phone, password, email);
    }

    @Test
    public void signUpNeedsALetterNameA9To13DigitMobileA5To20CharPasswordAndAnyEmailValid() {
        // Lower bounds pass: a 9-digit mobile, a 5-character password and an empty email.
        assertTrue(register("Asha Rao", "987654321", "abcde", ""));
        // Upper bounds pass: 13 digits and a 20-character password. A space inside the name is
        // also accepted.
        assertTrue(register("Asha", "9876543210123", "a2345678901234567890", "asha@mail.example"));
        // Each row holds name, phone, password, email and the expected message. Each row misses
        // exactly one rule by one step, for example "98765432" has 8 digits and "98765432101234"
        // has 14.
        String[][] refused = {
                {"", "987654321", "abcde", "", "Please fill all fields"},
                {"Asha", "987654321", "", "", "Please fill all fields"},
                {"Asha1", "987654321", "abcde", "", "Please enter valid Name..!!"},
                {"Asha", "98765432", "abcde", "", "Please enter valid mobile..!!"},
                {"Asha", "98765432101234", "abcde", "", "Please enter valid mobile..!!"},
                {"Asha", "987654321", "abcd", "", "Password must be 5 to 20 chars..!!"},
                {"Asha", "987654321", "a23456789012345678901", "", "Password must be 5 to 20 chars..!!"},
                {"Asha", "987654321", "abcde", "asha@", "Please enter valid email..!!"},
        };
        for (String[] r : refused) {
            // The expected message doubles as the assertion text, so a failure names its row.
            assertFalse(r[4], register(r[0], r[1], r[2], r[3]));
            // This is read right after each call, so the text belongs to the row just checked.
            assertEquals(r[4], Phone.toast());
        }
        // Login refuses an empty password but takes any non-empty one, here "x".
        assertFalse(Validations.Loginvalidate(screen, "987654321", ""));
        assertTrue(Validations.Loginvalidate(screen, "987654321", "x"));
    }

    @Test
    public void kycChecksStopAtTheFirstMissingOrInvalidField() {
        // The columns are cheque, Aadhaar, holder name, account number, IFSC, PAN and the expected
        // message. Each row breaks one field while every earlier field is valid, so the messages
        // pin down the order of the checks; "ABCD012345" is one character short of 11.
        String[][] cases = {
                {"", "a", "Asha", "1", "ABCD0123456", "P", "Please upload Cancelled Check"},
                {"c", "", "Asha", "1", "ABCD0123456", "P", "Please upload AadharCard"},
                {"c", "a", "", "1", "ABCD0123456", "P", "Please add Name of Account Holder"},
                {"c", "a", "Asha9", "1", "ABCD0123456", "P", "Invalid name"},
                {"c", "a", "Asha", "", "ABCD0123456", "P", "Please fill Account number"},
                {"c", "a", "Asha", "1", "", "P", "Please add ifsc Code"},
                {"c", "a", "Asha", "1", "ABCD012345", "P", "Invalid IFSC Code"},
                {"c", "a", "Asha", "1", "ABCD0123456", "", "Please add Pancard Number"},
        };
        for (String[] c : cases) {
            assertFalse(c[6], Validations.validateKyC(screen, c[0], c[1], c[2], c[3], c[4], c[5]));
            // The latest dialog is the one this row's call just showed.
            AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(c[6], ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        }
        // A lowercase IFSC is accepted.
        assertTrue(Validations.validateKyC(screen, "c", "a", "Asha Rao", "1", "abcd0123456", "P"));
        // Letters after the fifth IFSC character are accepted too.
        assertTrue(Validations.validateKyC(screen, "c", "a", "Asha Rao", "1", "ABCD0EF1234", "P"));
    }
}
