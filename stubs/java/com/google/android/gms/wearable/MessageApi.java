/*
 * Stand-in for Google Play services (not served by any registry, and it needs the Play services
 * app and Google's servers): a plain local replacement so that the project's code runs.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class MessageApi {
    public static class SendMessageResult implements Result {
        private final Status status;

        SendMessageResult(Status status) {
            this.status = status;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }

    /** Delivers the message to the app's WearableListenerService, when the node is this app. */
    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        if (!client.isConnected() || !NodeApi.LOCAL_NODE_ID.equals(nodeId))
            return new PendingResult<>(new SendMessageResult(new Status(4000, "Target node not connected")));
        WearableListenerService.deliver(client.getContext(), WearableListenerService.EXTRA_MESSAGE_PATH, path, data);
        return new PendingResult<>(new SendMessageResult(Status.SUCCESS));
    }
}
