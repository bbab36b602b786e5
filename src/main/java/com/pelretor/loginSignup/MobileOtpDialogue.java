/*
 * Runs a two-step mobile number change for an existing user inside two dialogs. The number dialog
 * posts the new number to change_mobile with verify "0". A "true" status replaces that dialog with
 * an OTP dialog. The OTP dialog takes a typed code, or one found under "otp" in the PREF_LOGIN
 * preferences, and posts it to the same endpoint with verify "1". On success the number and user
 * id are written to PREF_LOGIN and the hosting activity is replaced by Home.
 */
package com.pelretor.loginSignup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the two dialogs, their input fields and the entered number, which the dialog callbacks and
 * the three API calls share.
 */
public class MobileOtpDialogue
{


    /**
     * Used for the dialogs, the preferences and the final navigation. It must be an
     * AppCompatActivity for the screen change after verification.
     */
    Context context;
    /**
     * Sent as userId in both change_mobile calls and parsed with Integer.parseInt on success, so
     * it must hold a decimal integer.
     */
    String userid;
    EditText otpedit,mobileedit;
    /**
     * Filled from the number field when OK is pressed, then read by hitMobileAPI, hitResendOtpAPI
     * and the verify success handler.
     */
    String mobilenumber;

    Loader loader;


    /**
     * Constructing the object shows the number dialog at once. The loader is created after that,
     * which works because the loader is first used only when OK is pressed.
     */
    public MobileOtpDialogue(Context context, String userid) {
        this.context=context;
        this.userid=userid;
        mobiledialogBox();
        loader=new Loader(context);

    }
    Dialog otpDialog;
    /**
     * Builds a title-less, non-cancelable dialog over a transparent window, so it closes only
     * through the close icon or an accepted number.
     */
    public void mobiledialogBox()
    {

        mobileDialog=new Dialog(context);
        mobileDialog. requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = mobileDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getAttributes().windowAnimations=R.style.Animations_SmileWindow;
        mobileDialog.setContentView(R.layout.mobile_otp_dialogue);
        mobileDialog.setCancelable(false);

        ImageView close = (ImageView)mobileDialog.findViewById(R.id.dialogue_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                mobileDialog.dismiss();
            }
        });
        mobileedit=(EditText)mobileDialog.findViewById(R.id.otp_edit);
        Button ok = (Button)mobileDialog.findViewById(R.id.otp_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                mobilenumber=mobileedit.getText().toString();
                // When CommonUtils.isOnline reports no connection, the press does nothing in this
                // method.
                if(CommonUtils.isOnline(context))
                {
                    hitMobileAPI();
                }
            }
        });


       mobileDialog.show();

    }

    private void hitMobileAPI() {


        loader.show();
        JSONObject params = null;
        try {
            params = new JSONObject();
            // verify "0" starts the change for this number; hitVerifyOtpAPI later sends verify "1"
            // together with the code.
            params.put("verify","0");
            params.put("mobile",mobilenumber);
            params.put("userId",userid);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        new ApH("https://api.example/api/v1/change_mobile", params).result(new OnApihit() {
            @Override
            public void result(String Responce) {

                // The loader is dismissed before parsing, so a malformed reply does not leave it
                // on screen.
                loader.dismiss();
                try {
                    JSONObject obj = new JSONObject(Responce);

                    // Only a status that reads "true" moves on. Any other status shows the
                    // server's msg, and a body that fails to parse is only logged.
                    if (obj.getString("status").equals("true")) {

                        // The number dialog is closed before the OTP dialog opens, so only one of
                        // the two is on screen.
                        mobileDialog.dismiss();
                        otpDialogBox();

                    } else {

                        new CommonUtils().toast(context, obj.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    CountDownTimer otpTimer;
    /**
     * Sets up the dialog the same way as the number step, but uses the OTP layout and adds a
     * resend button and a polling timer.
     */
    public void otpDialogBox()
    {

        otpDialog=new Dialog(context);
        otpDialog. requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = otpDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getAttributes().windowAnimations=R.style.Animations_SmileWindow;
        otpDialog.setContentView(R.layout.otp_dialogue);
        otpDialog.setCancelable(false);

        ImageView close = (ImageView)otpDialog.findViewById(R.id.dialogue_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

              otpDialog.dismiss();
            }
        });
        otpedit=(EditText)otpDialog.findViewById(R.id.otp_edit);
        Button ok = (Button)otpDialog.findViewById(R.id.otp_ok);
        Button resend = (Button)otpDialog.findViewById(R.id.otp_resend);

        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hitResendOtpAPI();

            }
        });

        // Checks the stored OTP once a second and submits it when one arrives
        otpTimer = new CountDownTimer(60000,1000) {
            @Override
            public void onTick(long millisUntilFinished)
            {
                String otp = context.getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE).getString("otp", "");
                if (otp.length() > 0)
                {
                    otpedit.setText(otp);
                    hitVerifyOtpAPI();
                    // Clearing the stored code after submitting keeps the next tick from sending
                    // the same code again.
                    context.getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE).edit().putString("otp", "").commit();

                }
            }

            @Override
            public void onFinish() {

            }
        };
        // 60000 ms with 1000 ms ticks gives about 60 checks over one minute. onFinish is empty, so
        // after that minute the code must be typed and sent with OK.
        otpTimer.start();

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(CommonUtils.isOnline(context)) {
                    hitVerifyOtpAPI();
                }

            }
        });

        otpDialog.setOnDismissListener(new Dialog.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // Cancelling here stops the polling once the dialog is gone, whichever way it was
                // closed.
                otpTimer.cancel();
            }
        });


        otpDialog.show();

    }
    /**
     * Chooses the success action in hitResendOtpAPI: any value other than 1 shows the server
     * message, and 1 builds the OTP dialog again.
     */
    int userNotActive=0;
    private void hitResendOtpAPI() {


        JSONObject params = null;
        try {
            params = new JSONObject();
            // The resend endpoint receives the number from the first step under the key username.
            params.put("username",mobilenumber);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("API",params.toString());
        new ApH("https://api.example/api/v1/resend_otp", params).result(new OnApihit() {
            @Override
            public void result(String Responce) {

                Log.e("Response",Responce);

                try {

                    JSONObject obj = new JSONObject(Responce);

                    // A status other than "true" gets no message here.
                    if (obj.getString("status").equals("true")) {

                        if (userNotActive != 1) {
                            new CommonUtils().toast(context, obj.getString("msg"));
                        }else
                        {
                            otpDialogBox();
                        }


                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * The number-entry dialog, dismissed once the server accepts the number.
     */
    Dialog mobileDialog;
    private void  hitVerifyOtpAPI()
    {
        JSONObject params = null;
        try
        {
            params = new JSONObject();
            // The code is read from the field, which the polling timer also fills before it calls
            // this method.
            params.put("otp",otpedit.getText().toString());
            params.put("userId",userid);
            params.put("verify","1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new ApH("https://api.example/api/v1/change_mobile", params).result(new OnApihit()
        {
            @Override
            public void result(String Responce) {


                Log.e("Response",Responce);
                try {
                    JSONObject obj = new JSONObject(Responce);

                    if (obj.getString("status").equals("true")) {
                        // Both values are committed before Home starts.
                        context.getSharedPreferences(Global.PREF_LOGIN
                                , Context.MODE_PRIVATE).edit().putString(Global.USER_MOBILE, mobilenumber).commit();
                       context.getSharedPreferences(Global.PREF_LOGIN
                                , Context.MODE_PRIVATE).edit().putInt(Global.USER_ID, Integer.parseInt(userid)).commit();
                        // The isShowing check leaves alone a dialog that is already closed.
                        if(otpDialog.isShowing())
                        {
                            otpDialog.dismiss();
                        }

                             // Home is started and the current activity is finished. The casts
                             // require context to be an AppCompatActivity.
                             Intent in = new Intent(context,Home.class);
                             context.startActivity(in);
                             ((AppCompatActivity) context).overridePendingTransition(R.anim.act_enter, R.anim.act_exit);
                             ((AppCompatActivity) context).finish();

                    } else {
                        new CommonUtils().toast(context, obj.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


}
