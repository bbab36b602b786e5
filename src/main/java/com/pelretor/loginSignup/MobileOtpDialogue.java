package com.pelretor.loginSignup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

public class MobileOtpDialogue
{


    Context context;
    String userid;
    EditText otpedit,otpedit1;
    String mobilenumber;

    Loader loader;


    public MobileOtpDialogue(Context context, String userid) {
        this.context=context;
        this.userid=userid;
        mobiledialogBox();
        loader=new Loader(context);

    }
    Dialog dialog;
    public void mobiledialogBox()
    {

        dialog1=new Dialog(context);
        dialog1. requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog1.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.getAttributes().windowAnimations=R.style.Animations_SmileWindow;
        dialog1.setContentView(R.layout.mobile_otp_dialogue);
        dialog1.setCancelable(false);

        ImageView close = (ImageView)dialog1.findViewById(R.id.dialogue_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                dialog1.dismiss();
            }
        });
        otpedit1=(EditText)dialog1.findViewById(R.id.otp_edit);
        Button ok = (Button)dialog1.findViewById(R.id.otp_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                mobilenumber=otpedit1.getText().toString();
                if(CommonUtils.isOnline(context))
                {
                    hitMobileAPI();
                }
            }
        });


       dialog1.show();

    }

    private void hitMobileAPI() {


        loader.show();
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("verify","0");
            params.put("mobile",mobilenumber);
            params.put("userId",userid);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        new ApH("https://api.example/api/v1/change_mobile", params).result(new OnApihit() {
            @Override
            public void result(String Responce) {

                loader.dismiss();
                try {
                    JSONObject obj = new JSONObject(Responce);

                    if (obj.getString("status").equals("true")) {

                        dialog1.dismiss();
                        dialogBox();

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
    public void dialogBox()
    {

        dialog=new Dialog(context);
        dialog. requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.getAttributes().windowAnimations=R.style.Animations_SmileWindow;
        dialog.setContentView(R.layout.otp_dialogue);
        dialog.setCancelable(false);

        ImageView close = (ImageView)dialog.findViewById(R.id.dialogue_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

              dialog.dismiss();
            }
        });
        otpedit=(EditText)dialog.findViewById(R.id.otp_edit);
        Button ok = (Button)dialog.findViewById(R.id.otp_ok);
        Button resend = (Button)dialog.findViewById(R.id.otp_resend);

        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hitveriFyoTpAPI();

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
                    hitoTpAPI();
                    context.getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE).edit().putString("otp", "").commit();

                }
            }

            @Override
            public void onFinish() {

            }
        };
        otpTimer.start();

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(CommonUtils.isOnline(context)) {
                    hitoTpAPI();
                }

            }
        });

        dialog.setOnDismissListener(new Dialog.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                otpTimer.cancel();
            }
        });


        dialog.show();

    }
    int userNotActive=0;
    private void hitveriFyoTpAPI() {


        JSONObject params = null;
        try {
            params = new JSONObject();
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

                    if (obj.getString("status").equals("true")) {

                        if (userNotActive != 1) {
                            new CommonUtils().toast(context, obj.getString("msg"));
                        }else
                        {
                            dialogBox();
                        }


                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });

    }


    Dialog dialog1;
    private void  hitoTpAPI()
    {
        JSONObject params = null;
        try
        {
            params = new JSONObject();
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
                        context.getSharedPreferences(Global.PREF_LOGIN
                                , Context.MODE_PRIVATE).edit().putString(Global.USER_MOBILE, mobilenumber).commit();
                       context.getSharedPreferences(Global.PREF_LOGIN
                                , Context.MODE_PRIVATE).edit().putInt(Global.USER_ID, Integer.parseInt(userid)).commit();
                        if(dialog.isShowing())
                        {
                            dialog.dismiss();
                        }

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
