/*
 * Sends POST and GET string requests through one static Volley queue and hands every outcome to
 * the VolleyResponse given at construction, tagged with the caller's code. Each call copies
 * resultContext into listener, may show a progress indicator (GET also adds a full-screen
 * overlay), then enqueues the request. Callbacks run on the main thread and hide those indicators.
 * An error that carries a body is reported as that body's "message" field with code "101", and an
 * error without a response as the error text with "-111". Requests need the Context from the
 * two-argument constructor.
 */
package com.pelretor.utils;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkRequestClass {

	/**
	 * Set from resultContext on each request; the response and error callbacks read this field
	 * when they fire.
	 */
	VolleyResponse listener;
	String requestCode;
	VolleyResponse resultContext;
	Context mContext;
	// One queue for the app: its dispatcher threads serve every request.
	static RequestQueue queue;



	public NetworkRequestClass(VolleyResponse resultContet, Context context){
		mContext = context;
		this.resultContext = resultContet;
	}

	public void makePostRequest(final String url, final Boolean showDialog, final HashMap<String,String> parameters, final String responseCode){
		final ProgressBarHandler mProgressBarHandler = new ProgressBarHandler(mContext);
		requestCode = responseCode;
		if(showDialog){
			try {
				mProgressBarHandler.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		listener = resultContext;
		// Created on the first request and kept for later ones; the application context is used
		// because the static queue outlives any single caller.
		if (queue == null) queue = Volley.newRequestQueue(mContext.getApplicationContext());      // Initialize the request queue
		StringRequest requestPost = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (listener != null){

					// Return the response
					Log.e("Response",response);
					// The caller's responseCode travels with the body, so one listener can tell
					// several pending requests apart.
					listener.onResult(response,responseCode);

					if(showDialog){

						try {
							mProgressBarHandler.hide();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			}
		}
				, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				NetworkResponse response = error.networkResponse;
				if (response != null && response.data != null) {

					if(response.statusCode >0){

						// Decodes the body with the platform default charset. For a body of
						// {"message":"Invalid user"} the listener gets ("Invalid user", "101"); if
						// the body has no such field, nothing is reported.
						String message = new String(response.data);
						String messageFused = trimMessage(message, "message");

						if(messageFused != null){

							listener.onResult(messageFused,"101");
						}

					}

				}
				else {

					if (listener != null){

						// Return the response
						listener.onResult(error.toString(),"-111");
					}
				}
				if(showDialog){

					try {
						mProgressBarHandler.hide();
					} catch (Exception e) {

					}
				}

			}
		})
		{
			@Override
			protected Map<String, String> getParams()
			{
				// Volley form-encodes this map into the POST body.
				return parameters;
			}
		};

		// 40 s timeout with one retry; Volley adds timeout times multiplier on retry, so the
		// second attempt gets 80 s.
		requestPost.setRetryPolicy(new DefaultRetryPolicy(40000,1,1.0f));
		queue.add(requestPost);
	}


	public void makeGetRequest(final String url, final Boolean showDialog, final String responseCode){
		final ProgressBarHandler mProgressBarHandler = new ProgressBarHandler(mContext);
		requestCode = responseCode;
		// Theme_Panel dialog made non-cancelable, so while shown it covers the screen and the back
		// key cannot close it.
		final Dialog mOverlayDialog = new Dialog(mContext, android.R.style.Theme_Panel);
		mOverlayDialog.setCancelable(false);
		if(showDialog){
			try {
				mOverlayDialog.show();
			} catch (Exception e) {

			}
			try {
				mProgressBarHandler.show();
			} catch (Exception e) {

			}
		}

		listener = resultContext;
		try {
			if (queue == null) queue = Volley.newRequestQueue(mContext.getApplicationContext());
		} catch (OutOfMemoryError e1) {

		}      // Initialize the request queue
		StringRequest requestPost = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (listener != null){

					// Return the response
					Log.e("Response",response);
					// Same contract as the POST path: body plus the caller's code.
					listener.onResult(response,responseCode);

					if(showDialog){
						try {
							mOverlayDialog.dismiss();
						} catch (Exception e) {

						}
						try {
							mProgressBarHandler.hide();
						} catch (Exception e) {

						}
					}
				}

			}
		}
				, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				NetworkResponse response = error.networkResponse;
				if (response != null && response.data != null) {

					if(response.statusCode >0){

						String message = new String(response.data);
						String messageFused = trimMessage(message, "message");

						if(messageFused != null){

							listener.onResult(messageFused,"101");
						}

					}

				}
				else {

					if (listener != null){

						// Return the response
						listener.onResult(error.toString(),"-111");
					}
				}

				// On error both indicators are dismissed even if showDialog was false; each call
				// is guarded so a dialog that never showed causes no crash.
				try {
					mOverlayDialog.dismiss();
				} catch (Exception e) {

				}
				try {
					mProgressBarHandler.hide();
				} catch (Exception e) {

				}

			}
		})
		{
		};

		requestPost.setRetryPolicy(new DefaultRetryPolicy(40000,1,1.0f));
		queue.add(requestPost);
	}

	public NetworkRequestClass(VolleyResponse listener){
		this.resultContext = listener;
	}

	/**
	 * Returns obj.getString(key), or null when the text is not a JSON object or lacks the key,
	 * since both raise JSONException. A number value is returned as its text, e.g. {"message":5}
	 * gives "5".
	 */
	public String trimMessage(String json, String key){
		String trimmedString = null;

		try{
			JSONObject obj = new JSONObject(json);
			trimmedString = obj.getString(key);
		} catch(JSONException e){
			e.printStackTrace();
			return null;
		}

		return trimmedString;
	}

}
