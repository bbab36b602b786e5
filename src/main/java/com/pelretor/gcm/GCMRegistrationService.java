/*
 * An IntentService that, for each intent it handles, stores the "ID" string extra in id, falling
 * back to "-1" when the extra is null or reading it throws.
 */
package com.pelretor.gcm;

import android.app.IntentService;
import android.content.Intent;

public class GCMRegistrationService extends IntentService {

    private String id = "-1";

    public GCMRegistrationService(){
        super("GCMRegistrationService");
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        try{
            id = intent .getExtras().getString("ID");
            if(id==null)
                id="-1";
        }catch(Exception e){
           id="-1";
        }
    }
}
