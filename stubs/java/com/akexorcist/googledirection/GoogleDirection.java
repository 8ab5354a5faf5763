// Stand-in for com.akexorcist.googledirection.GoogleDirection (client of Google's directions
// server, a routing server not reachable here): starts a request that DirectionRequest answers
// itself.
package com.akexorcist.googledirection;

import com.akexorcist.googledirection.request.DirectionRequest;

public final class GoogleDirection {
    private GoogleDirection() {
    }

    public static DirectionRequest withServerKey(String apiKey) {
        return new DirectionRequest(apiKey);
    }
}
