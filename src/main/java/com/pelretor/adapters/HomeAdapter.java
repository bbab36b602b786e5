/*
 * Loads offers near a given location and lists them with pull-to-refresh. The constructor posts a
 * task that switches on the indicator and calls loadOffers, and it registers the adapter as the
 * refresh listener, so each pull calls loadOffers again. loadOffers posts the user id and the
 * stored coordinates through ApH. Its callback switches off the indicator, then rebuilds the
 * shared list in place with one map per offer and notifies the view. Tapping a row opens
 * OfferDetail with that row's map.
 */
package com.pelretor.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelretor.R;
import com.pelretor.activities.OfferDetail;
import com.pelretor.utils.ApH;
import com.pelretor.utils.Global;
import com.pelretor.utils.OnApihit;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeAdapter extends BaseAdapter implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Owned by the adapter and refilled in place on each load, so the ListView keeps the same
     * adapter and list instance.
     */
    ArrayList<HashMap<String, String>> list;
    Context context;
    SwipeRefreshLayout swipe;
    String offersUrl = "https://api.example/api/v1/offers";
    /**
     * The coordinates are kept as strings from construction, so every refresh queries the same
     * point.
     */
    String lat, lng;

    public HomeAdapter(Context context, SwipeRefreshLayout swipe, String lat, String lng) {
        this.context = context;
        this.swipe = swipe;
        this.lat = lat;
        this.lng = lng;
        list = new ArrayList<>();
        // Posting defers the first load until the layout's message queue runs, so the indicator is
        // shown when the request starts.
        this.swipe.post(new Runnable() {
            @Override
            public void run() {
                HomeAdapter.this.swipe.setRefreshing(true);
                loadOffers();
            }
        });
        // The adapter handles the layout's pull gesture itself through onRefresh.
        this.swipe.setOnRefreshListener(this);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new home_adapter row is inflated for each position.
        View row = inflater.inflate(R.layout.home_adapter, parent, false);

        TextView tagview1 = (TextView) row.findViewById(R.id.home_tag_textview);
        TextView locview = (TextView) row.findViewById(R.id.home_adapter_location);
        TextView descview = (TextView) row.findViewById(R.id.home_adapter_text);
        ImageView image = (ImageView) row.findViewById(R.id.home_adapter_image);

        tagview1.setText(list.get(position).get("store_name"));
        locview.setText(list.get(position).get("city_name"));
        descview.setText(list.get(position).get("name"));

        Glide.with(context)
                .load(list.get(position).get("attachment"))
                .into(image);

        Glide.with(context).load(list.get(position).get("attachment")).into(image);

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(context, OfferDetail.class);
                // The map is the same instance held in the list, passed as a Serializable extra
                // under "Arraylist".
                in.putExtra("Arraylist", list.get(position));
                context.startActivity(in);
            }
        });


        return row;
    }

    /**
     * Called once from the posted constructor task and again on every pull; each call sends a new
     * request with the same coordinates.
     */
    private void loadOffers() {
        try {
            JSONObject obj = new JSONObject();
            // Without a stored login the user id falls back to 0.
            obj.put("userId",context.getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE).getInt(Global.USER_ID,0));
            obj.put("lat",lat);
            obj.put("lng",lng);

            new ApH(offersUrl, obj).result(new OnApihit() {

                @Override
                public void result(String Responce) {

                    // The indicator is switched off before parsing, so a bad reply still stops it.
                    swipe.setRefreshing(false);
                    try {

                        JSONObject obj1 = new JSONObject(Responce);
                        JSONArray obj2 = new JSONArray(obj1.getString("offers_data"));
                        // The list is cleared only after the reply and its "offers_data" array
                        // have parsed, so a malformed reply keeps the previous rows.
                        list.clear();
                        for (int i = 0; i < obj2.length(); i++) {

                            // Every listed key is required; if the third offer lacks one, the
                            // first two stay in the list and the rest are dropped.
                            JSONObject obj = new JSONObject(obj2.getString(i));
                            HashMap<String, String> map = new HashMap<>();
                            map.put("id", obj.getString("id"));
                            map.put("user_id", obj.getString("user_id"));
                            map.put("category_id", obj.getString("category_id"));
                            map.put("category_name", obj.getString("category_name"));
                            map.put("name", obj.getString("name"));
                            map.put("tagline", obj.getString("tagline"));
                            map.put("description", obj.getString("description"));
                            map.put("old_price", obj.getString("old_price"));
                            map.put("store_name", obj.getString("store_name"));
                            map.put("city_name", obj.getString("city_name"));
                            map.put("location", obj.getString("location"));
                            map.put("type", obj.getString("type"));
                            map.put("offer_type", obj.getString("offer_type"));
                            map.put("attachment", obj.getString("attachment"));
                            map.put("amount", obj.getString("amount"));
                            map.put("status", obj.getString("status"));
                            map.put("created", obj.getString("created"));
                            map.put("modified", obj.getString("modified"));
                            map.put("publish", obj.getString("publish"));
                            map.put("save", obj.getString("save"));
                            map.put("auth", obj.getString("auth"));
                            map.put("reject", obj.getString("reject"));
                            map.put("remarks", obj.getString("remarks"));
                            map.put("trash", obj.getString("trash"));
                            map.put("lat", obj.getString("lat"));
                            map.put("lng", obj.getString("lng"));
                            map.put("language", obj.getString("language"));
                            map.put("coupan_code", obj.getString("coupan_code"));
                            map.put("views", obj.getString("views"));
                            map.put("likes", obj.getString("likes"));
                            // The site address is stored under "url", the key OfferDetail also
                            // gets from GridAapter.
                            map.put("url", obj.getString("store_website_url"));
                            map.put("merchant_offer", obj.getString("merchant_offer"));
                            map.put("store_email", obj.getString("store_email"));
                            map.put("group_on",obj.getString("group_on"));
                            map.put("offer_uuid",obj.getString("offer_uuid"));

                            list.add(map);
                            // Notification follows each added offer, so a reply with 5 offers
                            // notifies the view 5 times.
                            notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // The layout shows its own indicator on a pull, and the callback in loadOffers switches it
        // off.
        loadOffers();
    }
}
