// Stand-in for Google Analytics' Tracker: takes the screen name and the hits it is sent, and sends
// them nowhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker(String trackingId) {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }
}
