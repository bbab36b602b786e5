package com.google.android.gms.auth.api.signin;

/** Stand-in for Google Play services' sign-in (a sign-in service that cannot run here): the sign-in's outcome. */
public class GoogleSignInResult {
    private final GoogleSignInAccount account;

    GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
