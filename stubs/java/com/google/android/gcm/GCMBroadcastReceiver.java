package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

/**
 * Stand-in for the old GCM client library (not served by the registry): the receiver the push
 * service broadcasts to; it starts the app's GCMIntentService, declared in the manifest, with the
 * intent.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            for (ServiceInfo service : context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services) {
                if (service.name.endsWith(".GCMIntentService")) {
                    context.startService(new Intent(intent).setClassName(context, service.name));
                    return;
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }
}
