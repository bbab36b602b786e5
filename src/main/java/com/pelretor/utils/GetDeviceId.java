package com.pelretor.utils;

import android.content.Context;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pelretor.activities.CommonUtilities;

import java.io.IOException;

/**
 * Gets this device's push registration token and keeps it in the "sign" preferences, where login
 * and sign-up read the deviceToken they send.
 */
public class GetDeviceId {
    Context context;

    public GetDeviceId(Context context) {
        this.context = context;
    }

    public void register() {
        new background(context).execute();
    }

    public void registerInBackground(Context context) {
        try {
            String token = GoogleCloudMessaging.getInstance(context).register(CommonUtilities.SENDER_ID);
            context.getSharedPreferences("sign", Context.MODE_PRIVATE).edit().putString("aaajdhasjdh", token).commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
