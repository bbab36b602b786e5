package com.pelretor.activities;

import android.content.Context;
import android.content.Intent;

/**
 * Constants for push-message registration, plus a helper that broadcasts text for the UI to
 * display.
 */
public class CommonUtilities {

	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID"; // Place here your
															// Google project
															// id
	static final String DISPLAY_MESSAGE_ACTION = "com.buckett.activity.DISPLAY_MESSAGE";
	static final String EXTRA_MESSAGE = "message";
	public static final String NETWORK_UNAVAILABLE = "NETWORK_UNAVAILABLE";

	/**
	 * Notifies UI to display a message.
	 * 
	 * @param context
	 *            application's context.
	 * @param message
	 *            message to be displayed.
	 */
	public static void displayMessage(Context context, String message) {
		// Receivers must filter on this action and read the text under EXTRA_MESSAGE.
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}

	public static final String SERVER_URL = "http://10.0.2.2/gcm_server_php/register.php";
	static final String TAG = "XTAG GCM";

}
