/*
 * Shows an offer in a dialog whose middle part depends on the type: an image loaded by Glide, a
 * video streamed in a VideoView, audio played through MediaPlayer when the play icon is tapped, or
 * a static text view. The dialog's buttons save the offer by POST through NetworkRequestClass with
 * this object as listener, share it through a chooser, or close it. onResult acts on
 * "save_offer_result" with a toast and on "logout_result" by stopping the beacon service and
 * returning to the splash screen. Fields keep the latest dialog's context and views so the
 * listeners and BackgroundAsyncTask can reach them, so showNotificationOffer must run first.
 */
package com.pelretor.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelretor.R;
import com.pelretor.activities.SplashActivity;

import java.io.IOException;
import java.util.HashMap;

import org.altbeacon.beacon.service.BeaconService;
import org.json.JSONObject;

public class NotificationDialogue implements VolleyResponse{

    /**
     * Audio player for the current dialog; replaced on each play tap and released when the dialog
     * closes.
     */
    MediaPlayer mediaPlayer;
    VideoView videoView;
    ImageView cross, play_icon, offer_image, offerImg;
    ProgressBar pBar;
    /**
     * path and offer_id are kept for shareToApps, which builds its text from them.
     */
    String path, offer_id;
    /**
     * Created on the first save and reused for later saves.
     */
    NetworkRequestClass request;
    TextView save_offer;
    String offerName;
    String val;
    /**
     * Context of the latest dialog; the logout branch casts it to Activity to finish it.
     */
    Context c;
    public void showNotificationOffer(Context ca, final String offer_id, final String path, String type, String description, String offerName, final String shareLink) {
        c = ca;
        this.offer_id = offer_id;
        this.offerName = offerName;
        this.path = path;
        try{
            // Any exception while building the dialog is printed and the dialog is not shown; a
            // null type fails this way.
            try {final Dialog d = new Dialog(c,R.style.ConfirmDialog);

                d.setCancelable(true);
                d.setCanceledOnTouchOutside(false);
                d.getWindow().setGravity(Gravity.CENTER);
                d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                d.setContentView(R.layout.show_special_offer);
                WindowManager.LayoutParams lp = d.getWindow().getAttributes();
                // A zero dim amount leaves the screen behind the dialog undarkened.
                lp.dimAmount = 0.0f;
                d.getWindow().setAttributes(lp);
                d.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
                offer_image = (ImageView) d.findViewById(R.id.offer_image);
                save_offer = (TextView) d.findViewById(R.id.save_offer);

                TextView share_offer = (TextView) d.findViewById(R.id.share_offer);
                cross = (ImageView) d.findViewById(R.id.cross);
                videoView = (VideoView) d.findViewById(R.id.videoView);
                TextView offer_tag_name = (TextView) d.findViewById(R.id.offer_tag_name);
                // Lets a long description scroll inside its TextView.
                offer_tag_name.setMovementMethod(new ScrollingMovementMethod());
                TextView offer_name = (TextView) d.findViewById(R.id.offer_name);
                pBar = (ProgressBar) d.findViewById(R.id.pBar);
                final RelativeLayout video_layout = (RelativeLayout) d.findViewById(R.id.video_layout);
                play_icon = (ImageView) d.findViewById(R.id.play_icon);
                final RelativeLayout offer_section = (RelativeLayout) d.findViewById(R.id.offer_section);
                offerImg = (ImageView) d.findViewById(R.id.offerImg);


                offer_name.setText(offerName);
                offer_tag_name.setText(description);
                // type is matched ignoring case; any other value leaves the layout's default
                // visibilities.
                if (type.equalsIgnoreCase("image")) {
                    video_layout.setVisibility(View.GONE);
                    pBar.setVisibility(View.GONE);
                    offer_image.setVisibility(View.VISIBLE);
                    offerImg.setVisibility(View.GONE);
                    try {
                        Glide.with(c)
                                .load(path)
                                .placeholder(R.drawable.placeholde_2)
                                .crossFade()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(offer_image);
                    } catch (OutOfMemoryError ex) {
                        ex.printStackTrace();
                    }
                } else if (type.equalsIgnoreCase("video")) {
                    video_layout.setVisibility(View.VISIBLE);
                    offer_image.setVisibility(View.GONE);
                    offerImg.setVisibility(View.GONE);
                    // The task hands the URI back to the UI thread, where the VideoView is set up.
                    new BackgroundAsyncTask().execute(path);

                } else if (type.equalsIgnoreCase("text")) {
                    // Text offers hide the whole media section and show only the fixed offerImg
                    // view.
                    offer_section.setVisibility(View.GONE);
                    offerImg.setVisibility(View.VISIBLE);
                    pBar.setVisibility(View.GONE);


                }

                else if(type.equalsIgnoreCase("audio")){
                    System.out.println("----audio--alex--");
                    video_layout.setVisibility(View.VISIBLE);
                    play_icon.setVisibility(View.VISIBLE);
                    offer_image.setVisibility(View.GONE);
                    // INVISIBLE keeps the video's space so video_layout still holds the play icon.
                    videoView.setVisibility(View.INVISIBLE);
                    offerImg.setVisibility(View.GONE);
                    pBar.setVisibility(View.GONE);
                    System.out.println("----path----"+path);
                    play_icon.setVisibility(View.VISIBLE);

                    play_icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Uri mp3 = Uri.parse(path);
                                System.out.println("----mp3----"+mp3);
                                // A new player is built on each tap, and the earlier one released.
                                // It is prepared off the UI thread and starts once ready.
                                if (mediaPlayer != null) {
                                    mediaPlayer.release();
                                }
                                mediaPlayer = new MediaPlayer();
                                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                // Context-based setDataSource accepts content, file and network
                                // URIs parsed from path.
                                mediaPlayer.setDataSource(c, mp3);
                                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        mp.start();
                                    }
                                });
                                mediaPlayer.prepareAsync();
                                mediaPlayer.setOnCompletionListener(onCompletionListener);
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (SecurityException e) {
                                e.printStackTrace();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                cross.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v){
                        // cancel() also triggers the dismiss listener below, which releases audio.
                        d.cancel();
                    }
                });
                // Closing the offer stops its audio.
                d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                        }
                    }
                });
                save_offer.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v){
                        // The reply returns through onResult with code "save_offer_result".
                        saveNotificationOffer(offer_id);
                    }
                });
                share_offer.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v){
                        shareToApps();
                    }
                });

                d.show();

            } catch (Exception e) {
                e.printStackTrace();

            }
        }catch (Exception ed){
            ed.printStackTrace();
        }
    }

    /**
     * Shares plain text of offer name, media path and offer id, each on its own line, through the
     * system chooser.
     */
    public void shareToApps(){
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, offerName+"\n"+path+"\n"+offer_id);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        c.startActivity(Intent.createChooser(shareIntent, "Share"));
    }

    /* Releases the audio player once playback has finished.
 */
    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {

        // Stops, resets and releases the finished player, freeing it without waiting for the
        // dialog to close.
        public void onCompletion(MediaPlayer mp) {
            mp.stop();
            mp.reset();
            mp.release();
        }
    };
    /**
     * Both branches send the same POST built from AsynWebReqUtils.getSaveOffer, with a progress
     * indicator; they differ only in whether a request object already exists.
     */
    private void saveNotificationOffer(String offerId) {
        try {
            if (request == null) {

                request = new NetworkRequestClass(this, c);
                HashMap<String, String> params = new HashMap<>();
                params = AsynWebReqUtils.getSaveOffer(c, offerId);
                request.makePostRequest("https://offers.example/userpanel/api/v4/api.php?request=save_offer", true, params,
                        "save_offer_result");
            } else {
                HashMap<String, String> params = new HashMap<>();
                params = AsynWebReqUtils.getSaveOffer(c, offerId);
                request.makePostRequest("https://offers.example/userpanel/api/v4/api.php?request=save_offer", true, params,
                        "save_offer_result");

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Results containing "NETWORK_UNAVAILABLE" are ignored. Error codes "101" and "-111" match
     * neither branch, so failed requests show nothing.
     */
    public void onResult(String result, String responseCode){
        String resultGet = result;
        if(!resultGet.contains("NETWORK_UNAVAILABLE")){
            if(responseCode.equals("save_offer_result")){
                try{
                    JSONObject jsonObject = new JSONObject(resultGet);
                    String status = jsonObject.optString("status");
                    // optString gives "" for a missing field, so only a status of exactly "true"
                    // produces the toast of the "success" text; parse failures are swallowed.
                    if(status.equals("true")){
                        new CommonUtils().toast(c, jsonObject.optString("success"));
                    }

                }catch (Exception e){

                }
            }else if(responseCode.equals("logout_result")){
                // Each step has its own try, so a failure to stop the beacon service does not
                // block the move to the splash screen.
                try{
                    try{
                        Intent mIntent = new Intent(c, BeaconService.class);
                        c.stopService(mIntent);
                    }catch (Exception e){

                    }
                    try{
                        Intent intent = new Intent(c, SplashActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        c.startActivity(intent);

                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
                        SharedPreferences.Editor editor123 = pref.edit();

                        // IMAGE_URL is cleared with commit, which writes before returning, so the
                        // activity finishes after the value is stored.
                        editor123.putString("IMAGE_URL", "");
                        editor123.commit();
                        ((Activity) c).finish();
                    }catch (Exception e){

                    }

                }catch (Exception e){

                }
            }

        }
    }
    /**
     * Video loader: doInBackground only parses the URI and publishes it, so all VideoView work
     * happens in onProgressUpdate on the UI thread.
     */
    public class BackgroundAsyncTask extends AsyncTask<String, Uri, Void> {

        MediaController media;

        @Override
        protected void onPreExecute() {
            // The progress bar stays visible until the video is prepared.
            pBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params) {

            try {
                Uri uri = Uri.parse(params[0]);


                // Passes the parsed URI to onProgressUpdate, which runs on the UI thread where
                // views may be touched.
                publishProgress(uri);


            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(final Uri... uri) {

            try {

                media = new MediaController(c);
                videoView.setMediaController(media);
                media.setPrevNextListeners(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                });


                // The playback controls stay on screen for ten seconds.
                media.show(10000);

                // White covers the view until the first frame is ready, then becomes transparent.
                videoView.setBackgroundColor(Color.WHITE);

                videoView.setVideoURI(uri[0]);


                videoView.requestFocus();
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {


                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        videoView.start();
                        videoView.setBackgroundColor(Color.TRANSPARENT);
                        pBar.setVisibility(View.GONE);
                    }
                });

                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(final MediaPlayer mp) {

                        // When playback ends the play icon appears; tapping it resets the finished
                        // player, sets the same URI again, restarts and hides the icon.
                        play_icon.setVisibility(View.VISIBLE);
                        play_icon.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                mp.reset();
                                videoView.setVideoURI(uri[0]);
                                videoView.start();
                                play_icon.setVisibility(View.GONE);
                            }
                        });
                    }
                });


            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            }

        }
    }

}
