/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient (the
 * Play services app is not on this host). connect() connects at once and posts onConnected to the
 * main looper, as Play services does; disconnect() ends the work done for the client (its
 * location updates).
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<Api> apis = new ArrayList<Api>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        /** Kept for the caller's sake: a stand-in connection does not fail. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            if (apis.isEmpty())
                throw new IllegalStateException("must call addApi() to add at least one API");
            return new GoogleApiClient(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context, callbacks);
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    /** Runs this client's work on the main looper while connected; null when disconnected. */
    private Handler handler;

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
        this.context = context;
        this.callbacks = new ArrayList<ConnectionCallbacks>(callbacks);
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        if (handler != null)
            return;
        final Handler connection = new Handler(context.getMainLooper());
        handler = connection;
        connection.post(new Runnable() {
            @Override
            public void run() {
                for (ConnectionCallbacks c : callbacks)
                    c.onConnected(null);
            }
        });
    }

    public void disconnect() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public boolean isConnected() {
        // True as soon as connect() returns, before onConnected has run; in Play services it stays
        // false until the connection completes.
        return handler != null;
    }

    /**
     * The handler of the current connection, on the main looper; work posted to it ends at
     * disconnect(). Null when not connected.
     */
    public Handler getHandler() {
        return handler;
    }
}
