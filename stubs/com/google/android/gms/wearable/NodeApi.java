// Stand-in for Google Play services' NodeApi: the one connected node is the local one, since the phone
// part and the Wear part are this one app.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Collections;
import java.util.List;

public class NodeApi {

    public interface GetConnectedNodesResult extends Result {
        List<Node> getNodes();
    }

    static final String LOCAL_NODE_ID = "local";

    NodeApi() {
    }

    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        final Node local = new Node() {
            @Override
            public String getId() {
                return LOCAL_NODE_ID;
            }
        };
        return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult() {
            @Override
            public List<Node> getNodes() {
                return Collections.singletonList(local);
            }

            @Override
            public Status getStatus() {
                return Status.RESULT_SUCCESS;
            }
        });
    }
}
