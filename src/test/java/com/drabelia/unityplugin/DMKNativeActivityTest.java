package com.drabelia.unityplugin;

import static org.junit.Assert.*;

import com.facebook.FacebookSdk;
import com.igaworks.IgawCommon;
import com.mobileapptracker.MobileAppTracker;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DMKNativeActivityTest {
    @Test
    public void wholeLifeJoinsEveryBridge() {
        ActivityController<DMKNativeActivity> game = UnityHost.launch();
        DMKNativeActivity activity = game.get();
        assertSame(activity, UnityPlayer.currentActivity);
        assertTrue(FacebookSdk.isInitialized());
        UnityHost.await(() -> ShadowLog.getLogsForTag(DMKNativeActivity.TAG).stream().anyMatch(l -> l.msg.equals("no deffered app link data")));
        assertEquals("", DMKNativeActivity.DeepLink);
        UnityHost.await(() -> IgawCommon.sessionActivity == activity);

        UnityHost.playStore();
        IABPlatform.Initialize("IAP", "key");
        KakaoPlatform.Initialize("Kakao");
        Measurement.Initialize(false);
        UnityHost.awaitMessage("IAP.OnInitialized()");

        game.pause();
        UnityHost.await(() -> IgawCommon.sessionActivity == null);
        game.resume();
        UnityHost.await(() -> IgawCommon.sessionActivity == activity);
        assertEquals(1, MobileAppTracker.getInstance().sessions);

        game.pause().stop().destroy();
        assertNull(IABPlatform.iabHelper);
        assertFalse(IABPlatform.bInitialized);
        assertNull(KakaoPlatform.callback);
    }
}
