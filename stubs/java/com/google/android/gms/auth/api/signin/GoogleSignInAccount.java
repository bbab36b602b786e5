package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/** Stand-in for Google Play services' sign-in (a sign-in service that cannot run here): the account picked. */
public class GoogleSignInAccount {
    private final String id, email, displayName;
    private final Uri photoUrl;

    GoogleSignInAccount(String id, String email, String displayName, Uri photoUrl) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
