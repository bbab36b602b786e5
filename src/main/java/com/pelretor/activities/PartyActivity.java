/*
 * Shows a list of parties and a horizontal strip of entries, both filled from a single POST
 * request to a feeds endpoint. onCreate starts the load task and wires up the back arrow and the
 * strip's tap handler. The task's background step parses the reply into items and items_pan, and
 * its post step builds both adapters and the list's tap handler. Tapping a list row opens
 * Assembly_screen with that row's fields as extras, and tapping a strip entry opens a dialog with
 * its image and description. The two lists and the scratch string fields are written on the worker
 * thread and read on the UI thread only after AsyncTask hands control back.
 */
package com.pelretor.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelretor.R;
import com.pelretor.adapters.HLVAdapter;
import com.pelretor.utils.Loader;
import com.like.IconType;
import com.like.LikeButton;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartyActivity extends AppCompatActivity {
    ListView list;
    /**
     * Scratch map that doInBackground replaces with a new instance for each parsed row before
     * adding it to a list.
     */
    HashMap<String, String> map;
    /**
     * Rows for the main ListView, keyed id_party, party_name, description, policy, biography,
     * image, likes and dislikes.
     */
    ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
    /**
     * Per-row scratch values: the parse loop overwrites the first group on every iteration, and
     * the click handler overwrites the second group on every tap.
     */
    String id_party, party_name, description,policy,biography,image,likes,dislikes,status,msg,id_list,des,pol,bio,nmae,img_pr_val,img_id,img_party_id,img_name,img_image;
    private HorizontalListView hlv;
    private HLVAdapter hlvAdapter;
    /**
     * Rows for the horizontal strip, keyed img_id, img_party_id, img_name, img_image and
     * description.
     */
    ArrayList<HashMap<String, String>> items_pan = new ArrayList<HashMap<String, String>>();
    Loader progressDialog;
    /**
     * Kept as a field so the close button's listener in electionuserdialogue can dismiss the
     * dialog it created.
     */
    Dialog dialog;
    private Toolbar mToolbar;
    String img_pr,txt_pr;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_party);
        list = (ListView) findViewById(R.id.list);
        // The task runs before hlv is looked up, but hlv is assigned on the UI thread before
        // onPostExecute can run, so the adapter call there finds it set.
        new load().execute();
        hlv=(HorizontalListView)findViewById(R.id.hlv);
        mToolbar=(Toolbar)findViewById(R.id.toolbar);
        View v = mToolbar.getRootView();
        ImageView menubutton = (ImageView)v.findViewById(R.id.tool_menu);
        ImageView img = (ImageView)v.findViewById(R.id.title_back);

        menubutton.setVisibility(View.GONE);
        img.setVisibility(View.VISIBLE);
        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
        // The listener is attached while items_pan is still empty, but the strip has no adapter
        // until onPostExecute, so any tap index i falls within the filled list.
        hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                electionuserdialogue(PartyActivity.this, items_pan.get(i).get("img_image"), items_pan.get(i).get("description"));

            }
        });

    }
    /**
     * Builds a fresh untitled dialog on each call, with a transparent background so the layout's
     * own shape shows, and fills it with one strip entry's image and text.
     */
    private void electionuserdialogue(Context c,String image, String textdata) {
        dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = dialog.getWindow();
        window.getAttributes().windowAnimations = R.style.Animations_SmileWindow;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.election_person_detail_dialogue);
        dialog.setCancelable(true);
        ImageView img = (ImageView) dialog.findViewById(R.id.img_thumbnail);
        ImageView close = (ImageView) dialog.findViewById(R.id.dialogue_close);
        TextView text = (TextView) dialog.findViewById(R.id.status);
        text.setText(textdata);
        // The image is loaded with the application context, and DiskCacheStrategy.ALL caches it on
        // disk so later opens of the same URL can skip the network.
        Glide.with(getApplicationContext()).load(image).placeholder(R.drawable.placeholder_1).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(img);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();


    }

    /**
     * Binds each map in items to a party_layout_adapter row showing its description, two counts,
     * party name and a circle-cropped image.
     */
    public class PartyAdapter extends BaseAdapter {

        Context context;
        ArrayList<HashMap<String, String>> items;

        public PartyAdapter(Context context,

                                         ArrayList<HashMap<String, String>> items) {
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

        @Override
        public long getItemId(int i) {

            // indexOf compares maps by content, so two rows with equal maps both return the first
            // one's index; for example, identical maps at 0 and 2 both give 0.
            return items.indexOf(getItem(i));
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A new row is inflated only when no recycled view is passed in, and the ViewHolder
            // stored in the tag saves repeating findViewById on reuse.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.party_layout_adapter,

                        null);
                holder = new ViewHolder();
                holder.txt = (TextView) convertView.findViewById(R.id.txt);
                holder.disli = (TextView) convertView.findViewById(R.id.disli);
                holder.like_val = (TextView) convertView.findViewById(R.id.like_val);
                holder.img=(ImageView)convertView.findViewById(R.id.img);
                holder.elect_txt=(TextView)convertView.findViewById(R.id.elect_txt);
                holder.like=(LikeButton)convertView.findViewById(R.id.like_button);
                holder.dislike=(LikeButton)convertView.findViewById(R.id.dislike_button);
                // Both like buttons get the thumb icon once, at inflation, so recycled rows keep
                // it.
                holder.like.setIcon(IconType.Thumb);
                holder.dislike.setIcon(IconType.Thumb);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Text is set on every call, so a recycled view shows the current position's values
            // rather than its previous ones.
            holder.txt.setText(items.get(position).get("description"));
            holder.disli.setText(items.get(position).get("likes"));
            holder.like_val.setText(items.get(position).get("dislikes"));
            holder.elect_txt.setText(items.get(position).get("party_name"));



            // If starting the image load throws OutOfMemoryError, the error is swallowed and the
            // row is still returned with its text set.
            try {
                Glide.with(context)
                        .load(items.get(position).get("image"))
                        .placeholder(R.drawable.placeholder_1)
                        .crossFade()
                        .bitmapTransform(new CropCircleTransformation(Glide.get(context).getBitmapPool()))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.img);
            } catch (OutOfMemoryError e) {

            }

            return convertView;
        }

        private class ViewHolder {
            TextView txt;
            ImageView img;
            TextView disli,elect_txt,like_val;
            LikeButton like,dislike;
        }

    }
    /**
     * Fetches and parses the feed off the UI thread and fills items and items_pan; onPostExecute
     * then binds them, and the loader stays on screen from onPreExecute until that point.
     */
    class load extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            progressDialog=new Loader(PartyActivity.this);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {

            // Builds a URL-encoded form body with userId and partyId; if encoding fails, data
            // stays null and the write below sends the text "null".
            String data = null;
            try {
                data = URLEncoder.encode("userId", "UTF-8")
                        + "=" +URLEncoder.encode("1969", "UTF-8");

                data += "&" + URLEncoder.encode("partyId", "UTF-8") + "="
                        + URLEncoder.encode("0", "UTF-8");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            BufferedReader reader =null;

            // Send data
            try
            {

                // Defined URL  where to send data
                URL url = new URL("https://api.example/api/v1/feeds");

                // Send POST data request

                URLConnection conn = url.openConnection();
                // setDoOutput makes the connection send the body, so the request goes out as a
                // POST.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write( data );
                wr.flush();
                // The body is flushed and closed before getInputStream, which is what sends the
                // request and waits for the reply.
                wr.close();

                // Get the server response

                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;

                // Read Server Response
                while((line = reader.readLine()) != null)
                {
                    // Append server response in string
                    sb.append(line + "\n");
                }


                String text = sb.toString();
                System.out.println("--text----"+text);
                // A reply that is not JSON throws JSONException here, is logged, and leaves both
                // lists exactly as they were before this run.
                JSONObject feedsJSON = new JSONObject(text);

                status = feedsJSON.optString("status");
                msg = feedsJSON.optString("msg");
                JSONArray parties = feedsJSON.optJSONArray("data");
                System.out.println("-----parties---"+parties);
                // Both lists are cleared only after parsing succeeds, so a failed fetch never
                // empties rows shown earlier.
                items.clear();
                items_pan.clear();
                // If the reply has no data array, optJSONArray gives null and length() throws a
                // NullPointerException; the generic catch swallows it, leaving both lists empty
                // after the clears.
                for (int i = 0; i < parties.length(); i++) {

                    JSONObject c = parties.getJSONObject(i);

                    id_party = c.optString("id");
                    party_name = c.optString("party_name");
                    description = c.optString("description");
                    policy = c.optString("policy");
                    biography=c.optString("biography");
                    image= c.optString("image");
                    likes= c.optString("likes");
                    dislikes= c.optString("dislikes");

                    map = new HashMap<String, String>();

                    map.put("id_party", id_party);
                    map.put("party_name", party_name);
                    map.put("description", description);
                    map.put("policy", policy);
                    map.put("biography", biography);
                    map.put("image", image);
                    map.put("likes", likes);
                    map.put("dislikes", dislikes);
                    items.add(map);
                }

                // If consts is missing, the same NullPointerException path leaves items filled and
                // items_pan empty, so the list shows rows and the strip shows none.
                JSONArray consts = feedsJSON.optJSONArray("consts");
                for (int j = 0; j < consts.length(); j++) {

                    JSONObject s = consts.getJSONObject(j);

                    img_id = s.optString("id");
                    img_party_id = s.optString("party_id");
                    img_name = s.optString("name");
                    img_image= s.optString("image");
                    // Reuses the description field that the party loop wrote; each strip map gets
                    // its own copy taken at this step.
                    description= s.optString("description");

                    // Entries for the horizontal list
                    map = new HashMap<String, String>();

                    map.put("img_id", img_id);
                    map.put("img_party_id", img_party_id);
                    map.put("img_name", img_name);
                    map.put("img_image", img_image);
                    map.put("description", description);
                    Log.e("AA10",""+description);
                    items_pan.add(map);
                }



            }

            catch(JSONException e){
                e.printStackTrace();
            }
            catch(Exception ex)
            {
            }
            finally
            {
                try
                {

                    // If the connection failed before reader was assigned, this throws a
                    // NullPointerException, which the empty catch below swallows.
                    reader.close();
                }

                catch(Exception ex) {}
            }

            // The result is always null; onPostExecute ignores it and reads the shared lists
            // instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // Runs on the UI thread after doInBackground, so the lists it reads are complete, or
            // empty if parsing failed.
            PartyAdapter custom = new PartyAdapter(
                    PartyActivity.this, items);
            list.setAdapter(custom);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Copies the tapped row's fields into the shared fields and then into extras,
                    // so Assembly_screen gets them under the keys img_pr_val, nmae, des, pol, bio
                    // and id_list.
                    Intent in=new Intent(getApplicationContext(),Assembly_screen.class);
                    id_list=items.get(i).get("id_party");
                    System.out.println("---id_list---"+id_list);
                    des=items.get(i).get("description");
                    pol=items.get(i).get("policy");
                    bio=items.get(i).get("biography");
                    nmae=items.get(i).get("party_name");
                    img_pr_val=items.get(i).get("image");
                    in.putExtra("img_pr_val", img_pr_val);
                    in.putExtra("nmae",nmae);
                    in.putExtra("des",des);
                    in.putExtra("pol",pol);
                    in.putExtra("bio",bio);
                    in.putExtra("id_list",id_list);
                    startActivity(in);
                    // Passing 0 for both animations makes the switch to the new screen instant.
                    PartyActivity.this.overridePendingTransition(0, 0);

                }
            });
            // Strip entries are bound here; their taps go to the listener set in onCreate, which
            // reads items_pan by the same index.
            hlvAdapter=new HLVAdapter(PartyActivity.this,items_pan);
            hlv.setAdapter(hlvAdapter);
            // Dismissed after both adapters are set, so the loader covers the whole fetch,
            // including failed ones that leave the lists empty.
            progressDialog.dismiss();
            super.onPostExecute(result);
        }

    }
}
