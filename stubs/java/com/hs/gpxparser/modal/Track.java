// Stand-in for com.hs.gpxparser.modal.Track (the gpx-parser library, not served): a GPX trk: name, comment, number, type and its segments.
package com.hs.gpxparser.modal;

import java.util.ArrayList;

public class Track {
    private String name;
    private String comment;
    private Integer number;
    private String type;
    private ArrayList<TrackSegment> trackSegments = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ArrayList<TrackSegment> getTrackSegments() {
        return trackSegments;
    }

    public void setTrackSegments(ArrayList<TrackSegment> trackSegments) {
        this.trackSegments = trackSegments;
    }

    public void addTrackSegment(TrackSegment segment) {
        trackSegments.add(segment);
    }
}
