/*
 * Runs the login screen as a fragment: it validates the mobile number and password, checks
 * connectivity and runtime permissions, then posts the credentials to the login endpoint. A
 * successful response whose account is active saves the profile to the PREF_LOGIN preferences and
 * opens Home; an inactive account triggers an OTP resend and a dialog where the code is typed or
 * picked up from preferences by a one-second poll. The userData field carries the login response
 * to the OTP step, so verification can save the same profile fields. Permission results come back
 * through request codes 211 (forgot password) and 212 (sign in).
 */
package com.pelretor.loginSignup;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelretor.R;
import com.pelretor.activities.Home;
import com.pelretor.utils.ApH;
import com.pelretor.utils.CommonUtils;
import com.pelretor.utils.Global;
import com.pelretor.utils.Loader;
import com.pelretor.utils.OnApihit;
import com.pelretor.utils.Validations;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Fragment implements View.OnClickListener {

    View rootView;
    EditText mobileedit, passwordedit;
    TextView forgotclick;
    Button login;
    /**
     * Hold the last checkSelfPermission results written by checkPermission; they are only read
     * inside that method.
     */
    int coarseLocationPermission, fineLocationPermission, readStoragePermission,
            writeStoragePermission, readSmsPermission;
    Loader progressLoader;
    /**
     * Parsed "data" object from the last successful login response; hitVerifyOtpAPI reads it after
     * OTP verification, so it must be set before the OTP dialog can succeed.
     */
    JSONObject userData;
    /**
     * Only one OTP dialog is tracked; a resend dismisses the current one before creating a new
     * one.
     */
    Dialog otpDialog;
    EditText otpEdit;
    /**
     * Replaced each time otpDialogBox runs and cancelled from that dialog's dismiss listener.
     */
    CountDownTimer countDownTimer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.login_fragment, null);
        // init needs rootView assigned, so it runs after inflation and before the view is
        // returned.
        init();
        return rootView;
    }

    private void init() {
        mobileedit = (EditText) rootView.findViewById(R.id.login_mobile);
        passwordedit = (EditText) rootView.findViewById(R.id.login_password);
        forgotclick = (TextView) rootView.findViewById(R.id.login_forgot_password);
        login = (Button) rootView.findViewById(R.id.login_button);

        login.setOnClickListener(this);
        forgotclick.setOnClickListener(this);
        progressLoader = new Loader(getActivity());

        //Tint EditText backgrounds white
        tintInputBackgrounds();
    }

    @Override
    public void onClick(View v) {

        // Both buttons share this listener, which dispatches on the clicked view's id.
        switch (v.getId()) {

            case R.id.login_button:

                // Each gate must pass in order: field validation, then connectivity, then
                // permissions, then the terms check, and only then the network call.
                if (Validations.Loginvalidate(getActivity(), mobileedit.getText().toString(), passwordedit.getText().toString())) {
                    if (CommonUtils.isOnline(getActivity())) {
                        // Runtime permissions exist only from Android 6.0 (M); older versions
                        // grant them at install, so they go straight to the terms check.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!checkPermission()) {
                                // Code 212 is matched in onRequestPermissionsResult, which retries
                                // sign-in once every requested permission is granted.
                                requestPermission(212);

                            } else {
                                if (CommonUtils.termsCheck(getActivity()))
                                    hitSignInAPI();
                            }
                        } else {
                            if (CommonUtils.termsCheck(getActivity()))
                                hitSignInAPI();
                        }
                    }

                }

                break;

            case R.id.login_forgot_password:

                if (CommonUtils.isOnline(getActivity())) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Forgot password needs READ_SMS alone, so it is requested separately
                        // under code 211 instead of through requestPermission.
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
                            new ForgotPassword(getActivity());
                        } else {
                            ActivityCompat.requestPermissions(getActivity(), new String[]
                                    {Manifest.permission.READ_SMS}, 211);
                        }
                    } else {
                        new ForgotPassword(getActivity());
                    }
                }

                break;

        }

    }

    private void hitSignInAPI() {

        // The loader is dismissed as the first step of the response callback, so it closes even
        // when parsing later throws.
        progressLoader.show();
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("username", mobileedit.getText().toString());
            params.put("password", passwordedit.getText().toString());
            params.put("device_type", "android");
            // The device token is read from the "sign" preferences and falls back to an empty
            // string when nothing has been saved there.
            params.put("deviceToken", getActivity().getSharedPreferences("sign", Context.MODE_PRIVATE).getString("aaajdhasjdh", ""));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // The ApH object is built from the endpoint and params; the response text arrives in the
        // OnApihit callback passed to result.
        ApH apiCall = new ApH("https://service.example/api/v1/login", params);
        apiCall.result(new OnApihit() {
            @Override
            public void result(String Responce) {
                Log.e("AA", Responce);
                progressLoader.dismiss();
                try {
                    JSONObject obj = new JSONObject(Responce);
                    // status is compared as the string "true", so a JSON boolean true also matches
                    // because getString converts it to "true".
                    if (obj.getString("status").equals("true")) {
                        // "data" is fetched as a string and parsed again, so it works whether the
                        // server sends a nested object or a JSON-encoded string; it is kept in the
                        // field for the OTP path.
                        userData = new JSONObject(obj.getString("data"));
                        // Only "1" counts as active; any other value sends the user through OTP
                        // verification instead of logging in directly.
                        if (userData.getString("active").equals("1")) {
                            // commit writes synchronously, so Home sees the saved user id, name,
                            // email, mobile and picture as soon as it starts.
                            SharedPreferences.Editor ed = getActivity().getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE).edit();
                            ed.putInt(Global.USER_ID, userData.getInt("id"));
                            ed.putString(Global.USER_NAME, userData.getString("name"));
                            ed.putString("useremail", userData.getString("email"));
                            ed.putString(Global.USER_MOBILE, userData.getString("mobile"));
                            ed.putString(Global.USER_IMAGE, userData.getString("profile_pic"));
                            ed.commit();
                            startActivity(new Intent(getActivity(), Home.class));
                            getActivity().overridePendingTransition(R.anim.act_enter, R.anim.act_exit);
                            // Finishing the host activity removes the login screen from the back
                            // stack.
                            getActivity().finish();
                        } else {
                            if (CommonUtils.isOnline(getActivity())) {
                                // The OTP dialog opens only after the resend call reports success.
                                hitResendOtpAPI();

                            }
                        }

                    } else {
                        // A failed login shows the server's "msg" text; a missing "msg" throws and
                        // is caught below, so nothing is shown.
                        new CommonUtils().toast(getActivity(), obj.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void hitResendOtpAPI() {

        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("username", mobileedit.getText().toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        Log.e("API", params.toString());
        ApH apiCall = new ApH("https://service.example/api/v1/resend_otp", params);
        apiCall.result(new OnApihit() {
            @Override
            public void result(String Responce) {
                Log.e("Response", Responce);
                try {
                    JSONObject obj = new JSONObject(Responce);
                    if (obj.getString("status").equals("true")) {
                        Log.e("OTP", "AAYA");
                        // Dismissing the previous dialog also fires its dismiss listener, which
                        // cancels its polling timer before a new dialog and timer are created.
                        if (otpDialog != null && otpDialog.isShowing()) {
                            otpDialog.dismiss();
                        }
                        otpDialogBox();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });


    }


    public void otpDialogBox() {

        // The dialog is titleless with a transparent window background, so only the layout's own
        // shape is visible.
        otpDialog = new Dialog(getActivity());
        otpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = otpDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getAttributes().windowAnimations = R.style.Animations_SmileWindow;
        otpDialog.setContentView(R.layout.otp_dialogue);

        otpEdit = (EditText) otpDialog.findViewById(R.id.otp_edit);
        Button ok = (Button) otpDialog.findViewById(R.id.otp_ok);
        Button resend = (Button) otpDialog.findViewById(R.id.otp_resend);
        ImageView close = (ImageView) otpDialog.findViewById(R.id.dialogue_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otpDialog.dismiss();
            }
        });

        // Polls for an OTP stored in preferences and submits it automatically
        countDownTimer = new CountDownTimer(60000, 1000) {
            // Fires about once per second for 60 seconds. A non-empty "otp" value in PREF_LOGIN is
            // copied into the field and submitted, then cleared so the next tick does not submit
            // it again.
            public void onTick(long millisUntilFinished) {
                String otp = getActivity().getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE).getString("otp", "");
                if (otp.length() > 0) {
                    otpEdit.setText(otp);
                    hitVerifyOtpAPI();
                    getActivity().getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE).edit().putString("otp", "").commit();
                }
            }

            // When the minute runs out, polling simply stops and the code must be entered and
            // confirmed with the OK button.
            public void onFinish() {
            }
        };

        // The timer starts before the dialog is shown, so polling runs for the whole time the
        // dialog is open.
        countDownTimer.start();

        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CommonUtils.isOnline(getActivity())) {
                    // A resend that succeeds closes this dialog and opens a fresh one with a new
                    // 60-second timer.
                    hitResendOtpAPI();
                }
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CommonUtils.isOnline(getActivity())) {
                    hitVerifyOtpAPI();
                }
            }
        });
        // Every way the dialog closes (the close icon, successful verification or a resend) passes
        // through here, so no timer keeps polling after its dialog is gone.
        otpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                countDownTimer.cancel();
            }
        });

        otpDialog.show();


    }


    private void hitVerifyOtpAPI() {


        JSONObject params = null;
        try {
            params = new JSONObject();
            // Only the OTP is sent, with no username.
            params.put("otp", otpEdit.getText().toString());

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        ApH apiCall = new ApH("https://service.example/api/v1/verify_otp", params);
        apiCall.result(new OnApihit() {
            @Override
            public void result(String Responce) {
                Log.e("Response", Responce);
                try {
                    JSONObject obj = new JSONObject(Responce);
                    if (obj.getString("status").equals("true")) {
                        // The isShowing check skips dismissing a dialog the user has already
                        // closed, for example when a late response arrives.
                        if (otpDialog.isShowing())
                            otpDialog.dismiss();
                        SharedPreferences.Editor ed = getActivity().getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE).edit();
                        // The profile comes from the earlier login response held in userData, not
                        // from this response, and the same five keys are written as in the direct
                        // login path.
                        ed.putInt(Global.USER_ID, userData.getInt("id"));
                        ed.putString(Global.USER_NAME, userData.getString("name"));
                        ed.putString("useremail", userData.getString("email"));
                        ed.putString(Global.USER_MOBILE, userData.getString("mobile"));
                        ed.putString(Global.USER_IMAGE, userData.getString("profile_pic"));
                        ed.commit();
                        Intent in = new Intent(getActivity(), Home.class);
                        startActivity(in);
                        getActivity().overridePendingTransition(R.anim.act_enter, R.anim.act_exit);
                        // As in the direct login path, finishing the activity leaves Home as the
                        // only screen.
                        getActivity().finish();

                    } else {
                        new CommonUtils().toast(getActivity(), obj.getString("msg"));
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            }
        });


    }

    /**
     * Returns true only when both location permissions and both storage permissions are granted;
     * the READ_SMS result is recorded in readSmsPermission but does not affect the returned value.
     */
    private boolean checkPermission() {
        coarseLocationPermission = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION);
        fineLocationPermission = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION);
        readStoragePermission = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        writeStoragePermission = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        readSmsPermission = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_SMS);
        return coarseLocationPermission == PackageManager.PERMISSION_GRANTED &&
                fineLocationPermission == PackageManager.PERMISSION_GRANTED &&
                readStoragePermission == PackageManager.PERMISSION_GRANTED &&
                writeStoragePermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The order of this array sets the order of grantResults for code 212: coarse location, fine
     * location, write storage, read storage, then SMS.
     */
    private void requestPermission(int code) {
        ActivityCompat.requestPermissions(getActivity(), new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_SMS,
                }, code
        );

    }

    /**
     * The Cancel button has no listener, so it only closes the dialog and nothing is re-requested.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {

        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Handles the two request codes used here; the retry requests inside use the fragment's own
     * requestPermissions with the same codes, so their results return to this method.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 211:
                if (grantResults.length > 0) {
                    // Code 211 asks for READ_SMS alone, so index 0 is its result.
                    boolean readSmsAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (readSmsAccepted) {
                        new ForgotPassword(getActivity());

                    } else {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            // The explanation and retry are offered only while the system still
                            // allows a rationale; otherwise the denial is silent.
                            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_SMS)) {

                                showMessageOKCancel("You need to allow access to both the permissions",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                                    requestPermissions(new String[]{Manifest.permission.READ_SMS},
                                                            211);
                                                }
                                            }
                                        });
                                // return leaves the method right after the explanation is shown
                                // instead of falling through to the break below.
                                return;
                            }
                        }

                    }
                }
                break;
            case 212:
                if (grantResults.length > 0) {
                    // Indices follow the array in requestPermission, so index 2 is write storage
                    // and index 3 is read storage; because all five must be granted, this pairing
                    // with the variable names does not change the outcome.
                    boolean locationCAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean locationFAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean readStorage = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    boolean writeStorage = grantResults[3] == PackageManager.PERMISSION_GRANTED;
                    boolean readSMs = grantResults[4] == PackageManager.PERMISSION_GRANTED;
                    // Sign-in here needs READ_SMS as well, while the earlier check in
                    // checkPermission needed only the four location and storage permissions.
                    if (locationCAccepted && locationFAccepted && readStorage && writeStorage && readSMs) {

                        if (CommonUtils.termsCheck(getActivity()))
                            hitSignInAPI();
                    } else {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            // Only coarse location decides whether the explanation appears; a
                            // denial of the other permissions while this one is granted (rationale
                            // false) ends without a message.
                            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {

                                showMessageOKCancel("You need to allow access to both the permissions",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                                    // The retry asks for the same five permissions in
                                                    // the same order under code 212, so the index checks
                                                    // above still apply.
                                                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                                                    Manifest.permission.READ_SMS,},
                                                            212);
                                                }
                                            }
                                        });

                                return;
                            }
                        }

                    }
                }
                break;
        }
    }

    /**
     * Tints the background drawables of both input fields white and sets them back on their
     * fields.
     */
    private void tintInputBackgrounds() {

        Drawable drawable1 = mobileedit.getBackground();
        Drawable drawable2 = passwordedit.getBackground();

        // SRC_ATOP paints white only over the drawable's non-transparent pixels, so the underline
        // shape stays the same and only its color changes.
        drawable1.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        drawable2.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        // Versions above API 16 use setBackground; API 16 and older use setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
            mobileedit.setBackground(drawable1);
            passwordedit.setBackground(drawable2);
        } else {
            mobileedit.setBackgroundDrawable(drawable1);
            passwordedit.setBackgroundDrawable(drawable2);
        }
    }
}
