/*
 * Stand-in for Google Play services (not served by any registry, and it needs the Play services
 * app and Google's servers): a plain local replacement so that the project's code runs.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A client of the stand-in: connect() calls onConnected on the main looper after CONNECT_DELAY_MS,
 * the time that binding to Play services takes; a client with Games while the player is signed
 * out gets onConnectionFailed with SIGN_IN_REQUIRED instead, and stays unconnected.
 * What each API does lives in that API's stand-in class.
 */
public abstract class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
    }

    public static final long CONNECT_DELAY_MS = 100;

    private final Context context;
    private final List<Api<?>> apis;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private boolean connected;
    private final Handler handler = new Handler(Looper.getMainLooper());

    GoogleApiClient(Context context, List<Api<?>> apis, List<ConnectionCallbacks> callbacks,
                    List<OnConnectionFailedListener> failedListeners) {
        this.context = context;
        this.apis = apis;
        this.callbacks = callbacks;
        this.failedListeners = failedListeners;
    }

    /** The context that the client was built with. */
    public Context getContext() {
        return context;
    }

    public boolean hasApi(Api<?> api) {
        return apis.contains(api);
    }

    public void connect() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (connected)
                    return;
                if (hasApi(com.google.android.gms.games.Games.API) && StandInState.of(context).getBoolean("signed_out", false)) {
                    for (OnConnectionFailedListener l : failedListeners)
                        l.onConnectionFailed(new com.google.android.gms.common.ConnectionResult(
                                com.google.android.gms.common.ConnectionResult.SIGN_IN_REQUIRED));
                    return;
                }
                connected = true;
                for (ConnectionCallbacks c : callbacks)
                    c.onConnected(null);
            }
        }, CONNECT_DELAY_MS);
    }

    /** Also drops a connect() still pending, as Play services does. */
    public void disconnect() {
        handler.removeCallbacksAndMessages(null);
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public static final class Builder {
        private final Context context;
        private final List<Api<?>> apis = new ArrayList<>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api<?> api) {
            apis.add(api);
            return this;
        }

        public Builder addApiIfAvailable(Api<?> api) {
            return addApi(api);
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks c) {
            callbacks.add(c);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) {
            failedListeners.add(l);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, new ArrayList<>(apis), new ArrayList<>(callbacks),
                    new ArrayList<>(failedListeners)) {
            };
        }
    }
}
