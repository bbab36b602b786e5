/*
 * Runs a three-step password reset through successive dialogs, each posting to the forgot_password
 * endpoint with identity "1", "2" or "3". Step one sends the mobile number, stores user_data[0].id
 * in userId and opens the OTP dialog. Step two sends the OTP with userId and, on success, opens
 * the new-password dialog. Step three sends the new password with userId. While the OTP dialog is
 * open, a CountDownTimer checks the "otp" preference once a second and auto-submits any value it
 * finds. userId must be set by step one before the later steps can use it.
 */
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
    EditText mobileedit, otpedit, new_password, renew_password;
    Dialog mobileDialog, otpDialog, passwordDialog;
    CountDownTimer cd;
    /**
     * otpmobilenumber is reused by the resend button; userId comes from step one's response and is
     * sent in steps two and three.
     */
    String otpmobilenumber, userId;
    Loader pd;

    public ForgotPassword(Context c) {
        this.c = c;
        mobiledialogBox();
        // pd is assigned after the dialog is shown; this works because it is only used from click
        // handlers, which run after the constructor returns.
        pd = new Loader(c);

    }

    public void mobiledialogBox() {
        mobileDialog = new Dialog(c);
        mobileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = mobileDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.windowAnimations = R.style.Animations_SmileWindow;
        mobileDialog.setContentView(R.layout.mobile_otp_dialogue);
        mobileDialog.setCancelable(false);
        mobileedit = (EditText) mobileDialog.findViewById(R.id.otp_edit);
        Button ok = (Button) mobileDialog.findViewById(R.id.otp_ok);
        ImageView close = (ImageView) mobileDialog.findViewById(R.id.dialogue_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobileDialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The number is sent as typed, with no online check or validation at this step.
                otpmobilenumber = mobileedit.getText().toString();
                hitSendOtpAPI();
            }
        });
        mobileDialog.show();
    }


    private void hitSendOtpAPI() {
        pd.show();
        JSONObject params = null;
        try {
            params = new JSONObject();

            // identity selects the step on the shared endpoint: 1 sends the OTP, 2 verifies it, 3
            // sets the password.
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
                        if (mobileDialog.isShowing()) {
                            mobileDialog.dismiss();
                        }
                        // The user_data text is re-parsed and only its first element is read; an
                        // empty array throws into the catch after the mobile dialog has already
                        // been dismissed.
                        JSONArray arr = new JSONArray(obj.getString("user_data"));
                        JSONObject uobj = new JSONObject(arr.getString(0));
                        userId = uobj.getString("id");
                        // On a resend an open OTP dialog is dismissed first, so its dismiss
                        // listener cancels the running timer before a new dialog and timer replace
                        // it.
                        if (otpDialog != null && otpDialog.isShowing()) {
                            otpDialog.dismiss();
                        }
                        otpDialogBox();
                    } else {
                        new CommonUtils().toast(c, obj.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void otpDialogBox() {
        otpDialog = new Dialog(c);
        otpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = otpDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.windowAnimations = R.style.Animations_SmileWindow;
        otpDialog.setContentView(R.layout.otp_dialogue);
        otpDialog.setCancelable(false);
        otpedit = (EditText) otpDialog.findViewById(R.id.otp_edit);
        ImageView close = (ImageView) otpDialog.findViewById(R.id.dialogue_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otpDialog.dismiss();
            }
        });

        Button ok = (Button) otpDialog.findViewById(R.id.otp_ok);
        Button resend = (Button) otpDialog.findViewById(R.id.otp_resend);
            // 60000 ms with 1000 ms ticks gives about 60 checks; after that an OTP written to
            // preferences is no longer auto-filled.
            cd = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // An OTP stored in preferences is filled in and verified automatically
                String otp = c.getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE).getString("otp", "");
                // An empty string means no OTP has arrived; the stored value is reset to "" after
                // use, so the same OTP is not submitted again on the next tick.
                if (otp.length() > 0) {
                    otpedit.setText(otp);
                    hitVerifyOtpAPI();
                    c.getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE).edit().putString("otp", "").commit();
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
                // Resend repeats step one with the number entered earlier.
                if (CommonUtils.isOnline(c))
                    hitSendOtpAPI();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isOnline(c))
                    hitVerifyOtpAPI();
            }
        });
        // The timer is cancelled on every dismissal, whether by the close icon or after a
        // successful verify.
        otpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cd.cancel();
            }
        });
        otpDialog.show();
    }


    private void hitVerifyOtpAPI() {
        pd.show();
        JSONObject params = null;
        try {
            params = new JSONObject();

            params.put("identity", "2");
            params.put("otp", otpedit.getText().toString());
            // userId is the id saved from step one's response.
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
                        if (otpDialog.isShowing()) {
                            otpDialog.dismiss();
                        }
                        // Only a successful verify moves on to the new-password dialog.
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
        passwordDialog = new Dialog(c);
        passwordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = passwordDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.windowAnimations = R.style.Animations_SmileWindow;
        passwordDialog.setContentView(R.layout.new_password_dialogue);
        passwordDialog.setCancelable(false);
        new_password = (EditText) passwordDialog.findViewById(R.id.new_password);
        renew_password = (EditText) passwordDialog.findViewById(R.id.renew_password);
        ImageView close = (ImageView) passwordDialog.findViewById(R.id.dialogue_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordDialog.dismiss();
            }
        });

        Button ok = (Button) passwordDialog.findViewById(R.id.otp_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isOnline(c)) return;
                // Only equality is checked; unlike ChangePassword, no old password is asked for.
                if (new_password.getText().toString().equals(renew_password.getText().toString())) {
                    newPasswordAPI();
                } else {
                    new CommonUtils().toast(c, "Password didn't match");
                }
            }
        });
        passwordDialog.show();
    }

    private void newPasswordAPI() {
        pd.show();
        JSONObject params = null;
        try {
            params = new JSONObject();

            // Step three sends the password from the first field together with the userId from
            // step one.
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
                        // On failure the dialog stays open so the user can retry; the server's msg
                        // is shown in both cases.
                        if (passwordDialog.isShowing()) {
                            passwordDialog.dismiss();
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
