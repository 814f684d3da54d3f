// Stand-in for Google Play services' GoogleApiClient: the builder ProfileFragment uses; the sign-in stand-in needs no connection.
// As with the real service, an activity auto-manages one client at a time, until stopAutoManage lets it go.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.Map;
import java.util.WeakHashMap;

public class GoogleApiClient {

    private static final Map<FragmentActivity, GoogleApiClient> managed = new WeakHashMap<>();

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private FragmentActivity activity;

        public Builder(Context context) {
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            this.activity = activity;
            return this;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addApi(Api api, Object options) {
            return this;
        }

        /**
         * Unlike Play services, the client built here never connects and its listener is never
         * called; only the one-client-per-activity check is kept.
         */
        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient();
            if (activity != null) {
                synchronized (managed) {
                    if (managed.containsKey(activity)) {
                        throw new IllegalStateException("The activity already auto-manages a client");
                    }
                    managed.put(activity, client);
                }
            }
            return client;
        }
    }

    public void stopAutoManage(FragmentActivity activity) {
        synchronized (managed) {
            if (managed.get(activity) == this) {
                managed.remove(activity);
            }
        }
    }
}
