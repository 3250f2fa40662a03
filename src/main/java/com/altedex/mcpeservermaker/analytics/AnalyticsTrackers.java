/*
 * A lazily created singleton, guarded by locks, hands out trackers that it caches in a map keyed
 * by Target. Both static methods and get are synchronized, so concurrent first calls still build
 * one holder and one tracker per target.
 */
package com.altedex.mcpeservermaker.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * One Google Analytics tracker per target, made on first use. initialize runs once from the app's
 * start (Login); getInstance throws until it has.
 */
public final class AnalyticsTrackers {

    public enum Target {
        APP
    }

    private static AnalyticsTrackers sInstance;

    private final Map<Target, Tracker> mTrackers = new HashMap<Target, Tracker>();
    private final Context mContext;

    /**
     * Keeps the application context rather than the activity passed in, since the holder lives for
     * the whole process.
     */
    private AnalyticsTrackers(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Later calls keep the first holder and ignore the context they pass.
     */
    public static synchronized void initialize(Context context) {
        if (sInstance == null)
            sInstance = new AnalyticsTrackers(context);
    }

    public static synchronized AnalyticsTrackers getInstance() {
        if (sInstance == null)
            throw new IllegalStateException("Call initialize() before getInstance()");
        return sInstance;
    }

    public synchronized Tracker get(Target target) {
        // The first get for a target builds its tracker; later calls return that same cached one.
        if (!mTrackers.containsKey(target))
            mTrackers.put(target, GoogleAnalytics.getInstance(mContext).newTracker("YOUR_TRACKING_ID"));
        return mTrackers.get(target);
    }
}
