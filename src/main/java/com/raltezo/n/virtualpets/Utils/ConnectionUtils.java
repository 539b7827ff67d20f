package com.raltezo.n.virtualpets.Utils;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Finds the other device's nodes and sends it messages through the Wear message API.
 */
public class ConnectionUtils {
    private static final String TAG = "virtualpets:Connection";

    public static abstract class NodeListener {
        /** Called for each node found, and at once for the nodes found before it was set. */
        public abstract void onNodeFound();

        /** Called once, for the first node found. */
        public void onFirstNodeFound() {
        }
    }

    public static class NodeManager {
        public interface getNodesListener {
            void onResults(Collection<String> results);
        }

        private final GoogleApiClient client;
        private final String path;
        private final List<String> nodes = new ArrayList<>();
        private NodeListener listener;

        /**
         * Starts looking for the connected nodes, the devices that carry the other side's
         * capability; messages go out on the given path.
         */
        public NodeManager(GoogleApiClient client, String capability, String path) {
            this.client = client;
            this.path = path;
            Log.d(TAG, "Looking for " + capability);
            getNodes(new getNodesListener() {
                @Override
                public void onResults(Collection<String> results) {
                    for (String node : results)
                        addNode(node);
                }
            });
        }

        private void addNode(String node) {
            if (nodes.contains(node))
                return;
            nodes.add(node);
            if (listener != null) {
                if (nodes.size() == 1)
                    listener.onFirstNodeFound();
                listener.onNodeFound();
            }
        }

        public void setNodeListener(NodeListener listener) {
            this.listener = listener;
            for (int i = 0; i < nodes.size(); i++) {
                if (i == 0)
                    listener.onFirstNodeFound();
                listener.onNodeFound();
            }
        }

        /** Sends the message on this manager's path to each node found. */
        public void sendMessage(String message) {
            send(nodes, path, message);
        }

        private void send(Collection<String> to, String path, String message) {
            for (String node : to)
                Wearable.MessageApi.sendMessage(client, node, path, message.getBytes());
        }

        /** Gives the ids of the connected nodes, without blocking the calling thread. */
        public void getNodes(final getNodesListener l) {
            Wearable.NodeApi.getConnectedNodes(client).setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                @Override
                public void onResult(NodeApi.GetConnectedNodesResult result) {
                    List<String> ids = new ArrayList<>();
                    for (Node node : result.getNodes())
                        ids.add(node.getId());
                    l.onResults(ids);
                }
            });
        }

        /**
         * Sends the message's bytes on the path to every connected node: at once to the nodes
         * already found, else once they are found.
         */
        public void broadcast(final String message, final String path) {
            if (!nodes.isEmpty()) {
                send(nodes, path, message);
                return;
            }
            getNodes(new getNodesListener() {
                @Override
                public void onResults(Collection<String> results) {
                    send(results, path, message);
                }
            });
        }
    }
}
