/*
 * Immutable name/value holder whose toString joins the two with "=" exactly as given, so a null
 * value prints as the word null.
 */
package com.cynotro.tools.client.newlog;

/**
 * One name=value entry of an event in the app's own event log.
 */
public class NameValuePair {
    private final String name;
    private final String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
