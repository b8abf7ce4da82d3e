/*
 * Stand-in for the maker's analytics SDK (not to be had here): each tracked event is printed with
 * its type and properties and kept in tracked.
 */
package com.aviagames.onedata.android;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OneAnalyticsSDK {
    private static final OneAnalyticsSDK INSTANCE = new OneAnalyticsSDK();
    public static final List<String> tracked = new CopyOnWriteArrayList<>();

    public static OneAnalyticsSDK sharedInstance() {
        return INSTANCE;
    }

    public void track(String eventName, String eventType, JSONObject properties) {
        String event = eventType + " " + eventName + " " + properties;
        tracked.add(event);
        System.out.println("[analytics] " + event);
    }
}
