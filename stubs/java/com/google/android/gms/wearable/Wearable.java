/*
 * Stand-in for Google Play services (not served by any registry, and it needs the Play services
 * app and Google's servers): a plain local replacement so that the project's code runs.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

/**
 * The Wear data layer. In this build the phone and the watch are one app, so the one connected
 * node is this app itself, and what is sent reaches the app's own WearableListenerService.
 */
public final class Wearable {
    public static final Api<?> API = new Api<>("Wearable.API");
    public static final NodeApi NodeApi = new NodeApi();
    public static final MessageApi MessageApi = new MessageApi();
    public static final DataApi DataApi = new DataApi();

    private Wearable() {
    }
}
