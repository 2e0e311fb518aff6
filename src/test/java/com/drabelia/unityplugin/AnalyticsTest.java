/*
 * The analytics tests check that the Unity-facing wrappers reach the stub SDKs with the right
 * values. Adbrix calls are recorded in a static event list, MobileAppTracker keeps its user, ids,
 * sessions and events, and the install-referrer broadcast goes through InstallReferrerReceiver
 * into Tracker.
 */
package com.drabelia.unityplugin;

import static org.junit.Assert.*;

import android.content.Intent;
import android.provider.Settings;

import com.igaworks.IgawCommon;
import com.igaworks.adbrix.IgawAdbrix;
import com.mobileapptracker.MobileAppTracker;
import com.mobileapptracker.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    @Test
    public void adbrixGetsEachCallWithItsValues() {
        // The event list is static and shared across tests, so it is emptied before counting.
        IgawAdbrix.events.clear();
        UnityHost.launch();
        // setUserId lands in IgawCommon.userId, not in the events list.
        AdbrixPlatform.setUserId("u1");
        AdbrixPlatform.firstTimeExperience("tutorial");
        AdbrixPlatform.firstTimeExperience("tutorial", "step1");
        AdbrixPlatform.retention("login");
        AdbrixPlatform.retention("login", "day2");
        AdbrixPlatform.buy("sword");
        AdbrixPlatform.buy("sword", "weapon");
        AdbrixPlatform.purchase("{\"orderId\":\"o1\"}");
        AdbrixPlatform.purchase("o2", "p2", "Gem", 1.5, 2, "usd", "cash");
        // "XYZ" is expected to become null, while "usd" in the line above is expected as "USD".
        AdbrixPlatform.purchase("o3", "p3", "Gem", 1.5, 1, "XYZ", "cash");
        AdbrixPlatform.setAge(30);
        AdbrixPlatform.setGender(2);
        // The 11 covers each call from firstTimeExperience through setGender, with setUserId not
        // counted.
        UnityHost.await(() -> IgawAdbrix.events.size() == 11);
        assertEquals("u1", IgawCommon.userId);
        assertEquals(Arrays.asList("firstTimeExperience|tutorial", "firstTimeExperience|tutorial|step1", "retention|login",
                "retention|login|day2", "buy|sword", "buy|sword|weapon", "purchase|{\"orderId\":\"o1\"}",
                "purchase|o2|p2|Gem|1.5|2|USD|cash", "purchase|o3|p3|Gem|1.5|1|null|cash", "setAge|30", "setGender|2"), IgawAdbrix.events);
    }

    @Test
    public void measurementTracksPurchasesOnceInitialized() {
        String androidId = Settings.Secure.getString(UnityHost.launch().get().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Sent before Initialize and expected to be dropped, since only ref-1 appears in the event
        // list later.
        Measurement.EventPurchase("u1", "gem", 4.5f, "KRW", "ref-0");
        Measurement.Initialize(true);
        MobileAppTracker tracker = MobileAppTracker.getInstance();
        // Initialize(true) is expected to mark the user as existing.
        assertTrue(tracker.existingUser);
        // The Android id is filled in asynchronously, so it is awaited before comparison.
        UnityHost.await(() -> tracker.androidId != null);
        assertEquals(androidId, tracker.androidId);
        assertNull(tracker.googleAdvertisingId);

        Measurement.EventPurchase("u1", "gem", 4.5f, "KRW", "ref-1");
        assertEquals("u1", tracker.userId);
        assertEquals(1, tracker.events.size());
        // Expected format: one item of quantity 1 at the unit price, with revenue equal to that
        // price.
        assertEquals("purchase items=[gem x1 4.5] revenue=4.5 KRW ref=ref-1", tracker.events.get(0).toString());
    }

    @Test
    public void installReferrerBroadcastReachesTheTracker() {
        // The broadcast goes through the application, so the receiver has to be registered for the
        // INSTALL_REFERRER action.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ad"));
        UnityHost.await(() -> "utm_source=ad".equals(InstallReferrerReceiver.referrerString));
        assertEquals("utm_source=ad", Tracker.installReferrer);
    }
}
