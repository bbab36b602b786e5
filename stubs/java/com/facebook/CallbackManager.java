package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

/**
 * Stand-in for the Facebook SDK (a sign-in service that cannot run here): turns the Facebook app's
 * activity result into the registered callback's onSuccess, onCancel or onError. The result's
 * extras carry "access_token" and the account: "id", "name", "email", "gender", "picture".
 */
public class CallbackManager {
    public static final int LOGIN_REQUEST_CODE = 64206;
    private FacebookCallback<LoginResult> callback;

    public void register(FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || callback == null) return false;
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("access_token") != null) {
            callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra("access_token"), data.getExtras())));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(new FacebookException("Facebook login failed"));
        }
        return true;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
