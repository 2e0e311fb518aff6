/*
 * DMKNativeActivityTest drives DMKNativeActivity through its lifecycle and checks that each bridge
 * attaches and detaches with it. The first test runs launch, deferred-link lookup, Adbrix session
 * start, platform initialization, pause, resume and destroy in order. The second calls the
 * activity's deferred app-link handler directly with a built link.
 */
package com.drabelia.unityplugin;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;
import com.igaworks.IgawCommon;
import com.mobileapptracker.MobileAppTracker;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;

@RunWith(RobolectricTestRunner.class)
public class DMKNativeActivityTest {
    @Test
    public void wholeLifeJoinsEveryBridge() {
        ActivityController<DMKNativeActivity> game = UnityHost.launch();
        DMKNativeActivity activity = game.get();
        assertSame(activity, UnityPlayer.currentActivity);
        assertTrue(FacebookSdk.isInitialized());
        // With no deferred link data, the activity is expected to log this message and leave
        // DeepLink empty.
        UnityHost.await(() -> ShadowLog.getLogsForTag(DMKNativeActivity.TAG).stream().anyMatch(l -> l.msg.equals("no deffered app link data")));
        assertEquals("", DMKNativeActivity.DeepLink);
        // The Adbrix session attaches to the activity asynchronously after launch.
        UnityHost.await(() -> IgawCommon.sessionActivity == activity);

        // The Play Store stub has to be in place before IABPlatform.Initialize binds to billing.
        UnityHost.playStore();
        IABPlatform.Initialize("IAP", "key");
        KakaoPlatform.Initialize("Kakao");
        Measurement.Initialize(false);
        UnityHost.awaitMessage("IAP.OnInitialized()");

        game.pause();
        UnityHost.await(() -> IgawCommon.sessionActivity == null);
        game.resume();
        UnityHost.await(() -> IgawCommon.sessionActivity == activity);
        // One pause and resume is expected to yield exactly one measured session.
        assertEquals(1, MobileAppTracker.getInstance().sessions);

        game.pause().stop().destroy();
        // Destroying the activity is expected to reset the IAP and Kakao statics so a new activity
        // can initialize again.
        assertNull(IABPlatform.iabHelper);
        assertFalse(IABPlatform.bInitialized);
        assertNull(KakaoPlatform.callback);
    }

    @Test
    public void deferredAppLinkSetsTheDeepLinkFromItsTargetUrl() throws Exception {
        DMKNativeActivity activity = UnityHost.launch().get();
        // Relies on the activity's first anonymous class being the AppLinkData.CompletionHandler,
        // with a single constructor taking the activity.
        Constructor<?> handler = Class.forName(DMKNativeActivity.class.getName() + "$1").getDeclaredConstructors()[0];
        handler.setAccessible(true);
        Bundle link = new Bundle();
        link.putString("target_url", "game://event/7");
        // The target URL travels inside the al_applink_data bundle, from which AppLinkData reads
        // it.
        AppLinkData data = AppLinkData.createFromAlApplinkData(new Intent().putExtra("al_applink_data", link));
        ((AppLinkData.CompletionHandler) handler.newInstance(activity)).onDeferredAppLinkDataFetched(data);
        assertEquals("game://event/7", DMKNativeActivity.DeepLink);
    }
}
