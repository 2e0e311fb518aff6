/*
 * Each init replaces the one shared tracker, so getInstance returns the latest one, or null before
 * any init. Setters overwrite fields, while measured events are appended to events and each
 * session bumps the sessions count.
 */
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for TUNE's MobileAppTracker (an attribution service): the tracker made by the last init
 * keeps and logs what it is told, and the events and sessions it measures. Nothing is sent anywhere.
 */
public class MobileAppTracker {
    public static final String TAG = "MobileAppTracker";
    private static MobileAppTracker instance;

    public final Context context;
    public final String advertiserId;
    public final String conversionKey;
    public boolean existingUser;
    public String googleAdvertisingId;
    public boolean limitAdTracking;
    public String androidId;
    public String userId;
    public String referralSource;
    public String referralUrl;
    public int sessions;
    public final List<MATEvent> events = new ArrayList<MATEvent>();

    private MobileAppTracker(Context context, String advertiserId, String conversionKey) {
        this.context = context;
        this.advertiserId = advertiserId;
        this.conversionKey = conversionKey;
    }

    public static synchronized MobileAppTracker init(Context context, String advertiserId, String conversionKey) {
        instance = new MobileAppTracker(context, advertiserId, conversionKey);
        Log.i(TAG, "init " + advertiserId);
        return instance;
    }

    public static synchronized MobileAppTracker getInstance() {
        return instance;
    }

    public void setExistingUser(boolean existing) {
        existingUser = existing;
        Log.i(TAG, "setExistingUser " + existing);
    }

    public void setGoogleAdvertisingId(String id, boolean isLimitAdTrackingEnabled) {
        googleAdvertisingId = id;
        limitAdTracking = isLimitAdTrackingEnabled;
        Log.i(TAG, "setGoogleAdvertisingId " + id + " " + isLimitAdTrackingEnabled);
    }

    public void setAndroidId(String id) {
        androidId = id;
        Log.i(TAG, "setAndroidId " + id);
    }

    public void setUserId(String id) {
        userId = id;
        Log.i(TAG, "setUserId " + id);
    }

    /** Keeps the package that started the activity and the link it was opened with, if any. */
    public void setReferralSources(Activity activity) {
        referralSource = activity.getCallingPackage();
        referralUrl = activity.getIntent() != null ? activity.getIntent().getDataString() : null;
        Log.i(TAG, "setReferralSources " + referralSource + " " + referralUrl);
    }

    public void measureEvent(MATEvent event) {
        events.add(event);
        Log.i(TAG, "measureEvent " + event);
    }

    public void measureSession() {
        sessions++;
        Log.i(TAG, "measureSession " + sessions);
    }
}
