/*
 * Reports sessions and purchases to MobileAppTracker. Initialize creates the shared tracker once
 * and starts a thread that sets the Google advertising ID, or the Android ID when that lookup
 * fails. EventPurchase records a single-item purchase and onResume measures a session; both do
 * nothing until Initialize has run. onDestroy drops the reference, so a later Initialize calls
 * init again.
 */
package com.drabelia.unityplugin;

import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.mobileapptracker.MATEvent;
import com.mobileapptracker.MATEventItem;
import com.mobileapptracker.MobileAppTracker;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Measurement
{
    public static final String TAG = "Mesurement";
    /**
     * Null means not initialized; every method tests it before use.
     */
    public static MobileAppTracker mobileAppTracker = null;

    //------------------------------------------------------------------------------------
    public static void EventPurchase(final String userId, final String productId, final float revenue, final String currencyCode, final String competiCode)
    {
        Log.d(TAG, "[Measurement] EventPurchase begin.");
        if(mobileAppTracker == null)
        {
            Log.d(TAG, "[Measurement] Not initialized.");
            return;
        }
        
        // One item with quantity 1 carries the full revenue, so item and event totals match; for
        // example, revenue 4.99 appears on both.
        List<MATEventItem> eventItems = new ArrayList<MATEventItem>();
        MATEventItem item = new MATEventItem(productId);
        item.withQuantity(1);
        item.withRevenue(revenue);
        eventItems.add(item);

        // The user id is set on the shared tracker, not on this event.
        mobileAppTracker.setUserId(userId);
        MATEvent event = new MATEvent("purchase")
                .withEventItems(eventItems)
                .withRevenue(revenue)
                .withCurrencyCode(currencyCode)
                .withAdvertiserRefId(competiCode);

        mobileAppTracker.measureEvent(event);
        Log.d(TAG, "[Measurement] EventPurchase");
    }
    
    //------------------------------------------------------------------------------------
    public static void Initialize(boolean isOverwrite)
    {
        if (mobileAppTracker != null)
        {
            Log.d(TAG, "[Measurement] Already initialized.");
            return;
        }

        // Initialize with the Advertiser ID and Key
        MobileAppTracker.init(UnityPlayer.currentActivity.getApplicationContext(), "YOUR_ADVERTISER_ID", "YOUR_CONVERSION_KEY");
        mobileAppTracker = MobileAppTracker.getInstance();

        // Mark the user as an existing one when requested
        if (isOverwrite)
            mobileAppTracker.setExistingUser(true);

        // Retrieve the GAID and set it; fall back to the Android ID
        Thread thread = new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(UnityPlayer.currentActivity.getApplicationContext());
                    String advertId = idInfo.getId();
                    boolean isLAT = idInfo.isLimitAdTrackingEnabled();

                    mobileAppTracker.setGoogleAdvertisingId(advertId, isLAT);
                }
                catch(GooglePlayServicesNotAvailableException e) {
                    mobileAppTracker.setAndroidId(Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID));
                }
                catch(IOException e) {
                    mobileAppTracker.setAndroidId(Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID));
                }
                catch(GooglePlayServicesRepairableException e) {
                    mobileAppTracker.setAndroidId(Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID));
                }
                catch(NullPointerException e) {
                    mobileAppTracker.setAndroidId(Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID));
                }
            }
        });
        thread.start();

        Log.d(TAG, "[Measurement] Initialized.");
    }

    //------------------------------------------------------------------------------------
    public static void onDestroy()
    {
        if (mobileAppTracker != null) {
            mobileAppTracker = null;
        }
    }

    //------------------------------------------------------------------------------------
    public static void onResume()
    {
        if (mobileAppTracker != null)
        {
            // Referral data is read from the current activity before the session is measured.
            mobileAppTracker.setReferralSources(UnityPlayer.currentActivity);
            mobileAppTracker.measureSession();
        }
    }
}
