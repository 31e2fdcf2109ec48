/*
 * Stand-in for Firebase Analytics (a remote service that cannot be had here). It has only the
 * members the app calls, sends nothing anywhere, and keeps what it is told - whether collection
 * is on and each event logged while it is on, with its parameters - where a run or a test can
 * read it (isCollectionEnabled, getEvents) and in the log under the tag "FirebaseAnalytics".
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private boolean collectionEnabled = true;
    private final List<Pair<String, Bundle>> events = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        Log.i(TAG, "collection " + (enabled ? "on" : "off"));
    }

    /** Keeps the event with a copy of its parameters; while collection is off it is dropped. */
    public synchronized void logEvent(String name, Bundle params) {
        if (!collectionEnabled) {
            return;
        }
        events.add(new Pair<>(name, params == null ? new Bundle() : new Bundle(params)));
        Log.i(TAG, name + " " + params);
    }

    public synchronized boolean isCollectionEnabled() {
        return collectionEnabled;
    }

    public synchronized List<Pair<String, Bundle>> getEvents() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }
}
