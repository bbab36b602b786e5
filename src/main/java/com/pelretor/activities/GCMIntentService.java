/*
 * Receives GCM push messages and turns them into status-bar notifications that open Home.
 * onMessage URL-decodes the "message" extra and hands it to notifyMessage with the "type" extra
 * and, for types "2" and "3", the JSON "data" extra. notifyMessage parses the payload by type and
 * calls generateNotification. Type "2" copies offer details into the launch intent, type "3" first
 * saves a wallet amount to the default preferences, and type "1" is plain text. Notifications are
 * posted only while a non-zero user id is stored in the login preferences.
 */
package com.pelretor.activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.pelretor.R;
import com.pelretor.utils.Global;
import com.pelretor.views.SessionManager;
import com.google.android.gcm.GCMBaseIntentService;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = GCMIntentService.class.getSimpleName();
    private static String pushType = "", user_id = "";
    private static String feed_id = "";
    private static String total_count = "";
    String message;
    private SessionManager sessionManager;

    /**
     * The string passed to the superclass is the sender id list that GCMBaseIntentService
     * registers with.
     */
    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
        Log.e("Notify", "CC");
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {

    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {

    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        // Falls back to the raw text if decoding is not possible
        String urlDecode = intent.getStringExtra("message");
        try {
            // Decoding turns "+" into a space and "%XX" escapes into UTF-8 characters, so
            // "50%25+off" becomes "50% off". A null extra raises the caught NullPointerException
            // and leaves urlDecode null; a malformed escape raises the caught
            // IllegalArgumentException and keeps the raw text.
            urlDecode = URLDecoder.decode(intent.getStringExtra("message"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
        }
        String pushType;
        try {
            // A message without a "type" extra posts nothing. Types "2" and "3" pass the "data"
            // extra on; any other type gets an empty data string, and among those notifyMessage
            // acts only on "1".
            if (intent.getStringExtra("type") != null) {
                pushType = intent.getStringExtra("type");
                if (pushType.equalsIgnoreCase("2")) {
                    String data = intent.getStringExtra("data");
                    notifyMessage(context, urlDecode, data, pushType);
                } else if (pushType.equalsIgnoreCase("3")) {
                    String data = intent.getStringExtra("data");
                    notifyMessage(context, urlDecode, data, pushType);
                } else {
                    notifyMessage(context, urlDecode, "", pushType);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while reading the extras falls back to a plain type "1" notification
            // with the decoded text.
            pushType = "1";
            notifyMessage(context, urlDecode, "", pushType);
        }

    }

    /**
     * Dispatches on pushType. Any failure, such as data that is not JSON, is swallowed by the
     * outer catch, and no notification is posted for that message. Types other than "1", "2" and
     * "3" post nothing.
     */
    private void notifyMessage(Context context, String message, String data, String pushType) {
        try {

            if (pushType.equalsIgnoreCase("2")) {
                JSONObject jsonObject = new JSONObject(data);
                Log.e("ABC", jsonObject.toString());
                String status = jsonObject.optString("status");
                // optString gives "" for an absent status, and a JSON boolean true also reads as
                // "true", so either form passes.
                if (status.equals("true")) {
                    // getJSONObject throws when "offer" is missing, which sends this message to
                    // the outer catch; the optString calls below give "" for absent fields
                    // instead.
                    JSONObject jObj = jsonObject.getJSONObject("offer");
                    String type = jObj.optString("attachmentType");
                    String path = jObj.optString("attachment");
                    String id = jObj.optString("offerId");
                    String des = jObj.optString("description");
                    String offerName = jObj.optString("name");
                    String shareLink = jObj.optString("shareLink");


                    generateNotification(context, message, type, path, id, des, offerName, pushType, shareLink);
                }
            }
            // This is a separate if, not an else-if, so after type "2" the chain is still checked
            // but matches neither "3" nor "1".
            if (pushType.equalsIgnoreCase("3")) {
                JSONObject jsonObject = new JSONObject(data);
                String status = jsonObject.optString("status");
                if (status.equals("true")) {
                    String walletAmount = jsonObject.optString("wallet_amt");

                    try {
                        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                        SharedPreferences.Editor editor = settings.edit();
                        // The wallet amount is stored as the raw string under "amount_mcoins", and
                        // commit writes synchronously. A failure here is reported to Crashlytics,
                        // and the notification below is still posted.
                        editor.putString("amount_mcoins", walletAmount);
                        editor.commit();
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }

                    generateNotification(context, message, "", "", "", "", "", pushType, "");

                }
            } else if (pushType.equalsIgnoreCase("1")) {
                generateNotification(context, message, "", "", "", "", "", pushType, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        // The deleted-message count fills the gcm_deleted string resource. The empty typeNoti
        // below gives the launch intent only an empty "type" extra, so Home receives no offer
        // details.
        String message = context.getResources().getString(R.string.gcm_deleted, total);
        CommonUtilities.displayMessage(context, message);
        // notifies user
        generateNotification(context, message, "", "", "", "", "", "", "");
    }

    @Override
    public void onError(Context context, String errorId) {
        Log.e(TAG, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // log message
        Log.e(TAG, "Received recoverable error: " + errorId);
        // Returning the superclass result leaves the retry decision to the library.
        return super.onRecoverableError(context, errorId);
    }


    /**
     * Builds a notification whose tap opens Home. The offer fields go into the intent only when
     * typeNoti is "2", and Home.displayNotification reads them under the same keys.
     */
    private static void generateNotification(Context context, String message, String type, String path, String offer_id, String description, String offerName, String typeNoti, String share_link) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        long when = System.currentTimeMillis();
        Random random = new Random();
        // nextInt(8999) yields 0 to 8998, so ids run from 1000 to 9998; if two notifications draw
        // the same id, the later one replaces the earlier.
        int notificationID = random.nextInt(8999) + 1000;
        System.out.println("---language--" + Locale.getDefault().toString());
        Intent notificationIntent = new Intent(context, Home.class);
        // CLEAR_TOP with SINGLE_TOP delivers the intent to a running Home through onNewIntent
        // instead of stacking another instance. NEW_TASK is required to start an activity from a
        // service context.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.putExtra("type", typeNoti);
        if (typeNoti.equalsIgnoreCase("2")) {
            notificationIntent.putExtra("notification_message", description);
            notificationIntent.putExtra("offer_id", offer_id);
            notificationIntent.putExtra("offer_path", path);
            notificationIntent.putExtra("offer_type", type);
            notificationIntent.putExtra("offer_name", offerName);
            notificationIntent.putExtra("share_link", share_link);
            Log.e("OfferNotify", offer_id);
        }
        // Casting the current millisecond time to int gives each PendingIntent its own request
        // code. Each notification therefore keeps its own extras rather than matching an earlier
        // pending intent.
        PendingIntent intent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), notificationIntent, 0);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.app_icon).setContentTitle("DEALSPOT").setTicker("").setContentText(message);
        mBuilder.setContentIntent(intent);
        // Only the default sound is requested, and auto-cancel removes the notification once it is
        // tapped.
        mBuilder.setDefaults(Notification.DEFAULT_SOUND);
        mBuilder.setAutoCancel(true);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only notify when a user is logged in
        int useriD = context.getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE).getInt(Global.USER_ID, 0);
        if (useriD != 0) {
            mNotificationManager.notify(notificationID, mBuilder.build());
        }
    }

}
