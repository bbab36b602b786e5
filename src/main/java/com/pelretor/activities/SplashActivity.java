/*
 * Routes the user at startup. With no stored user id it opens login. Otherwise it shows the splash
 * screen and, when online, asks the server whether the user is still active, then opens Home or
 * login. All of this runs in onResume, so it repeats each time the activity comes back to the
 * front.
 */
package com.pelretor.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.pelretor.R;
import com.pelretor.loginSignup.LoginActivity;
import com.pelretor.utils.ApH;
import com.pelretor.utils.CommonUtils;
import com.pelretor.utils.Global;
import com.pelretor.utils.OnApihit;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();


        preferences = getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE);

        // A stored id of 0, the default, means no user is logged in.
        if (preferences.getInt(Global.USER_ID, 0) == 0) {
            Intent in = new Intent(getApplicationContext(), LoginActivity.class);
            in.putExtra("anim", true);
            startActivity(in);
            finish();
        }
        setContentView(R.layout.splash);
        // The server check runs only for a non-zero id on a connected device; when offline the
        // splash screen stays with no navigation.
        if ((preferences.getInt(Global.USER_ID, 0)) != 0) {
            if (CommonUtils.isOnline(this)) {
                userCheck();
            }
        }
    }

    private void userCheck() {


        // The user id is sent as a string inside the JSON body.
        JSONObject params = null;
        try {
            params = new JSONObject();
            params .put("userId", "" + preferences.getInt(Global.USER_ID, 0));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        new ApH("https://api.example/api/v1/check_user_active_status", params).result(new OnApihit() {
            @Override
            public void result(String Responce) {

                try {
                    JSONObject obj = new JSONObject(Responce);
                    // Home opens only when status is "true" and active is "1"; any other parsed
                    // reply goes to login. A reply that fails to parse leaves the splash screen
                    // showing.
                    if (obj.getString("status").equals("true") && obj.getString("active").equals("1")) {
                        Intent in = new Intent(getApplicationContext(), Home.class);
                        startActivity(in);
                        overridePendingTransition(R.anim.act_enter, R.anim.act_exit);
                        finish();
                    } else {
                        Intent in = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(in);
                        overridePendingTransition(R.anim.act_enter, R.anim.act_exit);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
    }
}
