package com.pelretor.loginSignup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelretor.R;
import com.pelretor.utils.ApH;
import com.pelretor.utils.CommonUtils;
import com.pelretor.utils.Global;
import com.pelretor.utils.Loader;
import com.pelretor.utils.OnApihit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword {
    Context c;
    EditText otpedit, otpedit1, new_password, renew_password;
    Dialog dialog, dialog1, dialog2;
    CountDownTimer cd;
    String otpmobilenumber, userId;
    Loader pd;

    public ForgotPassword(Context c) {
        this.c = c;
        mobiledialogBox();
        pd = new Loader(c);

    }

    public void mobiledialogBox() {
        dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.windowAnimations = R.style.Animations_SmileWindow;
        dialog.setContentView(R.layout.mobile_otp_dialogue);
        dialog.setCancelable(false);
        otpedit = (EditText) dialog.findViewById(R.id.otp_edit);
        Button ok = (Button) dialog.findViewById(R.id.otp_ok);
        ImageView close = (ImageView) dialog.findViewById(R.id.dialogue_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                otpmobilenumber = otpedit.getText().toString();
                hitoTpAPI();
            }
        });
        dialog.show();
    }


    private void hitoTpAPI() {
        pd.show();
        JSONObject params = null;
        try {
            params = new JSONObject();

            params.put("identity", "1");
            params.put("mobile", otpmobilenumber);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        new ApH("https://backend.example/api/v1/forgot_password", params).result(new OnApihit() {
            @Override
            public void result(String Responce) {
                pd.dismiss();
                Log.e("Response", Responce);
                try {
                    JSONObject obj = new JSONObject(Responce);
                    if (obj.getString("status").equals("true")) {
                        new CommonUtils().toast(c, obj.getString("msg"));
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        JSONArray arr = new JSONArray(obj.getString("user_data"));
                        JSONObject uobj = new JSONObject(arr.getString(0));
                        userId = uobj.getString("id");
                        if (dialog1 != null && dialog1.isShowing()) {
                            dialog1.dismiss();
                        }
                        mobileotP();
                    } else {
                        new CommonUtils().toast(c, obj.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void mobileotP() {
        dialog1 = new Dialog(c);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog1.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.windowAnimations = R.style.Animations_SmileWindow;
        dialog1.setContentView(R.layout.otp_dialogue);
        dialog1.setCancelable(false);
        otpedit1 = (EditText) dialog1.findViewById(R.id.otp_edit);
        ImageView close = (ImageView) dialog1.findViewById(R.id.dialogue_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });

        Button ok = (Button) dialog1.findViewById(R.id.otp_ok);
        Button resend = (Button) dialog1.findViewById(R.id.otp_resend);
            cd = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // An OTP stored in preferences is filled in and verified automatically
                String otp = c.getSharedPreferences(Global.PREF_LOGIN, 0).getString("otp", "");
                if (otp.length() > 0) {
                    otpedit1.setText(otp);
                    hitoTpVerifyAPI();
                    c.getSharedPreferences(Global.PREF_LOGIN, 0).edit().putString("otp", "").commit();
                }


            }

            @Override
            public void onFinish() {

            }
        };
        cd.start();
        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isOnline(c))
                    hitoTpAPI();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isOnline(c))
                    hitoTpVerifyAPI();
            }
        });
        dialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cd.cancel();
            }
        });
        dialog1.show();
    }


    private void hitoTpVerifyAPI() {
        pd.show();
        JSONObject params = null;
        try {
            params = new JSONObject();

            params.put("identity", "2");
            params.put("otp", otpedit1.getText().toString());
            params.put("userId", userId);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        new ApH("https://backend.example/api/v1/forgot_password", params).result(new OnApihit() {
            @Override
            public void result(String Responce) {
                pd.dismiss();
                Log.e("Response", Responce);
                try {
                    JSONObject obj = new JSONObject(Responce);
                    if (obj.getString("status").equals("true")) {
                        new CommonUtils().toast(c, obj.getString("msg"));
                        if (dialog1.isShowing()) {
                            dialog1.dismiss();
                        }
                        newPassword();

                    } else {
                        new CommonUtils().toast(c, obj.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void newPassword() {
        dialog2 = new Dialog(c);
        dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog2.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.windowAnimations = R.style.Animations_SmileWindow;
        dialog2.setContentView(R.layout.new_password_dialogue);
        dialog2.setCancelable(false);
        new_password = (EditText) dialog2.findViewById(R.id.new_password);
        renew_password = (EditText) dialog2.findViewById(R.id.renew_password);
        ImageView close = (ImageView) dialog2.findViewById(R.id.dialogue_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog2.dismiss();
            }
        });

        Button ok = (Button) dialog2.findViewById(R.id.otp_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isOnline(c)) return;
                if (new_password.getText().toString().equals(renew_password.getText().toString())) {
                    newPasswordAPI();
                } else {
                    new CommonUtils().toast(c, "Password didn't match");
                }
            }
        });
        dialog2.show();
    }

    private void newPasswordAPI() {
        pd.show();
        JSONObject params = null;
        try {
            params = new JSONObject();

            params.put("identity", "3");
            params.put("password", new_password.getText().toString());
            params.put("userId", userId);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        new ApH("https://backend.example/api/v1/forgot_password", params).result(new OnApihit() {
            @Override
            public void result(String Responce) {
                pd.dismiss();
                Log.e("Response", Responce);
                try {
                    JSONObject obj = new JSONObject(Responce);
                    if (obj.getString("status").equals("true")) {
                        new CommonUtils().toast(c, obj.getString("msg"));
                        if (dialog2.isShowing()) {
                            dialog2.dismiss();
                        }

                    } else {
                        new CommonUtils().toast(c, obj.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


}
