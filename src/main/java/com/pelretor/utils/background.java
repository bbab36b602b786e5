/*
 * Runs GetDeviceId.registerInBackground on an AsyncTask worker thread. The GetDeviceId object is
 * created in the constructor, on the thread that builds the task.
 */
package com.pelretor.utils;

import android.content.Context;
import android.os.AsyncTask;

class background extends AsyncTask<Void, Void, Void> {

    Context context;
    GetDeviceId device;

    public background(Context context) {
        this.context = context;
        device = new GetDeviceId(context);
    }

    @Override
    protected Void doInBackground(Void... params) {
        device.registerInBackground(context);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

    }
}
