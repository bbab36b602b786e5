package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services (a sign-in service that cannot run here): a client that is
 * connected from build (auto-managed ones) until disconnect or stopAutoManage, and remembers the
 * options of the APIs it was given.
 */
public class GoogleApiClient {
    private final List<Object> options = new ArrayList<>();
    private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
    private boolean connected;

    public boolean isConnected() {
        return connected;
    }

    public void connect() {
        connected = true;
        for (ConnectionCallbacks callback : callbacks) callback.onConnected(null);
    }

    public void disconnect() {
        connected = false;
    }

    public void stopAutoManage(FragmentActivity activity) {
        connected = false;
    }

    public <O> O getOptions(Class<O> type) {
        for (Object o : options) if (type.isInstance(o)) return type.cast(o);
        return null;
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public static final class Builder {
        private final GoogleApiClient client = new GoogleApiClient();
        private boolean autoManage;

        public Builder(Context context) {
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            autoManage = true;
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            client.callbacks.add(callbacks);
            return this;
        }

        /**
         * This stub drops the listener, so connection failures are never reported; Play services
         * registers it.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            client.options.add(options);
            return this;
        }

        public GoogleApiClient build() {
            // This stub connects at once during build, while Play services connects an
            // auto-managed client when the activity starts.
            if (autoManage) client.connect();
            return client;
        }
    }
}
