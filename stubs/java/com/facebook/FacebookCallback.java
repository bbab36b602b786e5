package com.facebook;

/** Stand-in for the Facebook SDK (a sign-in service that cannot run here): the login's outcome. */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
