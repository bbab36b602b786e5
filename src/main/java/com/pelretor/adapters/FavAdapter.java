/*
 * Lists offers in home_adapter rows and opens OfferDetail on a tap, passing the row's map. The
 * constructor switches on the shared refresh indicator, disables pull-to-refresh and starts the
 * LoadSavedOffers background task, which form-posts the user id and prints the reply; when the
 * task finishes, the indicator is switched off. Rows are built from whatever maps the list holds.
 */
package com.pelretor.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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
import com.pelretor.utils.Global;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class FavAdapter extends BaseAdapter {
    /**
     * Created empty by the constructor; each map is read by "store_name", "city_name", "name" and
     * "attachment".
     */
    ArrayList<HashMap<String, String>> list;
    Context context;
    SwipeRefreshLayout swipe;
    String requestName = "get_saved_offers";
    String lat, lng;

    public FavAdapter(Context context, SwipeRefreshLayout swipe, String lat, String lng) {
        this.context = context;
        this.swipe = swipe;
        this.lat = lat;
        this.lng = lng;
        list = new ArrayList<>();
        // Switching the indicator on is posted to the view's message queue, so it runs after the
        // current pass rather than inside the constructor.
        this.swipe.post(new Runnable() {
            @Override
            public void run() {
                FavAdapter.this.swipe.setRefreshing(true);
            }
        });
        // Pull-to-refresh is disabled, and no refresh listener is registered here, so only the
        // background task controls the indicator.
        this.swipe.setEnabled(false);
        // AsyncTask.execute is called from the constructor, so the adapter has to be created on
        // the main thread.
        new LoadSavedOffers().execute();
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
        View row = inflater.inflate(R.layout.home_adapter, parent, false);

        TextView tagview = (TextView) row.findViewById(R.id.home_tag_textview);
        TextView locview = (TextView) row.findViewById(R.id.home_adapter_location);
        TextView descview = (TextView) row.findViewById(R.id.home_adapter_text);
        ImageView image = (ImageView) row.findViewById(R.id.home_adapter_image);
        ImageView view = (ImageView) row.findViewById(R.id.home_tag_img);

        tagview.setText(list.get(position).get("store_name"));
        locview.setText(list.get(position).get("city_name"));
        descview.setText(list.get(position).get("name"));

        Glide.with(context)
                .load(list.get(position).get("attachment"))
                .into(image);
        Glide.with(context).load(list.get(position).get("attachment")).into(image);

        // The row's map is passed whole under the key "Arraylist"; a HashMap goes into the Intent
        // as a Serializable extra.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(context, OfferDetail.class);
                in.putExtra("Arraylist", list.get(position));
                context.startActivity(in);
            }
        });


        return row;
    }

    /**
     * The network work runs in doInBackground off the main thread, and onPostExecute runs back on
     * the main thread to stop the indicator.
     */
    class LoadSavedOffers extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("http://api.example/userpanel/api/v4/api.php?request=get_saved_offers");

            try {

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                // The user id is sent as a form field in decimal text, and it is "0" when no login
                // is stored.
                nameValuePairs.add(new BasicNameValuePair("userId", "" + context.getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE).getInt(Global.USER_ID, 0)));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = null;
                try {
                    // An I/O failure during execute returns early with null, but onPostExecute
                    // still runs and clears the indicator.
                    response = httpclient.execute(httppost);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
                // The reply body is read into a string and printed to standard output.
                String responseStr = EntityUtils.toString(response.getEntity());

                System.out.println("--responseStrresponseStr----" + responseStr);

            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            }
            // Every path returns null, so onPostExecute gets no payload and only stops the
            // indicator.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            swipe.setRefreshing(false);
        }
    }
}
