package com.drabelia.unityplugin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.provider.Settings;

import com.android.vending.billing.PlayStoreBillingService;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Plays the parts of Unity and Android that the tests and the example need. */
public final class UnityHost {
    /**
     * Launches the game's activity as Android does, on a device with an Android ID and without Play
     * services, with the bridges as a new process has them.
     */
    public static ActivityController<DMKNativeActivity> launch() {
        IABPlatform.onDestroy();
        KakaoPlatform.bInitialized = false;
        Measurement.mobileAppTracker = null;
        SystemPlatform.clipboardManager = null;
        DMKNativeActivity.DeepLink = "";
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        return Robolectric.buildActivity(DMKNativeActivity.class).setup();
    }

    /** Binds a new Play Store billing stand-in as the service IabHelper asks for. */
    public static PlayStoreBillingService playStore() {
        Application app = RuntimeEnvironment.getApplication();
        PlayStoreBillingService store = new PlayStoreBillingService(app);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "InAppBillingService"), store);
        return store;
    }

    /** What Unity has received, each as "object.method(message)", oldest first. */
    public static List<String> messages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) messages.add(item.msg);
        return messages;
    }

    /** Runs the main thread until Unity has received the message, for at most five seconds. */
    public static void awaitMessage(String message) {
        await(() -> messages().contains(message));
    }

    /** Runs the main thread until the condition holds, for at most five seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; Unity received " + messages());
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
