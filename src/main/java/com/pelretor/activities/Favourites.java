/*
 * Shows the first of the user's saved offers. LoadSavedOffers posts the stored user id to the
 * saved-offers endpoint off the UI thread. Its onPostExecute parses "payload", fills in the first
 * entry's name and description, and switches the image, video and text panels according to its
 * "type". BackgroundAsyncTask turns a URL string into a Uri and, through publishProgress, sets up
 * the VideoView on the UI thread: playback starts once prepared, and a play icon offers a replay
 * when playback ends. The views and context it uses are fields assigned in init before
 * LoadSavedOffers is started.
 */
package com.pelretor.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelretor.R;
import com.pelretor.utils.CommonUtils;
import com.pelretor.utils.Global;
import com.pelretor.utils.NetworkRequestClass;

import java.io.IOException;
import java.util.ArrayList;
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
import org.json.JSONArray;
import org.json.JSONObject;

public class Favourites extends Activity {
	
	ListView list;
	
	ProgressBar pBar;
	Toolbar mToolbar;
	Context context;
	String val,path,offerName;
	VideoView videoView;
	ImageView play_icon,offer_image,offerImg;
	TextView offer_tag_name,offer_name;
	NetworkRequestClass request;
	/**
	 * Sent as the "request" query parameter of the POST URL.
	 */
	String savedOffersRequest = "get_saved_offers";
	RelativeLayout catlayout,video_layout,offer_section;
	String offer_id;
	MediaPlayer mediaPlayer;

	SwipeRefreshLayout swipe;


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favourite_screen);
		init();
	}
	
	private void init() {
		context=this;
		list=(ListView)findViewById(R.id.fav_list);
		swipe = (SwipeRefreshLayout)findViewById(R.id.swipe);
		swipe.setVisibility(View.GONE);


		offer_image=(ImageView)findViewById(R.id.offer_image);
		videoView=(VideoView)findViewById(R.id.videoView);
		offer_tag_name=(TextView)findViewById(R.id.offer_tag_name);
		// ScrollingMovementMethod lets a long description scroll inside its TextView instead of
		// being cut off.
		offer_tag_name.setMovementMethod(new ScrollingMovementMethod());
		offer_name=(TextView)findViewById(R.id.offer_name);
		pBar=(ProgressBar)findViewById(R.id.pBar);
		catlayout=(RelativeLayout)findViewById(R.id.categoryLay);
		video_layout=(RelativeLayout) findViewById(R.id.video_layout);
		play_icon=(ImageView)findViewById(R.id.play_icon);
		offer_section=(RelativeLayout)findViewById(R.id.offer_section);
		offerImg=(ImageView)findViewById(R.id.offerImg);
		mToolbar = (Toolbar)findViewById(R.id.toolbar);

		final View view = mToolbar.getRootView();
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
        new LoadSavedOffers().execute();
	}

	/**
	 * doInBackground only parses the string; publishProgress hands the Uri to onProgressUpdate,
	 * which runs on the UI thread, where the VideoView and MediaController must be touched. pBar
	 * is shown in onPreExecute and hidden only when the video is prepared.
	 */
	class BackgroundAsyncTask extends AsyncTask<String, Uri, Void> {
		MediaController media;

		@Override
		protected void onPreExecute() {
			pBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected  void onProgressUpdate(final Uri... uri) {
			try{
			    media=new MediaController(context);
				videoView.setMediaController(media);
				media.setPrevNextListeners(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Next button clicked
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Previous button clicked
					}
				});
				// Keeps the controls on screen for 10000 ms before they auto-hide.
				media.show(10000);
				// The white background covers the view until playback starts; onPrepared sets it
				// back to transparent so the frames show.
				videoView.setBackgroundColor(Color.WHITE);
				videoView.setVideoURI( uri[0]);
				videoView.requestFocus();
				// Start playback once the video is prepared
				videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer arg0) {
						videoView.start();
						videoView.setBackgroundColor(Color.TRANSPARENT);
						pBar.setVisibility(View.GONE);
					}
				});
				// When video end
				videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(final MediaPlayer mp) {
						play_icon.setVisibility(View.VISIBLE);
						play_icon.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// A replay resets the finished player, sets the same Uri again and
								// starts it, then hides the icon until the next completion.
								mp.reset();
								videoView.setVideoURI( uri[0]);
								videoView.start();
								play_icon.setVisibility(View.GONE);
							}
						});
					}
				});
			}catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} 
		}

		@Override
		protected Void doInBackground(String... params) {
			try{
				// Uri.parse does not check the string, so a bad address surfaces later as a
				// VideoView playback error, not here.
				Uri uri=Uri.parse(params[0]);
				publishProgress(uri);
			}catch (Exception e) {

				e.printStackTrace();
			}
			
			return null;
			
		}
		
	}

	// Loads the saved offers
	class LoadSavedOffers extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// res stays empty whenever the request fails. onPostExecute then passes "" to
			// JSONObject, which throws, and the catch there swallows it, so the screen shows no
			// message.
			String res="";
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("http://offers-backend.example/userpanel/api/v4/api.php?request="+savedOffersRequest);

			try {

				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);
				// The user id from the login preferences, 0 if none is stored, is sent as a
				// form-encoded field.
				nameValuePairs.add(new BasicNameValuePair("userId", ""+
						getSharedPreferences(Global.PREF_LOGIN,
								Context.MODE_PRIVATE).getInt(Global.USER_ID, 0)
						+ ""));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request
				HttpResponse response = null;
				try {
					response = httpclient.execute(httppost);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (response == null) {
					return res;
				}

				String responseStr = EntityUtils.toString(response.getEntity());
				System.out.println("--responseStrresponseStr----"+responseStr);
				res= responseStr;

			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			
			} finally {
				// The shutdown is in finally, so the connection manager is released after both
				// success and failure.
				httpclient.getConnectionManager().shutdown();
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {
				JSONObject obj1=new JSONObject(result);
				JSONArray arr=new JSONArray(obj1.getString("payload"));

				// Only the entry at index 0 is displayed; any further saved offers are ignored.
				if(arr.length() > 0) {
					JSONObject obj=new JSONObject(arr.getString(0));
					offer_name.setText(obj.getString("name"));
					offer_tag_name.setText(obj.getString("description"));
					String type=obj.getString("type");
					// optString yields "" for a missing attachment. A missing name, description or
					// type instead throws and abandons the update.
					path=obj.optString("attachment");
					// Type matching ignores case. A type other than the four handled leaves every
					// panel as the layout defines it.
					if(type.equalsIgnoreCase("image")){
						video_layout.setVisibility(View.GONE);
						pBar.setVisibility(View.GONE);
						offer_image.setVisibility(View.VISIBLE);
						offerImg.setVisibility(View.GONE);
						try {
							Glide.with(context).load(path).placeholder(R.drawable.placeholde_2).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(offer_image);
						} catch (java.lang.OutOfMemoryError e) {
							e.printStackTrace();
						}
					} else if(type.equalsIgnoreCase("video")){
						// For a video offer, all media views and the progress bar are hidden, so
						// only the name and description remain.
						video_layout.setVisibility(View.GONE);
						offer_image.setVisibility(View.GONE);
						offerImg.setVisibility(View.GONE);
						pBar.setVisibility(View.GONE);
					} else if (type.equalsIgnoreCase("text")) {
						// For a text offer, the whole offer section is hidden and the offerImg
						// view is shown in its place.
						offer_section.setVisibility(View.GONE);
						offerImg.setVisibility(View.VISIBLE);
						pBar.setVisibility(View.GONE);
					} else if(type.equalsIgnoreCase("audio")){
						System.out.println("----audio--dev--");
						// For audio, the video layout is shown with the VideoView invisible, so
						// only the play icon appears in that area.
						video_layout.setVisibility(View.VISIBLE);
						play_icon.setVisibility(View.VISIBLE);
						offer_image.setVisibility(View.GONE);
						videoView.setVisibility(View.INVISIBLE);
						offerImg.setVisibility(View.GONE);
						pBar.setVisibility(View.GONE);
						System.out.println("----path----"+path);
						play_icon.setVisibility(View.VISIBLE);

					}
				} else {
						// An empty payload hides the category layout and shows a toast.
						catlayout.setVisibility(View.GONE);
						new CommonUtils().toast(Favourites.this,"No offers nearby");
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}



}
