package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Google Play services' sign-in (a sign-in service that cannot run here): the sign-in
 * intent asks the device's account picker (action SIGN_IN_ACTION) for an account; its activity
 * result carries the account as extras "id", "email" (when asked for), "displayName", "photoUrl".
 */
public class GoogleSignInApi {
    public static final String SIGN_IN_ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = client.getOptions(GoogleSignInOptions.class);
        return new Intent(SIGN_IN_ACTION).putExtra("requestEmail", options != null && options.email);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) return new GoogleSignInResult(null);
        String photo = data.getStringExtra("photoUrl");
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("email"),
                data.getStringExtra("displayName"), photo == null ? null : Uri.parse(photo)));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status(client.isConnected()));
    }
}
