/*
 * Shows a change-password dialog that cannot be cancelled; the dialog opens straight from the
 * constructor. The OK button sends the request only when the device is online and the two
 * new-password fields match. newPasswordAPI then posts the old password, the new password and the
 * stored user id through ApH. The server's msg is toasted in both outcomes, and the dialog closes
 * only when status is "true". The Loader ld stays on screen while the request is in flight.
 */
package com.pelretor.loginSignup;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword {
    Context c;
    Dialog passwordDialog;
    EditText new_password, renew_password,old_password;
    Loader ld;
    SharedPreferences sp;
    public ChangePassword(Context c) {
        this.c = c;
        // The preferences and the loader are set up before newPassword because the dialog's
        // handlers rely on both.
        sp=c.getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE);
        ld=new Loader(c);

        newPassword();

    }

    public void newPassword() {
        passwordDialog = new Dialog(c);
        passwordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = passwordDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams wlp = window.getAttributes();

        // The enter and exit animation style is set through the dialog window's attributes.
        wlp.windowAnimations = R.style.Animations_SmileWindow;
        passwordDialog.setContentView(R.layout.new_password_dialogue);
        // Back and outside taps do not close the dialog; it closes only through the close icon or
        // a successful response.
        passwordDialog.setCancelable(false);
        new_password = (EditText) passwordDialog.findViewById(R.id.new_password);
        renew_password = (EditText) passwordDialog.findViewById(R.id.renew_password);
        old_password = (EditText) passwordDialog.findViewById(R.id.old_password);
        // The old-password field is made visible here; ForgotPassword.newPassword uses the same
        // layout without changing this field.
        old_password.setVisibility(View.VISIBLE);

        ImageView close=(ImageView)passwordDialog.findViewById(R.id.dialogue_close);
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
                // When offline, the click does nothing and shows no message.
                if (!CommonUtils.isOnline(c)) return;

                // Only equality is checked, so two empty fields also pass and send the request.
                if(new_password.getText().toString().equals(renew_password.getText().toString())){

                    newPasswordAPI();

                }else{
                    new CommonUtils().toast(c,"Password didn't match");
                }
            }
        });
        passwordDialog.show();
    }

    private void newPasswordAPI() {
        ld.show();
        JSONObject params = null;
        try {
            params = new JSONObject();

            params.put("oldPassword", old_password.getText().toString());
            params.put("newPassword", new_password.getText().toString());
            // The user id is sent as an int from the login preferences, defaulting to 0.
            params.put("userId",sp.getInt(Global.USER_ID,0));

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        new ApH("https://backend.example/api/v1/change_password", params).result(new OnApihit() {
            @Override
            public void result(String Responce) {
                ld.dismiss();
                Log.e("Response", Responce);
                try {
                    JSONObject obj = new JSONObject(Responce);
                    // On failure the dialog stays open for another try; the server's msg is shown
                    // either way.
                    if (obj.getString("status").equals("true")) {
                        new CommonUtils().toast(c, obj.getString("msg"));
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
