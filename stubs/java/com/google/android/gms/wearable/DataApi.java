/*
 * Stand-in for Google Play services (not served by any registry, and it needs the Play services
 * app and Google's servers): a plain local replacement so that the project's code runs.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class DataApi {
    /** Delivers the changed item to the app's WearableListenerService. */
    public PendingResult<Status> putDataItem(GoogleApiClient client, PutDataRequest request) {
        if (!client.isConnected())
            return new PendingResult<>(new Status(17, "Not connected"));
        WearableListenerService.deliver(client.getContext(), WearableListenerService.EXTRA_DATA_PATH,
                request.getUri().getPath(), request.getData());
        return new PendingResult<>(Status.SUCCESS);
    }
}
