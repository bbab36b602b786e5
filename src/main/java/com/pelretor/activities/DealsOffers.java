/*
 * Shows a horizontal strip of offer categories above a one-column grid of offer groups, both
 * fetched from the backend through ApH. init sets up the toolbar, tries to read a GPS position
 * into latlng, and calls getCategory if the device is online. The category callback queues
 * loadOffers, so the offer grid is requested once the category response arrives. A place picked in
 * the place picker replaces latlng and reloads the offers. latlng, swipe and progressDialog are
 * fields shared by these callbacks; latlng is passed to the category adapter at the moment the
 * categories are parsed.
 */
package com.pelretor.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.pelretor.R;
import com.pelretor.adapters.DealsOfferAdapter;
import com.pelretor.adapters.StartMainGridAapter;
import com.pelretor.utils.ApH;
import com.pelretor.utils.CommonUtils;
import com.pelretor.utils.DealOffers;
import com.pelretor.utils.Global;
import com.pelretor.utils.Gps;
import com.pelretor.utils.Loader;
import com.pelretor.utils.Offers;
import com.pelretor.utils.OnApihit;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealsOffers extends AppCompatActivity {

    /**
     * Stays null when GPS cannot supply a fix and no place has been picked; it is passed to
     * DealsOfferAdapter in that state.
     */
    LatLng latlng;
    private RecyclerView recyclerView;
    /**
     * Rebuilt as a new list on each getCategory call, so categories from an earlier call are not
     * kept.
     */
    ArrayList<HashMap<String, String>> list1;
    GridView dealoffergrid;
    /**
     * Endpoint posted to by loadOffers; the category endpoint is written inline in getCategory.
     */
    String offersUrl = "https://offers-backend.example/api/v1/offers_home";
    Loader progressDialog;
    SwipeRefreshLayout swipe;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dealsoffers);
        init();
    }

    private void init() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        final View view = mToolbar.getRootView();
        progressDialog = new Loader(DealsOffers.this);
        // Not cancelable, so the user cannot dismiss the loader while a request or the place
        // picker is pending; it is closed only by the code paths that call dismiss.
        progressDialog.setCancelable(false);
        ImageView menubutton = (ImageView) view.findViewById(R.id.tool_menu);
        ImageView img = (ImageView) view.findViewById(R.id.title_back);
        ImageView location = (ImageView) view.findViewById(R.id.place_pick_button);
        swipe = (SwipeRefreshLayout)findViewById(R.id.swipe);
        // Disabled so the pull gesture does nothing; the layout is used only as a spinner that
        // loadOffers turns on and off.
        swipe.setEnabled(false);
        menubutton.setVisibility(View.GONE);
        img.setVisibility(View.VISIBLE);
        location.setVisibility(View.GONE);
        Gps gps = new Gps(DealsOffers.this);
        // If no location is available, the settings alert is shown and latlng stays null; the
        // category request below still runs.
        if (gps.canGetLocation()) {
            latlng = new LatLng(gps.getLatitude(), gps.getLongitude());
        } else {
            gps.showSettingsAlert();
        }
        // Launches the Play Services place picker with request code 1, which onActivityResult
        // checks. The loader is shown before launch and closed in onActivityResult, or at once if
        // Play Services is missing or needs repair. Offline taps do nothing.
        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isOnline(DealsOffers.this)) {
                    try {
                        progressDialog.show();
                        int PLACE_PICKER_REQUEST = 1;
                        PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                        startActivityForResult(builder.build(DealsOffers.this), PLACE_PICKER_REQUEST);
                    } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                        progressDialog.dismiss();
                    }

                }
            }
        });
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        dealoffergrid = (GridView) findViewById(R.id.deal_offer_grid);
        RecyclerView.LayoutManager layoutManager;
        // A horizontal layout manager, so the category cards scroll sideways.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // When offline, no request is made and no message is shown, so both lists stay empty.
        if (CommonUtils.isOnline(DealsOffers.this)) {
            getCategory();
        }
    }

    // Result of the place picker
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dismissed for every result, including a cancelled picker, because show was called before
        // the picker started.
        progressDialog.dismiss();
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = PlacePicker.getPlace(data, DealsOffers.this);
                // The picked coordinates replace any GPS fix. Only the offers are reloaded; the
                // category adapter keeps the latlng it was built with.
                latlng = new LatLng(place.getLatLng().latitude, place.getLatLng().longitude);
                if (CommonUtils.isOnline(DealsOffers.this)) {
                    loadOffers();
                }
            }
        }

    }

    /**
     * Posts an empty JSON object to the category endpoint. The callback closes the loader, queues
     * loadOffers and parses "category_data" into maps with the keys id, name, tagline and image.
     * Each array entry is fetched as a string and parsed again. A missing key throws JSONException
     * inside the loop, so the adapter is never set and the strip stays empty.
     */
    private void getCategory() {
        progressDialog.show();
        list1 = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject();
            new ApH("https://offers-backend.example/api/v1/categories", obj)
                    .result(new OnApihit() {
                        @Override
                        public void result(String Responce) {
                            progressDialog.dismiss();
                            // The runnable is queued on the UI thread through the view's handler,
                            // so loadOffers runs whether or not the category parsing below
                            // succeeds.
                            swipe.post(new Runnable() {
                                @Override
                                public void run() {
                                    swipe.setRefreshing(true);
                                    loadOffers();
                                }
                            });
                            try {
                                JSONObject obj1 = new JSONObject(Responce);
                                JSONArray obj2 = new JSONArray(obj1.getString("category_data"));

                                for (int i = 0; i < obj2.length(); i++) {
                                    JSONObject obj = new JSONObject(obj2.getString(i));
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("id", obj.getString("id"));
                                    map.put("name", obj.getString("name"));
                                    map.put("tagline", obj.getString("tagline"));
                                    map.put("image", obj.getString("image"));
                                    list1.add(map);
                                }
                                recyclerView.setAdapter(new DealsOfferAdapter(DealsOffers.this, list1, latlng, swipe));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the spinner on and posts the logged-in userId to offersUrl; it falls back to 0 when
     * nothing is stored. The response's "offers_data" holds groups, each with a "category_name"
     * and an "offers" array. Each accepted group becomes one DealOffers, and the list is shown in
     * a single-column grid through StartMainGridAapter.
     */
    private void loadOffers() {
        swipe.setRefreshing(true);
        try {
            JSONObject obj = new JSONObject();
            SharedPreferences sp;
            sp = DealsOffers.this.getSharedPreferences(
                    Global.PREF_LOGIN, Context.MODE_PRIVATE);
            obj.put("userId", sp.getInt(Global.USER_ID, 0));
            new ApH(offersUrl, obj).result(new OnApihit() {
                @Override
                public void result(String Responce) {
                    // The spinner is stopped before parsing, so it stops even when the JSON below
                    // fails.
                    swipe.setRefreshing(false);
                    try {
                        JSONObject obj1 = new JSONObject(Responce);
                        JSONArray obj2 = new JSONArray(obj1.getString("offers_data"));
                        List<DealOffers> dealOfferslist = new ArrayList<DealOffers>();
                        for (int b = 0; b < obj2.length(); b++) {
                            JSONObject obb = new JSONObject(obj2.getString(b));
                            DealOffers dealoffer = new DealOffers();
                            // The id field receives the category name, not a numeric id.
                            dealoffer.setId(obb.getString("category_name"));
                            JSONArray obj3 = new JSONArray(obb.getString("offers"));
                            // Groups with 3 or 5 offers, for example, are dropped whole, not cut
                            // down or padded to 4.
                            if(obj3.length() == 4) { // Only categories with exactly 4 offers
                                List<Offers> Offerslist = new ArrayList<Offers>();
                                for (int i = 0; i < obj3.length(); i++) {
                                    Offers offerObj = new Offers();
                                    // Every field is read with getString, so one offer missing any
                                    // key, such as "store_website_url", throws. The whole parse
                                    // then ends in the catch, and the grid keeps whatever adapter
                                    // it had.
                                    JSONObject obj = new JSONObject(obj3.getString(i));
                                    offerObj.setId(obj.getString("id"));
                                    offerObj.setCategoryid(obj.getString("category_id"));
                                    offerObj.setCategoryname(obj.getString("category_name"));
                                    offerObj.setName(obj.getString("name"));
                                    offerObj.setTagline(obj.getString("tagline"));
                                    offerObj.setDescription(obj.getString("description"));
                                    offerObj.setOldprice(obj.getString("old_price"));
                                    offerObj.setStorename(obj.getString("store_name"));
                                    offerObj.setCityname(obj.getString("city_name"));
                                    offerObj.setLocation(obj.getString("location"));
                                    offerObj.setType(obj.getString("type"));
                                    offerObj.setAttachment(obj.getString("attachment"));
                                    offerObj.setAmount(obj.getString("amount"));
                                    offerObj.setLatitude(obj.getString("lat"));
                                    offerObj.setLongitude(obj.getString("lng"));
                                    offerObj.setCoupancode(obj.getString("coupan_code"));
                                    offerObj.setViews(obj.getString("views"));
                                    offerObj.setLikes(obj.getString("likes"));
                                    offerObj.setUrl(obj.getString("store_website_url"));
                                    Offerslist.add(offerObj);
                                }
                                dealoffer.setOffers(Offerslist);
                                dealOfferslist.add(dealoffer);
                            }
                        }
                            // If no group has exactly 4 offers, the grid is given an empty list
                            // and shows nothing.
                            GridView dealoffergrid = (GridView) findViewById(R.id.deal_offer_grid);
                            dealoffergrid.setNumColumns(1);
                            dealoffergrid.setAdapter(new StartMainGridAapter(DealsOffers.this, dealOfferslist));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
