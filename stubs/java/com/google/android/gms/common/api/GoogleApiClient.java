// Stand-in for Google Play services' GoogleApiClient (Play services are not on this host): connects to the
// phone's own system service that the added API names, answering on the main looper; see README.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        /**
         * This stub never calls this; Play services does when a connection drops.
         */
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private String api;
        private ConnectionCallbacks callbacks;
        private OnConnectionFailedListener failed;

        public Builder(Context context) {
            this.context = context;
        }

        /** api: the name of the system service the client connects to. */
        public Builder addApi(String api) {
            this.api = api;
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener failed) {
            this.failed = failed;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Builder built;
    private boolean connecting;
    private Object service;

    private GoogleApiClient(Builder built) {
        this.built = built;
    }

    /** Answers later on the main looper, once; a connect while connecting or connected does nothing. */
    public void connect() {
        if (connecting || service != null) return;
        connecting = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!connecting) return;
            connecting = false;
            service = built.context.getSystemService(built.api);
            if (service != null) built.callbacks.onConnected(null);
            else built.failed.onConnectionFailed(new ConnectionResult());
        });
    }

    public void disconnect() {
        connecting = false;
        service = null;
    }

    public boolean isConnected() {
        return service != null;
    }

    /** The system service connected to, for the stand-in's APIs; null when not connected. */
    public Object getService() {
        return service;
    }
}
