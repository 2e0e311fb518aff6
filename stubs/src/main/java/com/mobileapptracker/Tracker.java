package com.mobileapptracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for TUNE's install-referrer receiver (an attribution service): it keeps and logs the
 * referrer of a com.android.vending.INSTALL_REFERRER broadcast.
 */
public class Tracker extends BroadcastReceiver {
    public static String installReferrer;

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            installReferrer = intent.getStringExtra("referrer");
            Log.i(MobileAppTracker.TAG, "install referrer " + installReferrer);
        }
    }
}
