/*
 * Shows one offer, which arrives as a string map in the intent extra "Arraylist". init fills the
 * views from the map and starts the load task to fetch a static map image for the offer's
 * coordinates. It then wires the like listener and calls checkLike. The callback from checkLike
 * calls hitViewAPI, so the view-count request is sent only after the like-status response comes
 * back. Toggling the like button either way sends the same like_offer request. Share and website
 * taps hand off to other apps through intents.
 */
package com.pelretor.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelretor.R;
import com.pelretor.utils.ApH;
import com.pelretor.utils.CommonUtils;
import com.pelretor.utils.Global;
import com.pelretor.utils.OnApihit;
import com.like.IconType;
import com.like.LikeButton;
import com.like.OnLikeListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class OfferDetail extends Activity implements View.OnClickListener{

    TextView offer_detail_tagline,urltext,offer_detail_desc, offer_detail_amount,offer_detail_name,offer_location,views,likes;
    ImageView offer_detail_image,offer_detail_map, backbutton;
    /**
     * The map supplies the keys description, tagline, amount, name, attachment, lat, lng, likes,
     * views, location, url and id. lat and lng must parse as doubles, and location and url must be
     * present, or init throws.
     */
    HashMap<String, String> hashMap;
    LikeButton likeButton;
    Double lat,lng;
    LinearLayout sharelayout;
    CardView addressview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offerdetails_screen);
        hashMap = (HashMap<String, String>)getIntent().getSerializableExtra("Arraylist");
        init();
    }

    private void init() {

        offer_detail_map = (ImageView)findViewById(R.id.offer_detail_map);
        offer_detail_image = (ImageView)findViewById(R.id.offer_detail_image);
        offer_detail_name = (TextView)findViewById(R.id.offer_detail_name);
        offer_detail_desc = (TextView)findViewById(R.id.offer_detail_desc);
        offer_detail_tagline = (TextView)findViewById(R.id.offer_detail_tagline);
        urltext = (TextView)findViewById(R.id.visit_website);
        offer_detail_amount = (TextView)findViewById(R.id.offer_detail_amount);
        offer_location = (TextView)findViewById(R.id.offer_detail_location);
        views = (TextView)findViewById(R.id.detail_views);
        likes = (TextView)findViewById(R.id.detail_likes);
        backbutton = (ImageView)findViewById(R.id.offer_detail_back);
        likeButton = (LikeButton)findViewById(R.id.star_button);
        sharelayout =(LinearLayout)findViewById(R.id.share_click_layout);
        addressview = (CardView)findViewById(R.id.offer_address_layout);

        offer_detail_image.setOnClickListener(this);
        urltext.setOnClickListener(this);
        sharelayout.setOnClickListener(this);
        likeButton.setIcon(IconType.Thumb);
        // The description is treated as HTML and rendered through Html.fromHtml. The other text
        // fields are shown as plain strings.
        offer_detail_desc.setText(Html.fromHtml(hashMap.get("description")));
        offer_detail_tagline.setText(hashMap.get("tagline"));
        offer_detail_amount.setText(hashMap.get("amount"));
        offer_detail_name.setText(hashMap.get("name"));
        // Glide fetches the attachment URL asynchronously and fills the image view when the load
        // finishes.
        Glide.with(this).load(hashMap.get("attachment")).into(offer_detail_image);
        lat = Double.parseDouble(hashMap.get("lat"));
        lng =Double.parseDouble (hashMap.get("lng"));
        // The raw lat and lng strings become params[0] and params[1] of the load task and are
        // placed into its URL unchanged.
        new load().execute(hashMap.get("lat"),hashMap.get("lng"));
        likes.setText(hashMap.get("likes"));
        views.setText(hashMap.get("views"));
        // An empty location hides the whole address card. In the same way, an empty url below
        // hides the website link.
        if (!hashMap.get("location").equals("")){
            addressview.setVisibility(View.VISIBLE);
            offer_location.setText(hashMap.get("location"));
        }else {
            addressview.setVisibility(View.GONE);
        }
        if (!hashMap.get("url").equals("")){
         urltext.setVisibility(View.VISIBLE);
        }else {
            urltext.setVisibility(View.GONE);
        }
        likeDislike();
        checkLike();
    }

    /**
     * Sends the user id and the offer id. The user id comes from the login preferences, with 0 if
     * none is stored. The request carries no liked or unliked flag. A response whose status reads
     * "true" replaces the likes text with the returned count. Any other status, or a parse
     * failure, leaves the old count showing.
     */
    private void hitLikeUnlike() {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("userId", ""+this.getSharedPreferences(Global.PREF_LOGIN, MODE_PRIVATE).getInt(Global.USER_ID, 0)));
        nameValuePairs.add(new BasicNameValuePair("offerId",hashMap.get("id")));
        ApH dispatcher = new ApH("https://offers.example/userpanel/api/v4/api.php?request=like_offer", nameValuePairs);
        dispatcher.result(new OnApihit() {
            @Override
            public void result(String Responce) {
                Log.e("Response", Responce);
                try {
                    JSONObject obj = new JSONObject(Responce);
                    // getString turns a JSON boolean into its text, so both true and "true" pass
                    // this check.
                    if (obj.getString("status").equals("true")){
                        likes.setText(obj.getString("likes"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Same parameters as the like request, sent to view_offer. The views text changes only on a
     * "true" status.
     */
    private void hitViewAPI() {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("userId", ""+this.getSharedPreferences(Global.PREF_LOGIN, MODE_PRIVATE).getInt(Global.USER_ID, 0)));
        nameValuePairs.add(new BasicNameValuePair("offerId",hashMap.get("id")));

        ApH dispatcher = new ApH("https://offers.example/userpanel/api/v4/api.php?request=view_offer", nameValuePairs);
        dispatcher.result(new OnApihit() {
            @Override
            public void result(String Responce) {
                try {
                    JSONObject obj = new JSONObject(Responce);
                    if (obj.getString("status").equals("true")){

                        views.setText(obj.getString("views"));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks whether this user likes the offer and sets the button to match. Any status other than
     * "true" shows it as not liked. A response that does not parse leaves the button as it was.
     */
    private void checkLike() {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("userId", ""+this.getSharedPreferences(Global.PREF_LOGIN, MODE_PRIVATE).getInt(Global.USER_ID, 0)));
        nameValuePairs.add(new BasicNameValuePair("offerId",hashMap.get("id")));
        ApH dispatcher = new ApH("https://offers.example/api/v1/is_like", nameValuePairs);
        dispatcher.result(new OnApihit() {
            @Override
            public void result(String Responce) {
                Log.e("Response", Responce);
                // The view request is sent before the response is parsed, so it goes out even when
                // the like-status response is malformed.
                hitViewAPI();
                try {
                    JSONObject obj = new JSONObject(Responce);
                    if (obj.getString("status").equals("true")){
                        likeButton.setLiked(true);
                    }else {
                        likeButton.setLiked(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.e("Response", Responce);
            }
        });
    }

    /**
     * Both the liked and unLiked callbacks send the identical hitLikeUnlike request. The button's
     * new state is not part of it.
     */
    private void likeDislike() {
        likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                hitLikeUnlike();

            }

            @Override
            public void unLiked(LikeButton likeButton) {
                hitLikeUnlike();
            }
        });
        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.offer_detail_image :
                // Shows the full attachment URL in the dialog from CommonUtils.
                new CommonUtils().imageDialogue(this,hashMap.get("attachment"));
                break;
            case R.id.share_click_layout:
                // Only the offer name is shared, as plain text, to whichever app handles
                // ACTION_SEND.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, hashMap.get("name"));
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                break;

            case R.id.visit_website :
                // The url value is parsed as given and opened with ACTION_VIEW. This case is
                // reachable only when init left the link visible, which needs a non-empty url.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(hashMap.get("url")));
                startActivity(browserIntent);


                break;

        }
    }


    // Downloads a static map image centred on the offer's coordinates
    class load extends AsyncTask<String,String,Bitmap>{



        /**
         * Builds the static map URL with the same coordinates used twice: once as the centre and
         * once as a red marker labelled C. Zoom is 15 and the size is 380x230. params[0] is the
         * latitude and params[1] is the longitude.
         */
        @Override
        protected Bitmap doInBackground(String... params) {

            String URL = "http://maps.google.com/maps/api/staticmap?center="+params[0]+","+params[1]+"&zoom=15&size=380x230&sensor=false&markers=color:red%7Clabel:C%7C"+params[0]+","+params[1]+"&key=YOUR_GOOGLE_MAPS_API_KEY";

            Bitmap bmp = null;
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet request = new HttpGet(URL);

            InputStream in = null;
            try {
                in = httpclient.execute(request).getEntity().getContent();
                // decodeStream returns null for data it cannot decode. Any exception while
                // fetching also leaves bmp null.
                bmp = BitmapFactory.decodeStream(in);
                in.close();

            } catch (Exception e) {

                e.printStackTrace();
            }
            // The client is shut down on both the success path and the failure path before the
            // result is returned.
            httpclient.getConnectionManager().shutdown();

            return bmp;

        }

        @Override
        protected void onPostExecute(Bitmap s) {
            // Runs on the UI thread. A null bitmap leaves the map view empty.
            offer_detail_map.setImageBitmap(s);
            super.onPostExecute(s);
        }
    }
}
