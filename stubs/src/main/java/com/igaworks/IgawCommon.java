package com.igaworks;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for IGAWorks' adbrix session API (an ad analytics service): it keeps and logs what it is
 * told and sends nothing anywhere.
 */
public class IgawCommon {
    public static final String TAG = "IgawCommon";
    public static Activity sessionActivity;
    public static String userId;

    public static void startSession(Activity activity) {
        sessionActivity = activity;
        Log.i(TAG, "startSession " + activity);
    }

    public static void endSession() {
        Log.i(TAG, "endSession " + sessionActivity);
        sessionActivity = null;
    }

    public static void setUserId(Context context, String id) {
        userId = id;
        Log.i(TAG, "setUserId " + id);
    }
}
