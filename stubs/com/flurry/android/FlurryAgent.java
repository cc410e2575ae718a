// Stand-in for the Flurry analytics agent: sessions and events go to the log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
    public static void onStartSession(Context context, String apiKey) {
        Log.i("Flurry", "session start");
    }

    public static void onEndSession(Context context) {
        Log.i("Flurry", "session end");
    }

    public static void logEvent(String eventName) {
        Log.i("Flurry", "event " + eventName);
    }

    public static void logEvent(String eventName, Map<String, String> parameters) {
        Log.i("Flurry", "event " + eventName + " " + parameters);
    }
}
