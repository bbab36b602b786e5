package com.facebook;

import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK (a sign-in service that cannot run here): the token the Facebook
 * app returned, with the account that came back beside it (what the Graph "me" call answers).
 */
public class AccessToken {
    private final String token;
    final Bundle account;

    public AccessToken(String token, Bundle account) {
        this.token = token;
        this.account = account;
    }

    public String getToken() {
        return token;
    }
}
