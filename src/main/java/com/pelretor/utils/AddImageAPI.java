/*
 * Runs the upload in doInBackground and calls the callback in onPostExecute, so the caller's code
 * runs on the main thread. The multipart body holds a "userId" text part and an "image" file part
 * read from filePath. The request value is appended to the query string without URL-encoding.
 */
package com.pelretor.utils;

import android.content.Context;
import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.File;

/**
 * Uploads an image file with the user's id as a multipart form to the api.php request named by
 * request, and hands the response body ("" when none came) to OnApihit.
 */
public class AddImageAPI extends AsyncTask<Void, Void, String> {
    Context context;
    String filePath, request;
    OnApihit onApihit;

    public AddImageAPI(Context context, String filePath, OnApihit onApihit, String request) {
        this.context = context;
        this.filePath = filePath;
        this.onApihit = onApihit;
        this.request = request;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("http://offers.example/userpanel/api/v4/api.php?request=" + request);
            // The user id falls back to 0 when nobody is logged in; a missing file or a network
            // error reaches the catch and yields "".
            httppost.setEntity(MultipartEntityBuilder.create()
                    .addTextBody("userId", "" + context.getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE).getInt(Global.USER_ID, 0))
                    .addBinaryBody("image", new File(filePath))
                    .build());
            HttpResponse response = httpclient.execute(httppost);
            // The body is returned whatever the status code, so an error page also reaches the
            // callback.
            return EntityUtils.toString(response.getEntity());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    protected void onPostExecute(String response) {
        onApihit.result(response);
    }
}
