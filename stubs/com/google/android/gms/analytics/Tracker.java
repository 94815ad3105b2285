/*
 * Stand-in for Google Analytics' Tracker (play-services-analytics): keeps the screen name and
 * sends nothing.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** A hit goes nowhere. */
    public void send(Map<String, String> hit) {
    }
}
