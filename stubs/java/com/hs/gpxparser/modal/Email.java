// Stand-in for com.hs.gpxparser.modal.Email (the gpx-parser library, not served): a GPX email, kept as its id and domain parts.
package com.hs.gpxparser.modal;

public class Email {
    private final String id;
    private final String domain;

    public Email(String email) {
        int at = email == null ? -1 : email.indexOf('@');
        this.id = at < 0 ? (email == null ? "" : email) : email.substring(0, at);
        this.domain = at < 0 ? "" : email.substring(at + 1);
    }

    public Email(String id, String domain) {
        this.id = id;
        this.domain = domain;
    }

    public String getId() {
        return id;
    }

    public String getDomain() {
        return domain;
    }
}
