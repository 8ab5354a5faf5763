// Stand-in for com.hs.gpxparser.modal.Waypoint (the gpx-parser library, not served): a GPX point (wpt, rtept or trkpt).
package com.hs.gpxparser.modal;

import java.util.Date;

public class Waypoint {
    private final double latitude;
    private final double longitude;
    private Double elevation;
    private Date time;
    private String name;
    private String comment;
    private String description;

    public Waypoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Double getElevation() {
        return elevation;
    }

    public void setElevation(Double elevation) {
        this.elevation = elevation;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
