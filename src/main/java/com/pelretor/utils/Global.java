package com.pelretor.utils;

/**
 * Names of the login preference file and of the keys the screens keep in it.
 */
public class Global {
    public static final String PREF_LOGIN = "login_preferences";
    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "user_name";
    public static final String USER_MOBILE = "user_mobile";
    public static final String USER_IMAGE = "user_image";
    public static final String USER_SHAREDATA = "user_share_url";
    public static final String USER_SOUND = "user_sound";
    public static final String USER_RADIUS = "user_radius";
    public static final String USER_VIBRATION = "user_vibration";
}
