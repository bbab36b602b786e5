/*
 * Saves the signed-in user's session and profile fields as strings in two private
 * SharedPreferences files and reads them back. The constructor opens both files and keeps one
 * Editor for each. Every create method puts one key through the matching editor and commits at
 * once, and every get method reads that key from the same file. Device id, latitude, longitude and
 * the Facebook token go to the device-id file, while the login flags and all other values go to
 * the login file. Getters return null for a key never written, except the device id, which
 * defaults to an empty string, and the two login checks, which default to false.
 */
package com.pelretor.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds no session values itself: every getter reads straight from the preference files, so
 * separate instances built on the same app Context see what any other instance committed.
 */
public class SessionManager {



    // Shared pref object
    SharedPreferences pref,pref1;

    // Editor for Shared preferences
    SharedPreferences.Editor editor,deviceIdEditor;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = 0;

    // Shared pref file name
    private static final String PREF_NAME = "LoginPreference";
    /**
     * Second file, read through pref1 and written through deviceIdEditor; it holds only the device
     * id, latitude, longitude and Facebook token keys.
     */
    private static final String DEVICE_ID_PREF_NAME = "DeviceIdPreference";

    // All Shared Preferences Keys
    private static final String IS_LOGIN = "IsLoggedIn";
    /**
     * Flag separate from IS_LOGIN: setting one never changes the other, so either, both or neither
     * can read as true.
     */
    private static final String IS_EMAIL_LOGIN = "IsEmailLoggedIn";

    /**
     * These strings are the key names in the files; renaming one makes values saved under the old
     * name unreachable from the getters.
     */
    private static final String KEY_LOGINEMAIL= "loginemail";
    /**
     * Email kept for the email-login flag, separate from KEY_LOGINEMAIL, so the two login paths do
     * not overwrite each other's email.
     */
    private static final String KEY_EMAIL_LOGINEMAIL= "emailloginemail";
    private static final String KEY_LOGIN_TYPE = "logintype";
    private static final String KEY_COVER_ENCODED_IMAGE = "coverencodedimage";
    private static final String KEY_USER_ENCODED_IMAGE = "userencodedimage";
    private static final String KEY_TWITTER_CHECK = "twittercheck";
    private static final String KEY_ISTA_CHECK = "instacheck";
    private static final String KEY_FB_CHECK = "fbcheck";
    private static final String KEY_USER_ID = "userid";
    private static final String USER_USER_FOLLOWINGS = "userfollowings";
    private static final String USER_FEEDS = "userfeeds";
    private static final String KEY_USER__FOLLOWERS = "userfollowers";
    private static final String KEY_USER__BIO = "userbio";
    private static final String KEY_USER__LOCATION = "userlocation";
    private static final String KEY_USER__FB_ID = "userfbid";
    private static final String KEY_USER__FB_ACCESS_TOKEN = "userfbtoken";
    private static final String KEY_COVER_IMAGE = "coverimage";
    private static final String KEY_USER_IMAGE = "userimage";
    private static final String KEY_USER_FULL_NAME = "name";
    private static final String KEY_USER__PHONE = "userphone";
    private static final String KEY_USER__NAME = "username";
    private static final String KEY_ACCESS_TOKEN = "accesstoken";
    private static final String KEY_EMAIL = "email";

    /**
     * Coordinates are stored as strings in the device-id file; callers must parse them, and null
     * means none was saved.
     */
    private static final String KEY_USER_LONGITUDE = "userlongitude";
    private static final String KEY_USER_LATITUDE = "userlatitude";

    /**
     * Device id key in the device-id file; its getter returns an empty string rather than null
     * when unset.
     */
    private static final String USER_DEVICE_ID = "deviceid";

    /**
     * Lint flags edit() without a matching commit(); here the editors are opened once and kept,
     * and each setter commits its own change.
     */
    @SuppressLint("CommitPrefEdits")
    public SessionManager(Context context) {
        this._context = context;
        // Mode 0 is the value of Context.MODE_PRIVATE, so the file belongs to this app alone.
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One Editor is reused for every write to the login file; since each setter commits right
        // away, no edit is left waiting in it between calls.
        editor = pref.edit();

        pref1 = _context.getSharedPreferences(DEVICE_ID_PREF_NAME, PRIVATE_MODE);
        // Writes to the device-id file must go through this editor, not editor, or they land in
        // the login file where the pref1 getters never look.
        deviceIdEditor = pref1.edit();

    }

    /**
     * Create login session
     */

    public void createLoginSession(String login_email){

        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);

        // Storing email in pref

        editor.putString(KEY_LOGINEMAIL, login_email);

        // commit changes
        editor.commit();
    }

    /**
     * Sets the email-login flag and its email in one synchronous commit, leaving IS_LOGIN and
     * KEY_LOGINEMAIL untouched.
     */
    public void createEmailLoginSession(String email_login_email){

        // Storing login value as TRUE
        editor.putBoolean(IS_EMAIL_LOGIN, true);

        // Storing email in pref

        editor.putString(KEY_EMAIL_LOGINEMAIL, email_login_email);

        // commit changes
        editor.commit();
    }

    /**
     * Writes the latitude to the device-id file; commit() blocks until the write ends, and its
     * boolean result is ignored.
     */
    public void createUserLat(String userlat) {

        deviceIdEditor.putString(KEY_USER_LATITUDE, userlat);

        // commit changes
        deviceIdEditor.commit();

    }
    /**
     * Reads pref1, the file createUserLat wrote to; reading pref here would find no latitude and
     * return null.
     */
    public String getUserLat(){
        return pref1.getString(KEY_USER_LATITUDE, null);
    }

    /**
     * The flag is kept as text, so callers compare strings rather than booleans; getFbCheck
     * returns null until this has run.
     */
    public void createFbCheck(String fbcheck) {

        editor.putString(KEY_FB_CHECK, fbcheck);
        // commit changes
        editor.commit();

    }
    public String getFbCheck(){
        return pref.getString(KEY_FB_CHECK, null);
    }

    public void createInstaCheck(String instacheck) {

        editor.putString(KEY_ISTA_CHECK, instacheck);

        // commit changes
        editor.commit();

    }
    public String getInstaCheck(){
        return pref.getString(KEY_ISTA_CHECK, null);
    }

    public void createTwitterCheck(String twittercheck) {

        editor.putString(KEY_TWITTER_CHECK, twittercheck);

        // commit changes
        editor.commit();

    }
    public String getTwitterCheck(){
        return pref.getString(KEY_TWITTER_CHECK, null);
    }

    public void createUserLong(String userlong) {

        deviceIdEditor.putString(KEY_USER_LONGITUDE, userlong);

        // commit changes
        deviceIdEditor.commit();

    }
    public String getUserLong(){
        return pref1.getString(KEY_USER_LONGITUDE, null);
    }


    /**
     * Stored as a string; any numeric id must be converted by the caller.
     */
    public void createUserId(String userid) {

        editor.putString(KEY_USER_ID, userid);

        // commit changes
        editor.commit();

    }
    public String getUserId(){
        return pref.getString(KEY_USER_ID, null);
    }

    /**
     * Follower values are kept as strings, so counts need parsing before arithmetic.
     */
    public void createUserFollowers(String userFollowers) {

        editor.putString(KEY_USER__FOLLOWERS, userFollowers);

        // commit changes
        editor.commit();

    }
    public String getUserFollowers(){
        return pref.getString(KEY_USER__FOLLOWERS, null);
    }

    public void createUserFollowings(String userFollowings) {

        editor.putString(USER_USER_FOLLOWINGS, userFollowings);

        // commit changes
        editor.commit();

    }
    public String getUserFollowings(){
        return pref.getString(USER_USER_FOLLOWINGS, null);
    }


    public void createUserFeeds(String userfeeds) {

        editor.putString(USER_FEEDS, userfeeds);

        // commit changes
        editor.commit();

    }
    public String getUserFeeds(){
        return pref.getString(USER_FEEDS, null);
    }

    public void createUserLoginType(String loginType) {

        editor.putString(KEY_LOGIN_TYPE, loginType);

        // commit changes
        editor.commit();

    }
    public String getUserLoginType(){
        return pref.getString(KEY_LOGIN_TYPE, null);
    }

    /**
     * Stores the string as given in the login file, under a key separate from the one
     * createCoverImage uses.
     */
    public void createCoverEncodedImage(String cover_encoded) {

        editor.putString(KEY_COVER_ENCODED_IMAGE, cover_encoded);

        // commit changes
        editor.commit();

    }
    public String getCoverEncodedImage(){
        return pref.getString(KEY_COVER_ENCODED_IMAGE, null);
    }


    public void createUserEncodedImage(String userEncodedImage) {

        editor.putString(KEY_USER_ENCODED_IMAGE, userEncodedImage);

        // commit changes
        editor.commit();

    }
    public String getUserEncodedImage(){
        return pref.getString(KEY_USER_ENCODED_IMAGE, null);
    }

    public void createUserFbId(String userFbId) {

        editor.putString(KEY_USER__FB_ID, userFbId);

        // commit changes
        editor.commit();

    }
    public String getUserFbId(){
        return pref.getString(KEY_USER__FB_ID, null);
    }

    /**
     * Unlike the other account values, this token goes to the device-id file, so getUserFbToken
     * must read pref1.
     */
    public void createUserFbToken(String user_fb_token) {

        deviceIdEditor.putString(KEY_USER__FB_ACCESS_TOKEN, user_fb_token);

        // commit changes
        deviceIdEditor.commit();

    }
    public String getUserFbToken(){
        return pref1.getString(KEY_USER__FB_ACCESS_TOKEN, null);
    }

    public void createUserLocation(String userLocation) {

        editor.putString(KEY_USER__LOCATION, userLocation);

        // commit changes
        editor.commit();

    }
    public String getUserLocation(){
        return pref.getString(KEY_USER__LOCATION, null);
    }

    public void createUserBio(String userBio) {

        editor.putString(KEY_USER__BIO, userBio);

        // commit changes
        editor.commit();

    }
    public String getUserBio(){
        return pref.getString(KEY_USER__BIO, null);
    }

    public void createUserPhone(String userPhone) {

        editor.putString(KEY_USER__PHONE, userPhone);

        // commit changes
        editor.commit();

    }
    public String getUserPhone(){
        return pref.getString(KEY_USER__PHONE, null);
    }



    public void createUserName(String userName) {

        editor.putString(KEY_USER__NAME, userName);

        // commit changes
        editor.commit();

    }
    public String getUserName(){
        return pref.getString(KEY_USER__NAME, null);
    }

    public void createUserDeviceId(String device_id) {

        deviceIdEditor.putString(USER_DEVICE_ID, device_id);

        // commit changes
        deviceIdEditor.commit();

    }
    /**
     * Returns an empty string when no device id was saved, so callers should test for emptiness
     * rather than null.
     */
    public String getUserDeviceId(){
        return pref1.getString(USER_DEVICE_ID, "");
    }


    public void createUserFullName(String user_full_name) {

        editor.putString(KEY_USER_FULL_NAME, user_full_name);

        // commit changes
        editor.commit();

    }
    public String getUserFullName(){
        return pref.getString(KEY_USER_FULL_NAME, null);
    }

    public void createCoverImage(String user_cover_image) {

        editor.putString(KEY_COVER_IMAGE, user_cover_image);

        // commit changes
        editor.commit();

    }

    public String getCoverImage(){
        return pref.getString(KEY_COVER_IMAGE, null);
    }

    public void createUserImage(String user_image) {

        editor.putString(KEY_USER_IMAGE, user_image);

        // commit changes
        editor.commit();

    }
    public String getUserImage(){
        return pref.getString(KEY_USER_IMAGE, null);
    }


    /**
     * Saved in the login file, unlike the Facebook token, which is kept in the device-id file.
     */
    public void createAccessToken(String access_token){
        editor.putString(KEY_ACCESS_TOKEN, access_token);

        // commit changes
        editor.commit();
    }

    public String getAccessToken(){
        return pref.getString(KEY_ACCESS_TOKEN, null);
    }


    public void createUserEmailId(String email_id) {

        editor.putString(KEY_EMAIL, email_id);

        // commit changes
        editor.commit();

    }
    public String getUserEmailId(){
        return pref.getString(KEY_EMAIL, null);
    }


    /**
     * Get login state
     */
    public boolean isLoggedIn() {
        // False until createLoginSession has committed the flag.
        return pref.getBoolean(IS_LOGIN, false);
    }

    /**
     * Reads only the flag written by createEmailLoginSession; it does not depend on isLoggedIn.
     */
    public boolean isEmail_LoggedIn() {
        return pref.getBoolean(IS_EMAIL_LOGIN, false);
    }
}
