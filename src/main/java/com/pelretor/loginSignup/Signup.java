/*
 * Shows a registration form as a fragment and takes sign-up through to OTP verification. A press
 * on the sign-up button goes through these gates in order: field validation, a connectivity check,
 * a five-permission check on Android M and later, and a terms check; only then is the form posted
 * to signup. A "true" reply stores the new user id and opens an OTP dialog. A "user not active"
 * reply requests a fresh OTP, and the resend callback opens the dialog. A verified code stores the
 * returned profile in PREF_LOGIN and replaces the activity with Home.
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

import com.pelretor.R;
import com.pelretor.activities.Home;
import com.pelretor.utils.ApH;
import com.pelretor.utils.CommonUtils;
import com.pelretor.utils.Global;
import com.pelretor.utils.Loader;
import com.pelretor.utils.OnApihit;
import com.pelretor.utils.Validations;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, and only the sign-up button is routed to onClick.
 */
public class Signup extends Fragment implements View.OnClickListener {


    View rootView;
    EditText nameedit, passwordedit, mobileedit, emailedit;

    Button signup_button;

    public Signup() {
        // Required empty public constructor
    }

    Loader loader;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // init runs before the view is returned, so the fields and the button listener are set up
        // on first display.
        rootView = inflater.inflate(R.layout.register_fragment, null);
        init();
        return rootView;
    }

    private void init() {
        loader = new Loader(getActivity());
        nameedit = (EditText) rootView.findViewById(R.id.signup_name);
        emailedit = (EditText) rootView.findViewById(R.id.signup_email);
        passwordedit = (EditText) rootView.findViewById(R.id.signup_password);
        mobileedit = (EditText) rootView.findViewById(R.id.signup_mobile);



        // Tinting needs all four fields looked up first, because it reads each field's background.
        tintInputFields();

        signup_button = (Button) rootView.findViewById(R.id.signup_button);
        signup_button.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signup_button:

                // Each gate must pass before the next runs; a failure at validation, connectivity
                // or terms stops the flow at that step.
                if (Validations.registervalidate(getActivity(), nameedit.getText().toString(), mobileedit.getText().toString(),  passwordedit.getText().toString(), emailedit.getText().toString())) {

                    if (CommonUtils.isOnline(getActivity())) {

                        // From Android M, permissions are granted at run time, so all five are
                        // checked first. If any is missing, a request is made and sign-up resumes
                        // in onRequestPermissionsResult. Below M only the terms check remains.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (checkPermission()) {

                                if (CommonUtils.termsCheck(getActivity())) {
                                    hitSignupAPI();
                                }
                            } else {
                                requestPermission();
                            }

                        } else {
                            if (CommonUtils.termsCheck(getActivity())) {
                                hitSignupAPI();
                            }
                        }

                    }

                }


                break;
        }
    }

    private void hitSignupAPI() {

        loader.show();
        JSONObject params = null;

        try {
            params = new JSONObject();
            params.put("name", nameedit.getText().toString());
            params.put("mobile", mobileedit.getText().toString());
            params.put("password", passwordedit.getText().toString());
            params.put("email", emailedit.getText().toString());
            params.put("device_type", "android");
            // deviceToken comes from the "sign" preferences; when nothing is stored there, the
            // fixed fallback "abc" is sent.
            params.put("deviceToken", getActivity().getSharedPreferences("sign", Context.MODE_PRIVATE).getString("aaajdhasjdh", "abc"));


        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApH("https://api.example/api/v1/signup", params).result(new OnApihit() {
            @Override
            public void result(String Responce) {
                Log.e("Response", Responce);

                // The isShowing check leaves a loader that is already gone alone.
                if(loader.isShowing()) {
                    loader.dismiss();
                }
                try {
                    JSONObject obj = new JSONObject(Responce);
                    if (obj.getString("status").equals("true")) {

                        // user_data is read as text and parsed as an array. The first element's
                        // integer id is kept as text in userid for the verify call.
                        JSONArray ob = new JSONArray(obj.getString("user_data"));
                        JSONObject ob1 = new JSONObject(ob.getString(0));
                        userid = "" + ob1.getInt("id");

                        otpDialogBox();


                    } else {
                        // An exact msg of "user not active" sets the flag and requests a fresh
                        // OTP, and a successful resend opens the dialog. Any other msg is shown as
                        // a toast.
                        if (obj.getString("msg").equals("user not active")) {
                            userNotActive = 1;
                            hitResendOtpAPI();
                        } else {
                            new CommonUtils().toast(getActivity(), obj.getString("msg"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Results of the last checkPermission call, one for each requested permission.
     */
    int readStoragePermission,writeStoragePermission,readSmsPermission,fineLocationPermission,coarseLocationPermission;



    /**
     * Polling timer of the current OTP dialog. It is replaced each time otpDialogBox runs and
     * cancelled when its dialog is dismissed.
     */
    CountDownTimer cd;

    /**
     * Builds a title-less, non-cancelable OTP dialog over a transparent window, so it closes only
     * through the close icon, a successful verify or a resend that rebuilds it.
     */
    public void otpDialogBox() {

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getAttributes().windowAnimations = R.style.Animations_SmileWindow;
        dialog.setContentView(R.layout.otp_dialogue);
        dialog.setCancelable(false);

        ImageView close = (ImageView) dialog.findViewById(R.id.dialogue_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        otpedit = (EditText) dialog.findViewById(R.id.otp_edit);
        Button ok = (Button) dialog.findViewById(R.id.otp_ok);
        Button resend = (Button) dialog.findViewById(R.id.otp_resend);

        // Checks the stored OTP once a second and submits it when one arrives
        cd = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                String otp = getActivity().getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE).getString("otp", "");
                if (otp.length() > 0) {
                    // apicheck 1 makes hitVerifyOtpAPI call verify_otp.
                    apicheck = 1;
                    otpedit.setText(otp);
                    hitVerifyOtpAPI();
                    // Clearing the stored code right after submitting keeps the next tick, one
                    // second later, from sending it again.
                    getActivity().getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE).edit().putString("otp", "").commit();

                }
            }

            @Override
            public void onFinish() {

            }
        };
        // 60000 ms at 1000 ms per tick gives about 60 checks in a minute. onFinish is empty, so
        // after that only the OK button submits.
        cd.start();

        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (CommonUtils.isOnline(getActivity())) {
                    apicheck = 1;
                    hitResendOtpAPI();
                }

            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                {
                    if (CommonUtils.isOnline(getActivity())) {
                        apicheck = 1;
                        hitVerifyOtpAPI();
                    }

                }
            }
        });

        dialog.setOnDismissListener(new Dialog.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cd.cancel();
                // The stored code is also cleared on dismiss, so a code left over from this dialog
                // is not submitted by the next dialog's timer.
                getActivity().getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE).edit().putString("otp", "").commit();
            }
        });


        dialog.show();

    }

    /**
     * The OTP dialog last built by otpDialogBox; it stays null until the first one is shown.
     */
    Dialog dialog;
    /**
     * Set to 1 by the "user not active" reply and never reset within this fragment. From then on,
     * every successful resend rebuilds the OTP dialog instead of showing the server message.
     */
    int userNotActive = 0;
    /**
     * Id of the registered user as text, set from the signup reply and sent as userId for
     * verification.
     */
    String userid;

    private void hitResendOtpAPI() {

        loader.show();

        JSONObject params = null;
        try {
            params = new JSONObject();
            // The number field is read again here, so an edit made after sign-up changes which
            // number gets the new code.
            params.put("username", mobileedit.getText().toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("API", params.toString());
        new ApH("https://api.example/api/v1/resend_otp", params).result(new OnApihit() {
            @Override
            public void result(String Responce) {

                loader.dismiss();

                Log.e("Response", Responce);

                try {

                    JSONObject obj = new JSONObject(Responce);

                    // Any status other than "true" is dropped without a message; the loader has
                    // already been dismissed above.
                    if (obj.getString("status").equals("true")) {

                        if (userNotActive != 1) {
                            new CommonUtils().toast(getActivity(), obj.getString("msg"));
                        } else {
                            // The old dialog is closed before a new one is built, so OTP dialogs
                            // are not stacked.
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            otpDialogBox();
                        }


                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });

    }

    EditText otpedit;
    /**
     * Chooses the verification endpoint in hitVerifyOtpAPI: 1 selects verify_otp, and any other
     * value selects change_mobile with verify "1".
     */
    int apicheck;

    private void hitVerifyOtpAPI() {

        loader.show();
        String api = "";
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("otp", otpedit.getText().toString());
            params.put("userId", userid);
            // Example: after the OK button sets apicheck to 1, the body holds only otp and userId
            // and goes to verify_otp.
            if (apicheck == 1) {
                api = "verify_otp";
            } else {

                params.put("userId", userid);
                params.put("verify", "1");
                api = "change_mobile";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new ApH("https://api.example/api/v1/" + api, params).result(new OnApihit() {
            @Override
            public void result(String Responce) {

                loader.dismiss();
                Log.e("Response", Responce);
                try {
                    JSONObject obj = new JSONObject(Responce);

                    if (obj.getString("status").equals("true")) {

                        // The dialog is closed before user_data is parsed, so a parse failure
                        // still leaves it closed, with nothing stored.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        JSONArray obj1 = new JSONArray(obj.getString("user_data"));
                        JSONObject jobj = new JSONObject(obj1.getString(0));

                        // The five profile values are collected in one editor and written by one
                        // commit. If any key is missing from user_data, the exception skips the
                        // commit and nothing is stored.
                        SharedPreferences.Editor ed = getActivity().getSharedPreferences(Global.PREF_LOGIN
                                , Context.MODE_PRIVATE).edit();

                        ed.putInt(Global.USER_ID, jobj.getInt("id"));
                        ed.putString(Global.USER_NAME, jobj.getString("name"));
                        // The email goes under the literal key "useremail", not under a Global
                        // constant.
                        ed.putString("useremail", jobj.getString("email"));
                        ed.putString(Global.USER_MOBILE, jobj.getString("mobile"));
                        ed.putString(Global.USER_IMAGE, jobj.getString("profile_pic"));
                        ed.commit();

                        // Home is started and the host activity finishes, which ends the sign-up
                        // screen. The success toast is raised after that through the same
                        // activity.
                        Intent in = new Intent(getActivity(), Home.class);
                        startActivity(in);
                        getActivity().overridePendingTransition(R.anim.act_enter, R.anim.act_exit);
                        getActivity().finish();


                        new CommonUtils().toast(getActivity(), "You are succefully registered.");

                    } else {
                        new CommonUtils().toast(getActivity(), obj.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Returns true only when all five permissions are granted, and also keeps each result in its
     * field.
     */
    private boolean checkPermission() {
        coarseLocationPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);

        fineLocationPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);

        readStoragePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);

        writeStoragePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

        readSmsPermission= ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_SMS);

        return (coarseLocationPermission == PackageManager.PERMISSION_GRANTED && fineLocationPermission == PackageManager.PERMISSION_GRANTED && readStoragePermission == PackageManager.PERMISSION_GRANTED && writeStoragePermission == PackageManager.PERMISSION_GRANTED && readSmsPermission==PackageManager.PERMISSION_GRANTED);

    }

    private void requestPermission() {

        // Request code 200 is the value onRequestPermissionsResult matches to resume sign-up.
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_SMS}, 200);
    }


    /**
     * OK runs okListener; Cancel only closes the alert.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {

        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 200:
                // An empty result array, as when the request is interrupted, leaves the flow
                // stopped with no message.
                if (grantResults.length > 0) {

                    // The five results are read by position, and sign-up proceeds only when every
                    // entry is granted.
                    boolean coarseLocationPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean fineLocationPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean readStoragePermission = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    boolean writeStoragePermission = grantResults[3] == PackageManager.PERMISSION_GRANTED;
                    boolean readSmsPermission=grantResults[4]== PackageManager.PERMISSION_GRANTED;

                    if (coarseLocationPermission && fineLocationPermission && readStoragePermission && writeStoragePermission  && readSmsPermission) {

                        hitSignupAPI();
                    } else {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // The explanation alert is offered only when the system says to show a
                            // rationale for coarse location; otherwise a denial ends the flow with
                            // no prompt. Its OK asks again for all five under code 200, which
                            // brings the result back here.
                            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                showMessageOKCancel("You need to allow access to both the permissions",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.READ_SMS},
                                                            200);
                                                }
                                            }
                                        });
                            }
                        }

                    }
                }

                break;
        }
    }

    /**
     * Gives each field a white tint by filtering its own background drawable with SRC_ATOP and
     * then setting that drawable back.
     */
    private void tintInputFields() {
        Drawable mobiledrawable = mobileedit.getBackground();
        Drawable passworddrawable = passwordedit.getBackground();
        Drawable emaildrawable = emailedit.getBackground();
        Drawable namedrawable = nameedit.getBackground();


        mobiledrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        emaildrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        namedrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        passworddrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        // setBackground exists from API 16. The strict greater-than check sends API 16 itself to
        // the older setBackgroundDrawable.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {

            nameedit.setBackground(namedrawable);
            mobileedit.setBackground(mobiledrawable);
            emailedit.setBackground(emaildrawable);
            passwordedit.setBackground(passworddrawable);


        } else {
            nameedit.setBackgroundDrawable(namedrawable);
            mobileedit.setBackgroundDrawable(mobiledrawable);
            emailedit.setBackgroundDrawable(emaildrawable);
            passwordedit.setBackgroundDrawable(passworddrawable);


        }
    }
}
