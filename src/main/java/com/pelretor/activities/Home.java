/*
 * Home screen activity. When online, onCreate first runs an affiliate check; its response loads
 * the nearby list from the GPS position and builds the sliding menu. When offline, it shows a
 * retry button. Each onResume shows any offer carried by a GCM notification intent, starts
 * one-second polling for beacon support, and asks the server whether the account is still active.
 * onPause cancels the polling. The place picker can replace the GPS position used by the list.
 */
package com.pelretor.activities;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pelretor.R;
import com.pelretor.adapters.HomeAdapter;
import com.pelretor.adapters.dealofferPremOffersAdapter;
import com.pelretor.loginSignup.LoginActivity;
import com.pelretor.services.BeaconService;
import com.pelretor.services.LocationServiceN;
import com.pelretor.utils.ApH;
import com.pelretor.utils.CommonUtils;
import com.pelretor.utils.Global;
import com.pelretor.utils.Gps;
import com.pelretor.utils.Loader;
import com.pelretor.utils.NotificationDialogue;
import com.pelretor.utils.OnApihit;
import com.pelretor.utils.SideBarFunction;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jude.rollviewpager.RollPagerView;
import com.scrollablelayout.ScrollableLayout;

import java.util.Timer;
import java.util.TimerTask;

import org.altbeacon.beacon.BeaconManager;
import org.json.JSONException;
import org.json.JSONObject;

public class Home extends AppCompatActivity implements View.OnClickListener {
    Toolbar toolbar;
    RelativeLayout electiontag, dealstag, affilliate,
            advertising;
    ListView homeList;
    SwipeRefreshLayout swipe;
    ScrollableLayout scroll;
    Gps gps;
    Loader loader;
    Button retrybutton;
    ImageView place_pick;
    ImageView menubutton;
    SlidingMenu menu;
    String offer_id, path, offerName;
    /**
     * Set once the Bluetooth-off dialog has been shown. Nothing in this class resets it, so the
     * dialog appears at most once per Home instance.
     */
    boolean passOn;
    /**
     * Holds the timer for the pending beacon check; scheduleTimer replaces it on each call, and
     * onPause cancels the current one.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    private int timerDelay = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        init();
    }
    /**
     * Replacing the stored intent lets displayNotification, which runs in the onResume that
     * follows, read the new notification's extras instead of the launch intent's.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Reads the offer extras that GCMIntentService.generateNotification puts on a type "2" intent
     * and passes them to the offer dialog. It runs on every resume, and absent extras read as
     * null.
     */
    public void displayNotification() {
        String notification_message;
        String shareLink;

        try {
            offer_id = getIntent().getStringExtra("offer_id");
            path = getIntent().getStringExtra("offer_path");
            String type = getIntent().getStringExtra("offer_type");
            notification_message = getIntent().getStringExtra("notification_message");
            offerName = getIntent().getStringExtra("offer_name");
            shareLink = getIntent().getStringExtra("share_link");

            new NotificationDialogue().showNotificationOffer(this, offer_id, path, type, notification_message, offerName, shareLink);
            // Shown once: a later resume finds no offer to show again.
            getIntent().replaceExtras((Bundle) null);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The menu and place-pick buttons are found through the toolbar's root view, so the search
        // covers the whole window hierarchy.
        View view=toolbar.getRootView();
        menubutton = (ImageView) view.findViewById(R.id.tool_menu);
        place_pick = (ImageView) view.findViewById(R.id.place_pick_button);
        place_pick.setVisibility(View.VISIBLE);
        electiontag = (RelativeLayout) findViewById(R.id.home_electiontag);
        dealstag = (RelativeLayout) findViewById(R.id.home_dealstag);
        affilliate = (RelativeLayout) findViewById(R.id.home_affiliate);
        swipe = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        scroll = (ScrollableLayout) findViewById(R.id.scrollable_layout);
        advertising = (RelativeLayout) findViewById(R.id.home_advertising);
        retrybutton = (Button) findViewById(R.id.home_retry_button);
        gps = new Gps(this);
        swipe.setEnabled(false);
        homeList = (ListView) findViewById(R.id.home_list);
        scroll.getHelper().setCurrentScrollableContainer(homeList);
        retrybutton.setOnClickListener(this);
        dealstag.setOnClickListener(this);
        affilliate.setOnClickListener(this);
        advertising.setOnClickListener(this);
        place_pick.setOnClickListener(this);
        electiontag.setOnClickListener(this);
        loader = new Loader(this);
        // Online, the affiliate check runs first and its response loads the list and the menu.
        // Offline, only the retry button is offered, and neither the list nor the menu is set up.
        if (CommonUtils.isOnline(this)) {
            sponsorCheck();
            retrybutton.setVisibility(View.GONE);
        } else {
            retrybutton.setVisibility(View.VISIBLE);
        }
        // The offers pager is set up whether or not the device is online.
        setPager();
    }

    /**
     * With a location fix, the list adapter gets the latitude and longitude as strings and
     * LocationServiceN is started. Without one, the settings alert is shown and the list stays
     * empty.
     */
    private void homeApi() {
        if (gps.canGetLocation()) {
            homeList.setAdapter(new HomeAdapter(this, swipe, "" + gps.getLatitude(), "" + gps.getLongitude()));
            startService(new Intent(this, LocationServiceN.class));
        } else {
            gps.showSettingsAlert();
        }
    }

    private void setPager() {
        com.jude.rollviewpager.RollPagerView mRollViewPager = (com.jude.rollviewpager.RollPagerView) findViewById(R.id.pager_offers);
        mRollViewPager.setAdapter(new dealofferPremOffersAdapter());
    }

    private void sponsorCheck() {
        // The affiliate tile stays unclickable until the response arrives, because its click reads
        // the useraffiliate value this call stores.
        loader.show();
        affilliate.setClickable(false);
        JSONObject params = null;
        try {
            params = new JSONObject();
            // With no stored login the user id reads as 0 and is sent as "0".
            params.put("userId", "" + this.getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE).getInt(Global.USER_ID, 0));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        new ApH("https://service.example/api/v1/check_afiiliate", params).result(new OnApihit() {


            @Override
            public void result(String Responce) {
                loader.dismiss();
                // The list loads as soon as any response arrives, before the response is parsed
                // and whatever it contains.
                homeApi();
                try {
                    affilliate.setClickable(true);
                    JSONObject obj = new JSONObject(Responce);
                    // A status of "true" stores useraffiliate "0". Any other status stores "1"
                    // plus the response's "url" as share data, and an affiliate click later turns
                    // that flag into the "data" extra.
                    if (obj.getString("status").equals("true")) {
                        Home.this.getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE).edit().putString("useraffiliate", "0").commit();
                    } else {
                        Home.this.getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE).edit().putString("useraffiliate", "1").commit();
                        Home.this.getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE).edit().putString(Global.USER_SHAREDATA, obj.getString("url")).commit();
                    }
                    // The menu button gets its listener and the sliding menu is built only after a
                    // parsable response. Until then, or if parsing throws, a tap on the menu
                    // button does nothing.
                    menubutton.setOnClickListener(Home.this);
                    menu = CommonUtils.setSlidingMenu(Home.this);
                    new SideBarFunction(menu, Home.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }
    /**
     * Called from the timer thread, so the Bluetooth-off dialog is posted to the UI thread. A
     * RuntimeException from checkAvailability is taken to mean no Bluetooth LE support, and
     * dismissing that dialog closes the whole app; scheduleTimer then calls this on the UI thread.
     */
    private void verifyBluetooth() {

        try {
            // false means Bluetooth is off. The dialog is posted with runOnUiThread because this
            // can run on the timer thread.
            if (!BeaconManager.getInstanceForApplication(this).checkAvailability()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);
                            builder.setTitle(getResources().getString(R.string.bluetooth_not_enable));
                            builder.setMessage(getResources().getString(R.string.please_enable_bluetooth_to_use_this_application));
                            builder.setPositiveButton(android.R.string.ok, null);
                            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {

                                    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                                    // Dismissing the Bluetooth-off dialog switches the default
                                    // adapter on directly.
                                    mBluetoothAdapter.enable();
                                }

                            });
                            builder.show();
                            // Setting passOn after show stops the following one-second checks from
                            // opening the same dialog again.
                            passOn = true;
                        } catch (Exception exception) {

                        }

                    }
                });


            }
        } catch (RuntimeException e) {
            // This path builds the dialog on the calling thread. scheduleTimer reaches it only
            // through runOnUiThread.
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.bluetooth_le_not_enable));
                builder.setMessage(getResources().getString(R.string.this_device_is_not_support_bluetooth_le));
                builder.setPositiveButton(android.R.string.ok, null);
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                        System.exit(0);

                    }

                });
                builder.show();
            } catch (Exception ex) {

            }

        }

    }

    /**
     * One-shot check after timerDelay ms (1000). When beacon support is available, BeaconService
     * starts and polling stops. Otherwise the check re-arms every second until support appears.
     * Every onResume calls this, and onPause cancels the check.
     */
    public void scheduleTimer() {
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                BeaconManager beaconManager = BeaconManager.getInstanceForApplication(Home.this);
                boolean available;
                try {
                    available = beaconManager.checkAvailability();
                } catch (RuntimeException e) {
                    // No Bluetooth LE: verifyBluetooth says so on the UI thread, and polling stops.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            verifyBluetooth();
                        }
                    });
                    return;
                }
                // Once support is available, BeaconService is started and no new check is
                // scheduled, so polling ends here.
                if (available) {

                    System.out.println("--checkAvailability---");
                    try {
                        Log.e("ResultBeacon", "1");
                        Intent intent = new Intent(Home.this, BeaconService.class);
                        startService(intent);

                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } else {
                    // Example: Bluetooth is off at the first check, so the dialog opens and passOn
                    // becomes true. Later checks recheck silently every second until Bluetooth is
                    // on and BeaconService starts.
                    if (!passOn) {
                        verifyBluetooth();
                    }
                    // The finished timer is cancelled before scheduleTimer creates a new Timer and
                    // stores it in mTimer, so onPause always cancels the latest one.
                    mTimer.cancel();
                    scheduleTimer();
                }
            }
        };
        mTimer = new Timer();
        mTimer.schedule(mTimerTask, timerDelay);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_affiliate:
                if (CommonUtils.isOnline(this)) {
                    Intent in = new Intent(this, AffliatePrograms.class);
                    // useraffiliate "1", stored when the affiliate check's status was not "true",
                    // becomes the int extra 1. Anything else, including no stored value, becomes
                    // 0.
                    if (this.getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE).getString("useraffiliate", "").equals("1")) {
                        in.putExtra("data", 1);
                    } else {
                        in.putExtra("data", 0);
                    }
                    startActivity(in);
                    overridePendingTransition(0, 0);
                }
                break;

            case R.id.home_dealstag:
                if (CommonUtils.isOnline(this)) {
                    Intent offerIntent = new Intent(this, DealsOffers.class);
                    startActivity(offerIntent);
                    overridePendingTransition(0, 0);
                }
                break;
            case R.id.home_electiontag:
                new CommonUtils().toast(this, "Coming Soon");
                break;
            case R.id.home_advertising:
                new CommonUtils().toast(this, "Coming Soon");
                break;
            case R.id.home_retry_button:
                // Relaunching with the same intent reruns onCreate and its online check.
                finish();
                startActivity(getIntent());
                break;
            case R.id.tool_menu:
                if (CommonUtils.isOnline(this)) {
                    menu.showMenu();
                }
                break;
            case R.id.place_pick_button:
                if (CommonUtils.isOnline(this)) {
                    try {
                        place_pick.setClickable(false);
                        // Request code 1 matches the check in onActivityResult. The button stays
                        // disabled and the loader shown until that result arrives.
                        int PLACE_PICKER_REQUEST = 1;
                        loader.show();
                        PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                        startActivityForResult(builder.build(this), PLACE_PICKER_REQUEST);
                    } catch (GooglePlayServicesRepairableException e) {
                        e.printStackTrace();
                        loader.dismiss();
                    } catch (GooglePlayServicesNotAvailableException e) {
                        e.printStackTrace();
                        loader.dismiss();
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The place button is re-enabled for any returned result. The loader is dismissed for
        // request 1 even when picking was cancelled.
        place_pick.setClickable(true);
        if (requestCode == 1) {
            loader.dismiss();
            // Only a confirmed pick reloads the list, using the picked place's coordinates in
            // place of the GPS position.
            if (resultCode == RESULT_OK) {
                Place place = PlacePicker.getPlace(data, this);
                homeList.setAdapter(new HomeAdapter(this, swipe, "" + place.getLatLng().latitude, "" + place.getLatLng().longitude));
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The notification offer is shown first, then beacon polling is armed, then the account
        // status is checked; all three run on every resume.
        displayNotification();
        scheduleTimer();
        userCheck();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling the current timer stops pending beacon checks and keeps BeaconService from
        // being started while paused.
        mTimer.cancel();
    }
    /**
     * Sends the stored user id, 0 when logged out, to the active-status endpoint. Responses whose
     * status is not "true", or that fail to parse, are ignored.
     */
    private void userCheck() {
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("userId", "" + this.getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE).getInt(Global.USER_ID, 0));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        new ApH("https://service.example/api/v1/check_user_active_status", params).result(new OnApihit() {


            @Override
            public void result(String Responce) {
                try {
                    JSONObject obj = new JSONObject(Responce);

                    if (obj.getString("status").equals("true")) {
                        // Only an explicit active value of "0" shows the session-expired dialog;
                        // any other value leaves the screen as it is.
                        if(obj.getString("active").equals("0")) {
                            new AlertDialog.Builder(Home.this)
                                    .setMessage("Your session has expired.\n \nPlease login again.")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // Pressing OK opens LoginActivity and finishes Home,
                                            // so the back button does not return to this screen.
                                            Intent in = new Intent(getApplicationContext(), LoginActivity.class);
                                            startActivity(in);
                                            overridePendingTransition(R.anim.act_enter, R.anim.act_exit);
                                            Home.this.finish();
                                        }
                                    })

                                    .create()
                                    .show();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

}
