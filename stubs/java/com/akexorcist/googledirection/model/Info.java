// Stand-in for com.akexorcist.googledirection.model.Info (client of Google's directions server):
// a distance (metres) or duration (seconds) with its display text.
package com.akexorcist.googledirection.model;

public class Info {
    private final String value;
    private final String text;

    public Info(String value, String text) {
        this.value = value;
        this.text = text;
    }

    public String getValue() {
        return value;
    }

    public String getText() {
        return text;
    }
}
