/*
 * Static checks for form input. Two pattern helpers, match and ifsc, test single fields, and the
 * three validators call them and show a message on the first failed rule. Every method calls
 * length() or matcher() on its arguments, so a null argument throws NullPointerException.
 */
package com.pelretor.utils;

import android.content.Context;
import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validations {

    /**
     * The name must be one or more ASCII letters or spaces: "Jo Ann" passes, while "O'Neil",
     * "José" and "" fail, and a string of only spaces passes.
     */
    public static boolean match(String username) {
        String USERNAME_PATTERN = "^[a-zA-Z ]+$";
        Pattern pattern = Pattern.compile(USERNAME_PATTERN);
        Matcher matcher = pattern.matcher(username);
        return matcher.matches();
    }

    /**
     * Four letters, a digit, then six letters or digits (the branch code), 11 characters in all.
     * For example, "ABCD0123456" and "ABCD0EF1234" pass and "ABCD012345" fails.
     */
    public static boolean ifsc(String ifscCode) {
        // Letters match in either case, so "abcd0123456" passes as well.
        String IFSC_PATTERN = "^[A-Za-z]{4}\\d[A-Za-z0-9]{6}$";
        Pattern pattern = Pattern.compile(IFSC_PATTERN);
        Matcher matcher = pattern.matcher(ifscCode);
        return matcher.matches();
    }

    /**
     * Only emptiness is checked, so a password of one space passes, and a single toast covers both
     * fields.
     */
    public static boolean Loginvalidate(Context context, String username, String password) {
        if (username.length() == 0 || password.length() == 0) {
            new CommonUtils().toast(context, "Please fill all fields");
            return false;
        } else return true;
    }

    /**
     * Rules are checked in a fixed order and only the first failure is reported. For example, with
     * the cheque and the Aadhaar card both empty, only the cheque message appears. The account
     * number and the PAN are checked only for being non-empty.
     */
    public static boolean validateKyC(Context context, String check, String adharCard, String accountName, String accountNumber, String ifscCode, String pancard) {
        if (check.length() == 0) {
            CommonUtils.setAlertDialogBox(context, "Please upload Cancelled Check");
            return false;
        } else if (adharCard.length() == 0) {
            CommonUtils.setAlertDialogBox(context, "Please upload AadharCard");
            return false;
        } else if (accountName.length() == 0) {

            CommonUtils.setAlertDialogBox(context, "Please add Name of Account Holder");
            return false;
        } else if (!match(accountName)) {
            CommonUtils.setAlertDialogBox(context, "Invalid name");
            return false;
        } else if (accountNumber.length() == 0) {
            CommonUtils.setAlertDialogBox(context, "Please fill Account number");
            return false;
        } else if (ifscCode.length() == 0) {
            CommonUtils.setAlertDialogBox(context, "Please add ifsc Code");
            return false;
        } else if (!ifsc(ifscCode)) {
            CommonUtils.setAlertDialogBox(context, "Invalid IFSC Code");
            return false;
        } else if (pancard.length() == 0) {
            CommonUtils.setAlertDialogBox(context, "Please add Pancard Number");
            return false;
        }
        return true;
    }

    /**
     * The limits are inclusive by character count: a phone number of "123456789" (9 characters)
     * passes and one of 8 fails, and digits are not checked here. A password must be 5 to 20
     * characters. An empty email is accepted, and a non-empty one must match
     * Patterns.EMAIL_ADDRESS.
     */
    public static boolean registervalidate(Context context, String name, String phone, String password, String email) {
        if (name.length() == 0 || phone.length() == 0 || password.length() == 0) {
            new CommonUtils().toast(context, "Please fill all fields");
            return false;
        } else if (!match(name)) {
            new CommonUtils().toast(context, "Please enter valid Name..!!");
            return false;
        } else if (phone.length() < 9 || phone.length() > 13) {
            new CommonUtils().toast(context, "Please enter valid mobile..!!");
            return false;
        } else if (password.length() < 5 || password.length() > 20) {
            new CommonUtils().toast(context, "Password must be 5 to 20 chars..!!");
            return false;
        } else if (email.length() > 0) {
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                new CommonUtils().toast(context, "Please enter valid email..!!");
                return false;
            } else {
                return true;
            }
        } else return true;
    }


}
