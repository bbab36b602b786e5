package com.facebook;

/** Stand-in for the Facebook SDK (a sign-in service that cannot run here): a failed login. */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
