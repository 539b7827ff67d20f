/*
 * Stand-in for Google Play services (not served by any registry, and it needs the Play services
 * app and Google's servers): a plain local replacement so that the project's code runs.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Where the stand-in keeps what Google's servers would keep: the player, scores, achievements and
 * steps, in a preferences file of the app's own.
 */
public final class StandInState {
    private StandInState() {
    }

    public static SharedPreferences of(Context context) {
        return context.getApplicationContext().getSharedPreferences("play-services-stand-in", Context.MODE_PRIVATE);
    }

    public static SharedPreferences of(GoogleApiClient client) {
        return of(client.getContext());
    }
}
