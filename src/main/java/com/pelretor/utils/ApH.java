/*
 * Each constructor fixes the body and its content type once; result then runs post on an AsyncTask
 * and passes the text to the callback. post writes the body as UTF-8, reads the success or error
 * stream depending on the status code, and disconnects in finally.
 */
package com.pelretor.utils;

import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Posts one API call off the main thread: a JSONObject goes as a JSON body, a NameValuePair list as
 * a form. The response body, or "" when none came, is handed to OnApihit on the main thread.
 */
public class ApH {
    private final String url;
    private final String body;
    private final String contentType;

    public ApH(String url, JSONObject params) {
        this.url = url;
        // String.valueOf turns a null params object into the text "null".
        this.body = String.valueOf(params);
        this.contentType = "application/json; charset=UTF-8";
    }

    public ApH(String url, List<NameValuePair> params) {
        this.url = url;
        StringBuilder form = new StringBuilder();
        try {
            for (NameValuePair pair : params) {
                // Pairs are joined with & and each name and value is URL-encoded; for example a=1
                // and b="x y" give a=1&b=x+y, and a null value is sent as empty.
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        this.body = form.toString();
        this.contentType = "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /**
     * Each call starts a new task, so calling result twice posts twice.
     */
    public void result(final OnApihit onApihit) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return post();
            }

            @Override
            protected void onPostExecute(String response) {
                onApihit.result(response);
            }
        }.execute();
    }

    private String post() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", contentType);
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // For status 400 and above the error stream is read, so the server's error body still
            // reaches the callback; that stream may be null, which gives "".
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in == null) return "";
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the response in 4096-byte chunks until read returns -1 at the end of the
            // stream.
            for (int n; (n = in.read(buffer)) != -1; ) response.write(buffer, 0, n);
            in.close();
            return response.toString("UTF-8");
        } catch (Exception e) {
            // Timeouts, bad URLs and I/O failures are logged under the URL and reported as an
            // empty string instead of an exception.
            Log.e("ApH", url, e);
            return "";
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
