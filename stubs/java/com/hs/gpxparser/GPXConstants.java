// Stand-in helper for com.hs.gpxparser (the gpx-parser library, not served): the GPX 1.1 names
// and the time format shared by GPXParser and GPXWriter.
package com.hs.gpxparser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

final class GPXConstants {
    static final String NAMESPACE = "http://www.topografix.com/GPX/1/1";
    static final String CREATOR = "com.hs.gpxparser";

    private GPXConstants() {
    }

    /** ISO 8601 in UTC, e.g. 2024-03-05T14:30:00Z. */
    static String formatTime(Date date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }

    /** Reads ISO 8601 UTC times with or without milliseconds; null when unreadable. */
    static Date parseTime(String text) {
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"};
        for (String p : patterns) {
            SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return f.parse(text.trim());
            } catch (ParseException ignored) {
            }
        }
        return null;
    }
}
