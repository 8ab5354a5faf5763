// Stand-in for com.hs.gpxparser.modal.Copyright (the gpx-parser library, not served): a GPX copyright: its holder and year.
package com.hs.gpxparser.modal;

public class Copyright {
    private final String author;
    private String year;

    public Copyright(String author) {
        this.author = author;
    }

    public String getAuthor() {
        return author;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
