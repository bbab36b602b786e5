/*
 * Runs the login screen: a tabbed pager holding Login and Signup fragments, plus Facebook and
 * Google sign-in buttons and a terms checkbox. A social button click needs the device to be
 * online, then (on Android M and newer) five runtime permissions, then CommonUtils.termsCheck,
 * before the provider's sign-in starts. The provider's result comes back through onActivityResult.
 * Profile fields are cached in the PREF_LOGIN preferences, and a signup request carrying the
 * provider id and the stored device token is sent. A "true" status with active "1" opens Home and
 * finishes; any other active value opens MobileOtpDialogue. Permission results for codes 200, 211
 * and 212 go to the fragments, while 100 and 101 resume Facebook and Google sign-in.
 */
package com.pelretor.loginSignup;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.pelretor.R;
import com.pelretor.activities.Home;
import com.pelretor.adapters.ViewPagerAdapter;
import com.pelretor.utils.ApH;
import com.pelretor.utils.CommonUtils;
import com.pelretor.utils.GetDeviceId;
import com.pelretor.utils.Global;
import com.pelretor.utils.Loader;
import com.pelretor.utils.OnApihit;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

    /**
     * Request code for the Google sign-in intent; onActivityResult treats every other request code
     * as Facebook login and hands it to mCallbackManager.
     */
    private static final int RC_SIGN_IN = 9001;
    RelativeLayout below_layout;
    Button fbbutton, googlebutton;
    ArrayList<String> fbPermissions;
    LoginManager loginManager;
    CallbackManager mCallbackManager;
    ViewPager viewPager;
    TabLayout tabLayout;
    SharedPreferences sp;
    GoogleApiClient mGoogleApiClient;
    GoogleSignInOptions gso;
    CheckBox terms;
    /**
     * token holds the Facebook access token string; userid holds the server's user id as text and
     * is set in the signup response callbacks.
     */
    String token, userid;
    Loader progressDialog;
    ImageView logo;
    Dialog termsdialogue;

    /**
     * Results of the latest checkSelfPermission calls, refreshed on every checkPermission call;
     * each holds PERMISSION_GRANTED or PERMISSION_DENIED.
     */
    int coarseLocationStatus;
    int fineLocationStatus;
    int storageWriteStatus;
    int storageReadStatus;
    int smsReadStatus;

    TextView termsclick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Opened before init runs because the terms checkbox listener wired in init writes through
        // sp.
        sp = getSharedPreferences(Global.PREF_LOGIN,
                Context.MODE_PRIVATE);
        setContentView(R.layout.activity_login);
        init();
    }

    /**
     * Must run after setContentView, because every findViewById here resolves against the
     * activity_login layout. It also creates the Facebook login objects and the Google client that
     * the click handlers use later.
     */
    public void init() {
        progressDialog = new Loader(LoginActivity.this);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        below_layout = (RelativeLayout) findViewById(R.id.below_layout);
        terms = (CheckBox) findViewById(R.id.terms_check);
        termsclick = (TextView) findViewById(R.id.terms_click);


        fbbutton = (Button) findViewById(R.id.fb_button);
        googlebutton = (Button) findViewById(R.id.google_button);
        logo=(ImageView)findViewById(R.id.hitok);
        // The box is checked before its listener is attached, so this initial state is not written
        // to the "terms" preference; only later user toggles are.
        terms.setChecked(true);
        // The entrance animation runs only when the launching intent carries anim=true; a missing
        // extra defaults to false.
        if(getIntent().getBooleanExtra("anim",false))
        {
            // Raised above its siblings so the logo is drawn on top while it animates.
            logo.bringToFront();
            Animation an= AnimationUtils.loadAnimation(LoginActivity.this,R.anim.aa);
            logo.startAnimation(an);

            an=AnimationUtils.loadAnimation(LoginActivity.this,R.anim.imganim);
            below_layout.startAnimation(an);

        }


        terms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // commit writes synchronously on the UI thread, so the stored flag is current by
                // the time any later click reads preferences.
                sp.edit().putBoolean("terms", isChecked).commit();
            }
        });
        tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
        tabLayout.setSelectedTabIndicatorHeight(4);
        tabLayout.setTabTextColors(Color.LTGRAY, Color.WHITE);
        // The adapter must be set before setupWithViewPager so the tabs are built from the
        // adapter's page titles.
        setupViewPager(viewPager);



        tabLayout.setupWithViewPager(viewPager);
        fbbutton.setOnClickListener(this);
        googlebutton.setOnClickListener(this);


        termsclick.setOnClickListener(this);


        // The SDK, login manager and callback manager are set up here, before any click can reach
        // doFBLoginForProfile or onActivityResult, which both use them.
        FacebookSdk.sdkInitialize(getApplicationContext());
        loginManager = LoginManager.getInstance();
        mCallbackManager = CallbackManager.Factory.create();
        // Device registration is attempted only when online and when nothing is stored under key
        // aaajdhasjdh in the "sign" preferences. Both signup requests read the same key, so they
        // send whatever value is stored there at the time of the request.
        if (CommonUtils.isOnline(LoginActivity.this)) {

            SharedPreferences preferences = getSharedPreferences("sign", MODE_PRIVATE);
            String deviceToken = preferences.getString("aaajdhasjdh", "");
            if (deviceToken.equals("")) {
                new GetDeviceId(LoginActivity.this).register();
            }

        }

        // Asking for email makes acct.getEmail available in handleSignInResult.
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // enableAutoManage ties the client's connection to this activity's lifecycle. Connection
        // failures are delivered to onConnectionFailed, which takes no action.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }


    /**
     * Each call builds and shows a new dialog holding a WebView with the terms page, and it
     * replaces the termsdialogue field. The close icon dismisses the dialog created by the same
     * call.
     */
    public void termsDialogBox() {

        termsdialogue = new Dialog(this);
        termsdialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = termsdialogue.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getAttributes().windowAnimations = R.style.Animations_SmileWindow;
        termsdialogue.setContentView(R.layout.terms_dialogue);

        WebView ww = (WebView) termsdialogue.findViewById(R.id.webciew);
        ww.loadUrl("https://app.example/main/terms_conditions");
        ww.getSettings().setJavaScriptEnabled(true);


        // Not cancelable, so back presses and outside taps leave it open; only the close icon
        // dismisses it.
        termsdialogue.setCancelable(false);
        ImageView close = (ImageView) termsdialogue.findViewById(R.id.dialogue_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                termsdialogue.dismiss();
            }
        });


        termsdialogue.show();
    }


    /**
     * Page order sets tab order: index 0 is Login and index 1 is Signup.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new Login(), "Login");
        adapter.addFragment(new Signup(), "Signup");
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {

        // Both social buttons go through the same gates. Only the permission request code (100 for
        // Facebook, 101 for Google) and the final action differ, so onRequestPermissionsResult can
        // resume the right flow. When offline, the click does nothing.
        switch (v.getId()) {
            case R.id.fb_button:
                if (CommonUtils.isOnline(LoginActivity.this)) {
                    // Below M, permissions are granted at install time, so the runtime check is
                    // skipped.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        if (checkPermission()) {

                            if (CommonUtils.termsCheck(LoginActivity.this)) {
                                doFBLoginForProfile();
                            }


                        } else {
                            // Code 100 marks the Facebook flow; when all five permissions come
                            // back granted, case 100 re-runs termsCheck and doFBLoginForProfile.
                            requestPermission(100);
                        }
                    } else {
                        if (CommonUtils.termsCheck(LoginActivity.this)) {
                            doFBLoginForProfile();
                        }
                    }


                }

                break;
            case R.id.google_button:

                if (CommonUtils.isOnline(LoginActivity.this)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        if (checkPermission()) {

                            if (CommonUtils.termsCheck(LoginActivity.this)) {
                                signIn();
                            }


                        } else {
                            // Code 101 marks the Google flow, which resumes in case 101 with
                            // signIn.
                            requestPermission(101);
                        }
                    } else {
                        if (CommonUtils.termsCheck(LoginActivity.this)) {
                            signIn();
                        }
                    }


                }

                break;
            case R.id.terms_click:
                termsDialogBox();

                break;
            default:
                break;
        }
    }

    /**
     * The account picker's result returns to onActivityResult under RC_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    protected void onDestroy() {
        if (mGoogleApiClient != null) {
            // Stopping auto-management first releases the lifecycle binding set up by
            // enableAutoManage, then the connection is closed.
            mGoogleApiClient.stopAutoManage(this);
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code is assumed to come from Facebook login; mCallbackManager routes
        // it to the callback registered in doFBLoginForProfile.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * On success it caches the email (under the USER_MOBILE key), the display name, the Google id
     * (under "userfbid") and a photo URL. It then calls the server only when online. A failed
     * result is only logged.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {

            GoogleSignInAccount acct = result.getSignInAccount();
            // picurl stays empty when the account has no photo, so the server receives "" as pic
            // while the local preference gets the fixed default image URL.
            String picurl = "";

            SharedPreferences share = getSharedPreferences(Global.PREF_LOGIN, MODE_PRIVATE);
            SharedPreferences.Editor editor = share.edit();
            editor.putString(Global.USER_MOBILE, acct.getEmail());
            editor.putString(Global.USER_NAME, acct.getDisplayName());
            editor.putString("userfbid", acct.getId());

            if (acct.getPhotoUrl() != null) {
                editor.putString(Global.USER_IMAGE, acct.getPhotoUrl().toString());
                picurl = acct.getPhotoUrl().toString();
            } else {
                editor.putString(Global.USER_IMAGE, "http://203.0.113.10//ChatRoom/app/webroot/img/orignal/Default.png");
            }

            // Committed before the server call, so these cached values stay even if the request
            // fails; a successful response overwrites them.
            editor.commit();


            if (CommonUtils.isOnline(LoginActivity.this)) {
                GoogleSignInAPI(acct.getId(), acct.getDisplayName(), picurl);
            }

        } else {
            Log.d("Google Account result", "error");
        }
    }

    /**
     * Shows the loader, then sends googleId, pic, name, device_type and the stored device token to
     * the Google signup endpoint. The callback dismisses the loader before parsing, so it hides
     * for success and error responses alike.
     */
    private void GoogleSignInAPI(String gid, String name, String url) {
        progressDialog.show();
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("googleId", gid);
            params.put("pic", url);
            params.put("name", name);
            params.put("device_type", "android");
            SharedPreferences preferences = getSharedPreferences("sign", MODE_PRIVATE);
            String deviceToken = preferences.getString("aaajdhasjdh", "");
            params.put("deviceToken", deviceToken);


        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        new ApH("https://app.example/api/v1/signup_google", params).result(new OnApihit() {
            @Override
            public void result(String Responce) {
                progressDialog.dismiss();
                Log.e("Response", Responce);
                try {
                    JSONObject obj = new JSONObject(Responce);
                    // getString turns a JSON boolean true into "true" as well, so both a string
                    // and a boolean status pass this check.
                    if (obj.getString("status").equals("true")) {

                        // user_data is read as text and parsed as an array, and only the first
                        // element is used. For example, user_data [{"id":5,...}] gives userid "5".
                        JSONArray ob = new JSONArray(obj.getString("user_data"));
                        JSONObject ob1 = new JSONObject(ob.getString(0));


                        SharedPreferences.Editor ed = getSharedPreferences(Global.PREF_LOGIN, MODE_PRIVATE).edit();

                        userid = "" + ob1.getInt("id");
                        ed.putString(Global.USER_NAME, ob1.getString("name"));
                        ed.putString("useremail", ob1.getString("email"));
                        ed.putString(Global.USER_MOBILE, ob1.getString("mobile"));
                        ed.putString(Global.USER_IMAGE, ob1.getString("profile_pic"));
                        ed.putString("userfbid", ob1.getString("facebookId"));


                        // When active is "1", USER_ID is stored, Home is opened and this activity
                        // finishes, so back does not return here. Any other value keeps the user
                        // here and opens the OTP dialog with userid. USER_ID is written only on
                        // the active path.
                        if (ob1.getString("active").equals("1")) {
                            ed.putInt(Global.USER_ID, Integer.parseInt(userid));
                            Intent in = new Intent(LoginActivity.this,
                                    Home.class);
                            startActivity(in);
                            overridePendingTransition(R.anim.act_enter, R.anim.act_exit);
                            finish();
                        } else {
                            new MobileOtpDialogue(LoginActivity.this, userid);
                        }


                        // Every put above, including USER_ID, takes effect only here after the
                        // branch; if any earlier getString threw, nothing is committed.
                        ed.commit();

                    } else {
                        // A status other than "true" shows the server's "msg" as a toast; a
                        // missing msg throws and is caught below.
                        new CommonUtils().toast(LoginActivity.this, obj.getString("msg"));
                    }
                } catch (Exception e1) {


                    // Malformed JSON or a missing key is printed and swallowed; the loader was
                    // already dismissed, so the screen stays usable.
                    e1.printStackTrace();
                }


            }
        });

    }


    /**
     * The list is rebuilt on every call, so repeated clicks do not add duplicate permissions.
     */
    private void getReadPermissions() {

        fbPermissions = new ArrayList<String>();
        fbPermissions.add("public_profile");
        fbPermissions.add("email");
        fbPermissions.add("user_friends");
    }

    /**
     * Login is started before the callback is registered. This still works because the result only
     * arrives later, through onActivityResult and mCallbackManager. The callback is registered
     * again on every call.
     */
    protected void doFBLoginForProfile() {
        getReadPermissions();
        loginManager.logInWithReadPermissions(this, fbPermissions);
        loginManager.registerCallback(mCallbackManager,

                new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        AccessToken accessToken = loginResult.getAccessToken();


                        // Both branches build the same "me" request and pass the token field to
                        // fetchingdata once the request completes.
                        if (null == accessToken) {

                            token = accessToken.getToken();
                            GraphRequest request = GraphRequest.newMeRequest(
                                    accessToken, new GraphRequest.GraphJSONObjectCallback() {

                                        @Override
                                        public void onCompleted(JSONObject object,
                                                                GraphResponse response) {
                                            // The Graph callback delivers a null object when the
                                            // request fails, and then only an "Error" toast is
                                            // shown.
                                            if (object != null) {

                                                fetchingdata(object, token);

                                            } else {

                                                new CommonUtils()
                                                        .toast(LoginActivity.this, "Error");
                                            }

                                        }
                                    });
                            Bundle parameters = new Bundle();
                            // These fields decide which keys fetchingdata reads; picture comes
                            // back as a nested object holding data and then url.
                            parameters.putString("fields",
                                    "name,id,email,picture.type(large),gender");
                            request.setParameters(parameters);
                            // Runs asynchronously: onCompleted fires later, and nothing after this
                            // call waits for it.
                            request.executeAsync();
                        } else {
                            GraphRequest request = GraphRequest.newMeRequest(
                                    accessToken, new GraphRequest.GraphJSONObjectCallback() {

                                        @Override
                                        public void onCompleted(JSONObject object,
                                                                GraphResponse response) {
                                            if (object != null) {

                                                fetchingdata(object, token);
                                            } else {

                                                new CommonUtils()
                                                        .toast(LoginActivity.this, "Error");
                                            }

                                        }
                                    });
                            Bundle parameters = new Bundle();
                            parameters.putString("fields",
                                    "name,id,email,picture.type(large),gender");
                            request.setParameters(parameters);
                            request.executeAsync();

                        }

                    }

                    @Override
                    public void onError(FacebookException exception) {

                    }

                    @Override
                    public void onCancel() {

                    }

                });
    }

    /**
     * Caches the Facebook profile in PREF_LOGIN, pulls the picture URL out of the nested JSON,
     * then calls FBSignInAPI. If email or gender is absent (for example, not granted), getString
     * throws JSONException, nothing is committed and no server call is made.
     */
    private void fetchingdata(JSONObject object, String token) {

        try {
            SharedPreferences share = getSharedPreferences(Global.PREF_LOGIN, MODE_PRIVATE);


            SharedPreferences.Editor editor = share.edit();
            editor.putString(Global.USER_MOBILE, object.getString("email"));
            editor.putString(Global.USER_NAME, object.getString("name"));
            editor.putString("userfbid", object.getString("id"));
            editor.putString("usergender", object.getString("gender"));
            // The raw picture JSON is stored first and then replaced with the URL under the same
            // key below; only the last put is committed.
            editor.putString(Global.USER_IMAGE, object.getString("picture"));
            String image = object.getString("picture");

            // Unwraps picture, then data, then url; for example, {"data":{"url":"u"}} gives "u".
            JSONObject jobj3 = new JSONObject(image);
            String image2 = jobj3.getString("data");
            jobj3 = new JSONObject(image2);

            editor.putString(Global.USER_IMAGE, jobj3.getString("url"));

            editor.commit();
            FBSignInAPI(object.getString("id"), object.getString("name"), jobj3.getString("url"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request and response handling as GoogleSignInAPI, but it sends facebookId and calls the
     * Facebook signup endpoint.
     */
    private void FBSignInAPI(String fbid, String name, String picture) {
        progressDialog.show();
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("facebookId", fbid);
            params.put("name", name);
            params.put("pic", picture);
            params.put("device_type", "android");
            SharedPreferences preferences = getSharedPreferences("sign", MODE_PRIVATE);
            String deviceToken = preferences.getString("aaajdhasjdh", "");
            params.put("deviceToken", deviceToken);


        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        new ApH("https://app.example/api/v1/signup_facebook", params).result(new OnApihit() {
            @Override
            public void result(String Responce) {
                progressDialog.dismiss();
                Log.e("Response", Responce);
                try {
                    JSONObject obj = new JSONObject(Responce);
                    if (obj.getString("status").equals("true")) {

                        JSONArray ob = new JSONArray(obj.getString("user_data"));
                        JSONObject ob1 = new JSONObject(ob.getString(0));


                        SharedPreferences.Editor ed = getSharedPreferences(Global.PREF_LOGIN, MODE_PRIVATE).edit();

                        userid = "" + ob1.getInt("id");
                        ed.putString(Global.USER_NAME, ob1.getString("name"));
                        ed.putString("useremail", ob1.getString("email"));
                        ed.putString(Global.USER_MOBILE, ob1.getString("mobile"));
                        ed.putString(Global.USER_IMAGE, ob1.getString("profile_pic"));
                        ed.putString("userfbid", ob1.getString("facebookId"));


                        if (ob1.getString("active").equals("1")) {
                            // The id is read with getInt directly here, while the Google path
                            // parses userid; both yield the same number.
                            ed.putInt(Global.USER_ID, ob1.getInt("id"));
                            Intent in = new Intent(LoginActivity.this,
                                    Home.class);
                            startActivity(in);
                            overridePendingTransition(R.anim.act_enter, R.anim.act_exit);
                            finish();
                        } else {

                            new MobileOtpDialogue(LoginActivity.this, userid);

                        }


                        ed.commit();

                    } else {
                        new CommonUtils().toast(LoginActivity.this, obj.getString("msg"));
                    }
                } catch (Exception e1) {


                    e1.printStackTrace();
                }


            }
        });

    }


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Returns true only when all five permissions are granted; a single denial makes the caller
     * request all five again.
     */
    private boolean checkPermission() {
        coarseLocationStatus = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        fineLocationStatus = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);

        storageReadStatus = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        storageWriteStatus = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        smsReadStatus = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS);
        return coarseLocationStatus == PackageManager.PERMISSION_GRANTED && fineLocationStatus == PackageManager.PERMISSION_GRANTED && storageReadStatus == PackageManager.PERMISSION_GRANTED && storageWriteStatus == PackageManager.PERMISSION_GRANTED && smsReadStatus == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission(int code) {
        // This array order fixes the grantResults indexes read in onRequestPermissionsResult: 0
        // coarse location, 1 fine location, 2 storage write, 3 storage read, 4 SMS.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_SMS}, code);
    }

    /**
     * The Cancel button has no listener, so it only dismisses the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(LoginActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Codes 200, 211 and 212 are forwarded unchanged to every attached fragment, so each
        // fragment has to check the code itself.
        final  int signupPermissionsCode=200,forgotPasswordSmsCode=211,loginPermissionsCode=212;
        switch (requestCode) {
            case signupPermissionsCode:
                forwardToFragments(requestCode,permissions,grantResults);
                break;
            case forgotPasswordSmsCode:
                forwardToFragments(requestCode,permissions,grantResults);
                break;
            case loginPermissionsCode:
                forwardToFragments(requestCode,permissions,grantResults);
                break;
            case 100:
                // An empty grantResults, as when the request is interrupted, leaves the flow
                // stopped with no message.
                if (grantResults.length > 0) {
                    boolean locationCoarseAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean locationfineAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean storageWriteAccepted = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    boolean storageReadAccepted = grantResults[3] == PackageManager.PERMISSION_GRANTED;
                    boolean smsAccepted = grantResults[4] == PackageManager.PERMISSION_GRANTED;

                    // All five permissions must be granted before the terms check and Facebook
                    // login continue.
                    if (locationCoarseAccepted && locationfineAccepted && storageWriteAccepted && storageReadAccepted && smsAccepted) {


                        if (CommonUtils.termsCheck(LoginActivity.this)) {
                            doFBLoginForProfile();
                        }

                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // The explanation dialog appears only when the system reports that a
                            // rationale should be shown for coarse location. Once the user has
                            // chosen not to be asked again, this returns false and the click ends
                            // silently.
                            if (shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                showMessageOKCancel("You need to allow access to both the permissions",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    // Asks for all five again under code 100, so the
                                                    // result comes back into this same case.
                                                    requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION,
                                                                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                                                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                                                    Manifest.permission.READ_SMS},
                                                            100);
                                                }

                                            }
                                        });
                            }

                        }


                    }
                }
                break;

            // Mirrors case 100 for the Google flow, re-requesting under code 101 and finishing
            // with signIn.
            case 101:
                if (grantResults.length > 0) {
                    boolean locationCoarseAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean locationfineAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean storageWriteAccepted = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    boolean storageReadAccepted = grantResults[3] == PackageManager.PERMISSION_GRANTED;
                    boolean smsAccepted = grantResults[4] == PackageManager.PERMISSION_GRANTED;

                    if (locationCoarseAccepted && locationfineAccepted && storageWriteAccepted && storageReadAccepted && smsAccepted) {

                        if (CommonUtils.termsCheck(LoginActivity.this)) {
                            signIn();
                        }

                    } else {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                showMessageOKCancel("You need to allow access to both the permissions",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION,
                                                                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                                                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                                                    Manifest.permission.READ_SMS},
                                                            101);
                                                }

                                            }
                                        });
                            }

                        }


                    }
                }
                break;
        }
    }

    /**
     * Every fragment in the support fragment manager receives each forwarded result, including the
     * pager's Login and Signup pages. The null check covers getFragments returning null.
     */
    private void forwardToFragments(int requestCode, String[] permissions, int[] grantResults) {
        final List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (final Fragment fragment : fragments) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults
                );

            }

        }
    }

    /**
     * Connection and suspension callbacks are required by the interfaces but take no action;
     * sign-in works through the intent flow in signIn.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }


}
