/*
 * Shows offer categories in a RecyclerView, each as a circle-cropped image above its name. Tapping
 * a category sends the user id, the category id and a fixed location to the offers endpoint
 * through ApH. The JSON reply's "offers_data" array is turned into Offers objects, and the
 * activity's deal_offer_grid is given a new two-column GridAapter over them. The host's
 * SwipeRefreshLayout is shared: it is switched on when a request starts and off when its reply
 * arrives. The context must be an Activity, because the reply handler casts it to look up the
 * grid.
 */
package com.pelretor.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelretor.R;
import com.pelretor.utils.ApH;
import com.pelretor.utils.Global;
import com.pelretor.utils.Offers;
import com.pelretor.utils.OnApihit;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealsOfferAdapter extends RecyclerView.Adapter<DealsOfferAdapter.CustomViewHolder> {
    ArrayList<HashMap<String, String>> list;
    /**
     * Category maps are read by "name", "image" and "id"; getItemCount follows this list's size.
     */
    ArrayList<HashMap<String, String>> category;
    Context context;
    /**
     * The host screen owns this refresh indicator; here it serves only as a busy marker for
     * category requests.
     */
    SwipeRefreshLayout swipe;
    /**
     * The location is captured once, at construction, so every category request sends the same
     * point.
     */
    LatLng latlng;
    String offersUrl = "https://api.example/api/v1/offers";

    public DealsOfferAdapter(Context context, ArrayList<HashMap<String, String>> category, LatLng latlng, SwipeRefreshLayout swipe){
        this.category = category;
        this.context = context;
        this.latlng = latlng;
        this.swipe = swipe;

    }
    @Override public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dealoffer_category_adapter, null);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }
    @Override public void onBindViewHolder(final CustomViewHolder holder, final int position) {

        holder.textView.setText(category.get(position).get("name"));
        // The listener captures the position it was bound with, and reads the category id only at
        // click time.
        holder.click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadOffersByCategory(category.get(position).get("id"));
            }
        });
        // Glide loads the category image URL and crops it to a circle, using Glide's shared bitmap
        // pool for the transformation.
        Glide.with(context).load(category.get(position).get("image")).bitmapTransform(new CropCircleTransformation(Glide.get(context).getBitmapPool())).into(holder.imageView);
    }
    @Override public int getItemCount() {
        return category.size();
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        protected ImageView imageView;
        protected TextView textView;
        protected LinearLayout click;

        public CustomViewHolder(View view) {
            super(view);

            this.imageView = (ImageView) view.findViewById(R.id.cat_adapter_img);
            this.textView = (TextView) view.findViewById(R.id.cat_adapter_txt);
            this.click = (LinearLayout) view.findViewById(R.id.adapter_click);
        }
    }

    /**
     * Builds the request body, fires the request, and on reply replaces the grid's adapter; each
     * tap starts a separate request.
     */
    private void loadOffersByCategory(final String categoryid) {
        // The indicator is switched on before the request; the reply callback switches it off.
        swipe.setRefreshing(true);
        list = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject();
            // Without a stored login the user id falls back to 0.
            obj.put("userId", context.getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE).getInt(Global.USER_ID, 0));
            obj.put("cat_id", categoryid);
            // Coordinates are sent as strings by concatenation, e.g. latitude 12.5 becomes "12.5".
            obj.put("lat", ""+latlng.latitude);
            obj.put("lng", ""+latlng.longitude);

            new ApH(offersUrl, obj).result(new OnApihit() {

                @Override
                public void result(String Responce) {
                    Log.e("response", Responce);
                    // The indicator is cleared before parsing, so it also stops when the reply is
                    // not valid JSON.
                    swipe.setRefreshing(false);
                    try {
                        JSONObject obj1 = new JSONObject(Responce);
                        // "offers_data" is read as a string and parsed again, which accepts either
                        // a real JSON array or a string holding array text.
                        JSONArray obj2 = new JSONArray(obj1.getString("offers_data"));
                        List<Offers> Offerslist = new ArrayList<>();
                        for (int i = 0; i < obj2.length(); i++) {
                           Offers offers = new Offers();
                            JSONObject obj = new JSONObject(obj2.getString(i));
                            // Every listed key must be present in each offer; one missing key
                            // throws JSONException, which skips the rest, and the grid is left
                            // unchanged.
                            offers.setId(obj.getString("id"));
                            offers.setCategoryid(obj.getString("category_id"));
                            offers.setCategoryname(obj.getString("category_name"));
                            offers.setName(obj.getString("name"));
                            offers.setTagline(obj.getString("tagline"));
                            offers.setDescription(obj.getString("description"));
                            offers.setOldprice(obj.getString("old_price"));
                            offers.setStorename(obj.getString("store_name"));
                            offers.setCityname(obj.getString("city_name"));
                            offers.setLocation(obj.getString("location"));
                            offers.setType(obj.getString("type"));
                            offers.setAttachment(obj.getString("attachment"));
                            offers.setAmount(obj.getString("amount"));
                            offers.setLatitude(obj.getString("lat"));
                            offers.setLongitude(obj.getString("lng"));
                            offers.setCoupancode(obj.getString("coupan_code"));
                            offers.setViews(obj.getString("views"));
                            offers.setLikes(obj.getString("likes"));
                            offers.setUrl(obj.getString("store_website_url"));
                            Offerslist.add(offers);
                        }

                        // The grid is looked up in the hosting Activity, not in this RecyclerView,
                        // and gets a fresh two-column adapter on every successful reply.
                        GridView dealoffergrid = (GridView) ((Activity)context).findViewById(R.id.deal_offer_grid);
                        dealoffergrid.setNumColumns(2);
                        dealoffergrid.setAdapter(new GridAapter(context, Offerslist));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (JSONException e) {
            // Failures while building the request body are only logged; the indicator switched on
            // above is not cleared in that case.
            e.printStackTrace();
        }
    }

}
