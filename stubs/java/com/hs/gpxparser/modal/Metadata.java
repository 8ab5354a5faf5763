// Stand-in for com.hs.gpxparser.modal.Metadata (the gpx-parser library, not served): a GPX metadata block.
package com.hs.gpxparser.modal;

import java.util.Date;

public class Metadata {
    private String name;
    private String desc;
    private Person author;
    private Copyright copyright;
    private Date time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Person getAuthor() {
        return author;
    }

    public void setAuthor(Person author) {
        this.author = author;
    }

    public Copyright getCopyright() {
        return copyright;
    }

    public void setCopyright(Copyright copyright) {
        this.copyright = copyright;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
