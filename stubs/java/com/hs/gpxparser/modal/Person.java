// Stand-in for com.hs.gpxparser.modal.Person (the gpx-parser library, not served): a GPX person (the file's author).
package com.hs.gpxparser.modal;

public class Person {
    private String name;
    private Email email;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Email getEmail() {
        return email;
    }

    public void setEmail(Email email) {
        this.email = email;
    }
}
