/*
 * An IntentService that, for each queued intent, stores the "ID" extra in the id field, using "-1"
 * when the extras bundle or the value is absent.
 */
package com.pelretor.activities;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

public class GCMRegistrationService extends IntentService {
    private String id = "-1";

    public GCMRegistrationService() {
        super("GCMRegistrationService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        try {
            Bundle bundle = intent.getExtras();

            id = bundle.getString("ID");
            if (id == null) {
                id = "-1";
            }
        } catch (Exception e) {
            id = "-1";
        }



    }
}
