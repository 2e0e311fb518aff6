/*
 * Receives install broadcasts and passes each one on to the MobileAppTracker Tracker receiver. For
 * the Play Store install-referrer action, it also keeps the "referrer" extra in referrerString for
 * other code to read.
 */
package com.drabelia.unityplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.mobileapptracker.Tracker;

public class InstallReferrerReceiver extends BroadcastReceiver {

    /**
     * Empty until a referrer broadcast arrives; each later broadcast overwrites it.
     */
    public static String referrerString = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        // forward the broadcast to the tracker's own receiver
        Tracker mobileAppTracker = new Tracker();
        mobileAppTracker.onReceive(context, intent);

        // keep the install referrer for later use
        if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {

            Bundle extras = intent.getExtras();
            referrerString = extras.getString("referrer");

            Log.d("Referrer", "REFERRER: " + referrerString);
        }
    }
}
