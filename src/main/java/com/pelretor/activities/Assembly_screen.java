/*
 * Shows one party's screen built from intent extras: a header image and name, and three tabs for a
 * live feed list, a biography text and a policy text. onCreate reads the extras, wires the toolbar
 * back arrow, the tab buttons and the action buttons, then starts two tasks. load_val posts userId
 * and partyId to the feeds endpoint and parses the reply into lists of string maps, while load
 * puts the header image and name on screen. After a fetch, onPostExecute hands items_pan to a new
 * FeedAdapter, which binds feed_title, feed_description and feed_image into each row. Tapping the
 * live feed tab repeats the fetch.
 */
package com.pelretor.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelretor.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Assembly_screen extends AppCompatActivity {

    /**
     * Views found once in onCreate. speech_btn, bio_btn and policy_btn act as tabs whose
     * background marks the selected one, and like_img, bio_img and polic_img show under the active
     * tab.
     */
    ImageView Beneficary_img,speech_btn,policy_btn,bio_btn,share,like,bio_img,polic_img,like_img,Latrie_construction_img,Stagethree_img;
    Intent in;
    /**
     * Intent extras plus per-row scratch values that the parsing loops overwrite on each entry, so
     * after a fetch they hold the last row's values; status_va and msg_val keep the reply's status
     * and msg fields.
     */
    String assemb_img,des,pol,bio,name,id_list,id_party,party_name,description,policy,biography,image,likes,dislikes,
            img_id,img_party_id,img_name,img_image,feed_id,feed_party_id,feed_title,feed_image,feed_description,status_va,msg_val;
    String  img_val,desc;
    private Toolbar mToolbar;
    TextView status,status_val,status_two;
    RelativeLayout r1,r2;
    ProgressDialog progressDialog;
    LinearLayout back_layout;
    ImageView search;
    ListView list_feeds;
    /**
     * Party rows and consts rows, each a map of strings, appended by the first two parsing loops
     * of a fetch.
     */
    ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
    /**
     * Feed rows keyed feed_id, feed_party_id, feed_title, feed_image and feed_description; this is
     * the list that onPostExecute gives to the adapter.
     */
    ArrayList<HashMap<String, String>> items_pan = new ArrayList<HashMap<String, String>>();
    /**
     * map is reused as the variable for every row of all three loops, but a new HashMap is made
     * before each row, so no two list entries share an instance.
     */
    HashMap<String, String> map,map_pan;
    /**
     * Reads the extras, wires every button and starts both tasks. The views must be found before
     * load_val runs, because its onPostExecute sets the adapter on list_feeds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assembly_layout);
        in = getIntent();

        status = (TextView) findViewById(R.id.txt);
        list_feeds = (ListView) findViewById(R.id.list_feeds);
        status_two = (TextView) findViewById(R.id.status_two);
        status_val = (TextView) findViewById(R.id.status);
        Beneficary_img = (ImageView) findViewById(R.id.img_thumbnail);
        r1 = (RelativeLayout) findViewById(R.id.rel);
        r2 = (RelativeLayout) findViewById(R.id.rel2);
        share = (ImageView) findViewById(R.id.like);
        like = (ImageView) findViewById(R.id.dislike);
        speech_btn = (ImageView) findViewById(R.id.live);
        bio_btn = (ImageView) findViewById(R.id.bio);
        policy_btn = (ImageView) findViewById(R.id.policy);
        like_img = (ImageView) findViewById(R.id.like_img);
        bio_img = (ImageView) findViewById(R.id.bio_img);
        polic_img = (ImageView) findViewById(R.id.polic_img);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar's child views are looked up from its root view; the menu icon is hidden and
        // the back arrow is shown, and the arrow calls onBackPressed.
        View view = mToolbar.getRootView();
        ImageView menubutton = (ImageView) view.findViewById(R.id.tool_menu);
        ImageView img = (ImageView) view.findViewById(R.id.title_back);
        menubutton.setVisibility(View.GONE);
        img.setVisibility(View.VISIBLE);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Keys are read as they stand, including "nmae" for the name, and any absent extra stays
        // null.
        assemb_img = in.getStringExtra("img_pr_val");
        des = in.getStringExtra("des");
        pol = in.getStringExtra("pol");
        bio = in.getStringExtra("bio");
        name = in.getStringExtra("nmae");
        // id_list becomes the partyId form field of every feeds request.
        id_list = in.getStringExtra("id_list");

        System.out.println("---pol----"+pol);

        // First fetch of the feed list, so the live feed data is requested as soon as the screen
        // opens.
        new Assembly_screen.load_val().execute();

        // Live feed tab: it highlights its own icon, starts a fresh fetch and shows only
        // list_feeds. Each tap opens a new progress dialog and replaces the adapter once the reply
        // is parsed.
        speech_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                policy_btn.setBackgroundResource(R.drawable.policy_black);
                speech_btn.setBackgroundResource(R.drawable.live_feed);
                bio_btn.setBackgroundResource(R.drawable.biography_black);
                new Assembly_screen.load_val().execute();

                status_val.setVisibility(View.GONE);
                status_two.setVisibility(View.GONE);
                r1.setVisibility(View.GONE);
                r2.setVisibility(View.GONE);
                list_feeds.setVisibility(View.VISIBLE);
                polic_img.setVisibility(View.INVISIBLE);
                bio_img.setVisibility(View.INVISIBLE);
                like_img.setVisibility(View.VISIBLE);
            }
        });


        // The view with id dislike opens QuestionActivity, and overridePendingTransition(0,0)
        // turns off the switch animation.
        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getApplicationContext(),QuestionActivity.class);
                startActivity(in);
                overridePendingTransition(0,0);
            }
        });

        // Biography tab: it shows r1 and status_val, hides the list and the policy panel, and
        // moves the highlight to bio_btn.
        bio_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                status_val.setVisibility(View.VISIBLE);
                status_two.setVisibility(View.GONE);
                r1.setVisibility(View.VISIBLE);
                r2.setVisibility(View.INVISIBLE);
                list_feeds.setVisibility(View.INVISIBLE);
                bio_btn.setBackgroundResource(R.drawable.biography);
                bio_img.setVisibility(View.VISIBLE);
                speech_btn.setBackgroundResource(R.drawable.live_feed_blck);
                policy_btn.setBackgroundResource(R.drawable.policy_black);
                like_img.setVisibility(View.INVISIBLE);
                polic_img.setVisibility(View.GONE);
                // This panel shows the "bio" extra. String concatenation turns a missing extra
                // into the text "null".
                status_val.setText(""+bio);
            }
        });
        // The view with id like offers the name extra as plain text through the system chooser,
        // with a fixed subject string.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "Subject Here";
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareBody);
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, ""+name);
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
            }
        });
        // Policy tab: it mirrors the biography tab, showing r2 and filling status_two from the
        // "pol" extra.
        policy_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                policy_btn.setBackgroundResource(R.drawable.policy);
                speech_btn.setBackgroundResource(R.drawable.live_feed_blck);
                bio_btn.setBackgroundResource(R.drawable.biography_black);
                status_val.setVisibility(View.GONE);
                status_two.setVisibility(View.VISIBLE);
                r1.setVisibility(View.GONE);
                r2.setVisibility(View.VISIBLE);
                polic_img.setVisibility(View.VISIBLE);
                bio_img.setVisibility(View.INVISIBLE);
                like_img.setVisibility(View.INVISIBLE);
                list_feeds.setVisibility(View.INVISIBLE);
                status_two.setText(""+pol);

            }
        });
        System.out.println("--assemb_img--"+assemb_img);
        // Header task. Its background step does nothing, so it only defers the image and name
        // binding to onPostExecute on the UI thread.
        new Assembly_screen.load().execute();
    }

    class load extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... arg0) {
            return null;
        }
        /**
         * Glide loads assemb_img into the header, shows placeholder_1 until the image arrives and
         * caches it on disk. An OutOfMemoryError while starting the request is swallowed, so the
         * name below is still set.
         */
        @Override
        protected void onPostExecute(String s) {
            try {
                Glide.with(getApplicationContext())
                        .load(assemb_img)
                        .placeholder(R.drawable.placeholder_1)
                        .crossFade().diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(Beneficary_img);
            }catch (OutOfMemoryError e){

            }

            status.setText(""+name);

            super.onPostExecute(s);
        }
    }

    /**
     * Fetches the feeds reply and builds the row lists off the UI thread. progressDialog is
     * created before the background step and dismissed after it, both on the UI thread.
     */
    class load_val extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(Assembly_screen.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {


            URL url = null;
            String data = null;
            BufferedReader reader = null;

            try {

                try {
                    // Builds an application/x-www-form-urlencoded body; for example, id_list "12"
                    // gives userId=1969&partyId=12.
                    data = URLEncoder.encode("userId", "UTF-8") + "=" + URLEncoder.encode("1969", "UTF-8");
                    data += "&" + URLEncoder.encode("partyId", "UTF-8") + "=" + URLEncoder.encode(id_list, "UTF-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                try {
                    url = new URL("https://www.server.example/api/v1/feeds");
                    URLConnection conn = null;
                    conn = url.openConnection();
                    // setDoOutput(true) lets the body be written, which turns the HTTP request
                    // into a POST.
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    wr.write(data);
                    wr.flush();
                    wr.close();
                    // Reading the input stream sends the request and waits for the reply, which is
                    // decoded with the platform default charset.
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Read Server Response
                    while ((line = reader.readLine()) != null) {
                        // Append server response in string
                        sb.append(line + "\n");
                    }
                    String text = sb.toString();
                    System.out.println("--text----" + text);

                    // optString gives "" and optJSONArray gives null for absent keys, so a missing
                    // field in a row yields an empty string rather than an exception.
                    JSONObject feedsJSON = new JSONObject(text);
                    status_va = feedsJSON.optString("status");
                    msg_val = feedsJSON.optString("msg");
                    JSONArray parties = feedsJSON.optJSONArray("data");
                    System.out.println("-----parties---" + parties);

                    // Each fetch fills new lists, so a repeated fetch does not duplicate rows and
                    // the list on screen is not changed from this thread.
                    items = new ArrayList<HashMap<String, String>>();
                    items_pan = new ArrayList<HashMap<String, String>>();
                    // If the data array is absent, parties is null and the call to length throws.
                    // The generic catch below then ends parsing, keeping whatever lists exist at
                    // that point.
                    for (int i = 0; i < parties.length(); i++) {
                        JSONObject c = parties.getJSONObject(i);
                        id_party = c.optString("id");
                        party_name = c.optString("party_name");
                        description = c.optString("description");
                        policy = c.optString("policy");
                        biography = c.optString("biography");
                        image = c.optString("image");
                        likes = c.optString("likes");
                        dislikes = c.optString("dislikes");

                        map = new HashMap<String, String>();

                        map.put("id_party", id_party);
                        map.put("party_name",party_name);
                        map.put("description",description);
                        map.put("policy",policy);
                        map.put("biography",biography);
                        map.put("image",image);
                        map.put("likes",likes);
                        map.put("dislikes",dislikes);
                        items.add(map);
                    }
                    // consts rows also go into items, under img_ keys plus description, after the
                    // party rows.
                    JSONArray consts = feedsJSON.optJSONArray("consts");
                    for (int j = 0; j < consts.length(); j++) {
                        JSONObject s = consts.getJSONObject(j);
                        img_id = s.optString("id");
                        img_party_id = s.optString("party_id");
                        img_name = s.optString("name");
                        img_image = s.optString("image");
                        description = s.optString("description");

                        map = new HashMap<String, String>();
                        map.put("img_id", img_id);
                        map.put("img_party_id",img_party_id);
                        map.put("img_name",img_name);
                        map.put("img_image",img_image);
                        map.put("description",description);
                        items.add(map);
                    }
                    // Example: an entry {"id":"5","title":"T"} becomes a map with feed_id 5 and
                    // feed_title T, and with empty feed_party_id, feed_image and feed_description.
                    JSONArray latestFeeds =feedsJSON.optJSONArray("party_latest_feeds");
                    for (int k = 0; k < latestFeeds.length(); k++) {
                        JSONObject p = latestFeeds.getJSONObject(k);
                        feed_id = p.optString("id");
                        feed_party_id = p.optString("party_id");
                        feed_title  = p.optString("title");
                        feed_image  = p.optString("image");
                        feed_description = p.optString("description");
                        System.out.println("--feed_description--two" + feed_description);
                        map = new HashMap<String, String>();
                        map.put("feed_id", feed_id);
                        map.put("feed_party_id",feed_party_id);
                        map.put("feed_title",feed_title);
                        map.put("feed_image",feed_image);
                        map.put("feed_description",feed_description);
                        items_pan.add(map);
                    }
                    System.out.println("---items_pan----"+items_pan);


                } catch (JSONException e) {
                    // A malformed reply is printed, and any other failure, such as a network
                    // error, is dropped silently. In both cases onPostExecute still runs.
                    e.printStackTrace();
                } catch (Exception e) {

                }
            } finally{
                // Closes the reader; the catch also absorbs the case where no reader was ever
                // opened.
                try{reader.close();}catch(Exception ex) {}
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread. Each run wraps its own items_pan list in a new adapter.
            FeedAdapter custom = new FeedAdapter(Assembly_screen.this,items_pan);

            // If the request failed before the lists were replaced, items_pan is still the
            // previous list, which is empty on the first fetch. The list then shows the old rows
            // or none.
            list_feeds.setAdapter(custom);

            // Closes the dialog that onPreExecute opened for this same run.
            progressDialog.dismiss();
            super.onPostExecute(s);
        }
    }
    /**
     * Binds each map of the given list to a layout_feed row: feed_title to name, feed_description
     * to desc, and feed_image through Glide to img.
     */
    public class FeedAdapter extends BaseAdapter {

        ArrayList<HashMap<String, String>> items;
        Context context;

        public FeedAdapter(Context context,ArrayList<HashMap<String, String>> items) {
            this.context = context;
            this.items = items;

        }
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        /**
         * indexOf compares maps by content, so equal rows all report the first one's index; if
         * rows 0 and 2 have the same values, getItemId(2) returns 0.
         */
        @Override
        public long getItemId(int i) {
            return items.indexOf(getItem(i));
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder holder;
            // A row view is inflated only when none is recycled. Its child views are cached in a
            // ViewHolder stored as the view's tag, so later bindings skip findViewById.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.layout_feed, null);
                holder = new ViewHolder();
                holder.txt = (TextView) convertView.findViewById(R.id.name);
                holder.disli = (TextView) convertView.findViewById(R.id.desc);
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            System.out.println("===="+items.get(position).get("feed_title"));
            // Every items_pan row carries all the feed_ keys, so these lookups always find a
            // value, which is empty when the reply lacked that field.
            holder.txt.setText(items.get(position).get("feed_title"));
            holder.disli.setText(items.get(position).get("feed_description"));
            // Glide targets the recycled ImageView, so a request it still holds for an earlier row
            // is replaced by this row's image.
            try {
                Glide.with(context)
                        .load(items.get(position).get("feed_image"))
                        .placeholder(R.drawable.placeholder_1)
                        .crossFade().diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.img);
            }catch (OutOfMemoryError e){

            }

            return convertView;
        }

        private class ViewHolder {
            Button elect_txt;
            TextView txt,disli,like_val;
            ImageView img;

        }

    }
}
