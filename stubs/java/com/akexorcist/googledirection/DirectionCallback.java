// Stand-in for com.akexorcist.googledirection.DirectionCallback (client of Google's directions
// server, a routing server not reachable here).
package com.akexorcist.googledirection;

import com.akexorcist.googledirection.model.Direction;

public interface DirectionCallback {
    void onDirectionSuccess(Direction direction, String rawBody);

    void onDirectionFailure(Throwable t);
}
