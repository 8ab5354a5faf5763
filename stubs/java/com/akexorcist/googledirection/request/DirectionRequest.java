// Stand-in for com.akexorcist.googledirection.request.DirectionRequest (client of Google's
// directions server, a routing server not reachable here). execute() computes the answer itself:
// one route running in a straight line from the origin to the destination, as one leg with the
// straight-line distance and the time it takes at a set speed, delivered on the main looper.
package com.akexorcist.googledirection.request;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.akexorcist.googledirection.DirectionCallback;
import com.akexorcist.googledirection.model.Bound;
import com.akexorcist.googledirection.model.Coordination;
import com.akexorcist.googledirection.model.Direction;
import com.akexorcist.googledirection.model.Info;
import com.akexorcist.googledirection.model.Leg;
import com.akexorcist.googledirection.model.Route;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The key and the alternativeRoute, language and transitMode settings are only stored, and execute
 * never reads them, whereas the library sends them to the server as request parameters.
 */
public class DirectionRequest {
    /** Speed the durations are computed at, in km/h (city driving). */
    public static final double SPEED_KMH = 30d;

    private final String apiKey;
    private LatLng origin;
    private LatLng destination;
    private boolean alternativeRoute;
    private String language;
    private String transitMode;

    public DirectionRequest(String apiKey) {
        this.apiKey = apiKey;
    }

    public DirectionRequest from(LatLng origin) {
        this.origin = origin;
        return this;
    }

    public DirectionRequest to(LatLng destination) {
        this.destination = destination;
        return this;
    }

    public DirectionRequest alternativeRoute(boolean alternativeRoute) {
        this.alternativeRoute = alternativeRoute;
        return this;
    }

    public DirectionRequest language(String language) {
        this.language = language;
        return this;
    }

    public DirectionRequest transitMode(String transitMode) {
        this.transitMode = transitMode;
        return this;
    }

    public void execute(final DirectionCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        if (origin == null || destination == null) {
            main.post(() -> callback.onDirectionFailure(new IllegalArgumentException("origin and destination are required")));
            return;
        }
        final Direction direction = new Direction("OK", Collections.singletonList(route(origin, destination)));
        // This rawBody is the stub's own Direction turned into JSON by Gson, so it carries the
        // stub's field names, not the server's response body that the library passes on.
        final String rawBody = new Gson().toJson(direction);
        main.post(() -> callback.onDirectionSuccess(direction, rawBody));
    }

    private static Route route(LatLng from, LatLng to) {
        float[] result = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, result);
        long meters = Math.round(result[0]);
        long seconds = Math.round(meters / (SPEED_KMH / 3.6d));
        List<Coordination> points = new ArrayList<>();
        points.add(new Coordination(from));
        points.add(new Coordination(to));
        Leg leg = new Leg(new Info(String.valueOf(meters), distanceText(meters)),
                new Info(String.valueOf(seconds), durationText(seconds)), points);
        Bound bound = new Bound(
                new Coordination(new LatLng(Math.max(from.latitude, to.latitude), Math.max(from.longitude, to.longitude))),
                new Coordination(new LatLng(Math.min(from.latitude, to.latitude), Math.min(from.longitude, to.longitude))));
        return new Route(bound, Collections.singletonList(leg));
    }

    /** "850 m" below a kilometre, "1,2 km" above it (Spanish style). */
    private static String distanceText(long meters) {
        if (meters < 1000) return meters + " m";
        // The text is always in Spanish style, whatever language() was given, while the server
        // writes its text in the requested language.
        return new DecimalFormat("0.#", new DecimalFormatSymbols(new Locale("es"))).format(meters / 1000d) + " km";
    }

    /** "1 min", "25 min", "1 h 5 min". */
    private static String durationText(long seconds) {
        long minutes = Math.max(1, Math.round(seconds / 60d));
        if (minutes < 60) return minutes + " min";
        return (minutes / 60) + " h " + (minutes % 60) + " min";
    }
}
