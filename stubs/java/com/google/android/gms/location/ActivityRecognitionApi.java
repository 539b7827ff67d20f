/*
 * Stand-in for Google Play services (not served by any registry, and it needs the Play services
 * app and Google's servers): a plain local replacement so that the project's code runs.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.StandInState;
import com.google.android.gms.common.api.Status;

/** Accepts the request and records its interval; no activity is ever recognised here. */
public class ActivityRecognitionApi {
    public PendingResult<Status> requestActivityUpdates(GoogleApiClient client, long detectionIntervalMillis,
                                                        PendingIntent callbackIntent) {
        StandInState.of(client).edit().putLong("activity_updates_interval", detectionIntervalMillis).apply();
        return new PendingResult<>(Status.SUCCESS);
    }
}
