package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for the Facebook SDK (a sign-in service that cannot run here): login asks the Facebook
 * app (action LOGIN_ACTION) for the account; its activity result reaches CallbackManager.
 */
public class LoginManager {
    public static final String LOGIN_ACTION = "com.facebook.login.LOGIN";
    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(LOGIN_ACTION).putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, CallbackManager.LOGIN_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register(callback);
    }

    public void logOut() {
        // The stand-in keeps no Facebook session on the device, so there is nothing to forget.
    }
}
