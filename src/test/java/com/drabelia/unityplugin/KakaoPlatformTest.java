/*
 * KakaoPlatformTest runs KakaoPlatform login, session queries, logout and unlink through a stubbed
 * KakaoTalk that answers the login activity. The login helper opens the login, checks that a
 * Session.ACTION_LOGIN activity was started, and feeds back a chosen result. One test checks that
 * the session survives the activity being recreated in the same process. The other checks how the
 * signed-in calls answer before and after login.
 */
package com.drabelia.unityplugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.kakao.auth.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class KakaoPlatformTest {
    /** Logs in through KakaoTalk, which answers the activity with resultCode and data. */
    private static boolean login(Activity activity, int resultCode, Intent data) {
        // Returns false when no session is open yet, which is what every test here expects.
        boolean opened = KakaoPlatform.CheckSessionAndOpenLogin();
        // Lets the posted login start run before the started activity is read.
        UnityHost.await(() -> true);
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Session.ACTION_LOGIN, login.intent.getAction());
        // The result goes back with the request code the login used, so Kakao's handling claims
        // it.
        shadowOf(activity).callOnActivityResult(login.requestCode, resultCode, data);
        return opened;
    }

    private static Intent kakaoTalkLogin() {
        // The stubbed KakaoTalk answer: token-7 for user 7 with nickname Ari.
        return new Intent().putExtra("access_token", "token-7").putExtra("user_id", 7L).putExtra("nickname", "Ari");
    }

    @Test
    public void loginThroughKakaoTalkOpensTheSessionAndIsKept() {
        ActivityController<DMKNativeActivity> controller = UnityHost.launch();
        Activity activity = controller.get();
        // Before Initialize, every query answers empty or false without failing.
        assertFalse(KakaoPlatform.CheckSession());
        assertEquals("", KakaoPlatform.GetAccessToken());
        assertEquals("", KakaoPlatform.GetRestHeader());

        KakaoPlatform.Initialize("Kakao");
        // Initialize answers synchronously, so message 0 is already there.
        assertEquals("Kakao.OnInitialized()", UnityHost.messages().get(0));
        assertFalse(KakaoPlatform.CheckSession());

        // A canceled login sends OnSessionOpenFailed and opens no session.
        assertFalse(login(activity, Activity.RESULT_CANCELED, null));
        UnityHost.awaitMessage("Kakao.OnSessionOpenFailed()");
        assertFalse(login(activity, Activity.RESULT_OK, kakaoTalkLogin()));
        UnityHost.awaitMessage("Kakao.OnSessionOpened()");
        assertEquals("token-7", KakaoPlatform.GetAccessToken());
        // The REST header is expected to name the app package.
        assertTrue(KakaoPlatform.GetRestHeader().contains("android_pkg/com.drabelia.unityplugin"));

        // The activity is recreated in the same process: Unity initializes again and logs in anew.
        controller.pause().stop().destroy();
        activity = Robolectric.buildActivity(DMKNativeActivity.class).setup().get();
        // Initializing again on the recreated activity finds the session from before, with the
        // same token.
        KakaoPlatform.Initialize("Kakao");
        assertTrue(KakaoPlatform.CheckSession());
        assertEquals("token-7", KakaoPlatform.GetAccessToken());
        KakaoPlatform.Logout();
        UnityHost.awaitMessage("Kakao.OnCompleteLogout()");
        // After logout, a second login on the new activity opens a session again.
        login(activity, Activity.RESULT_OK, kakaoTalkLogin());
        // Counted because the first test run already sent one OnSessionOpened.
        UnityHost.await(() -> Collections.frequency(UnityHost.messages(), "Kakao.OnSessionOpened()") == 2);
    }

    @Test
    public void signedInCallsAnswerFromTheSessionUntilLogoutOrUnlink() {
        Activity activity = UnityHost.launch().get();
        KakaoPlatform.Initialize("Kakao");
        KakaoPlatform.RequestMe();
        // RequestMe without a session answers with OnSessionClosed and an error result.
        assertTrue(UnityHost.messages().get(1).startsWith("Kakao.OnSessionClosed(ErrorResult"));
        KakaoPlatform.showMessageBlockDIalog();
        UnityHost.await(() -> UnityHost.messages().size() == 3);
        // The message-block dialog also fails while logged out.
        assertTrue(UnityHost.messages().get(2).startsWith("Kakao.OnMessageBlockFailed(ErrorResult"));

        login(activity, Activity.RESULT_OK, kakaoTalkLogin());
        KakaoPlatform.RequestMe();
        UnityHost.awaitMessage("Kakao.OnSuccess(UserProfile{id=7, nickname='Ari'})");
        KakaoPlatform.showMessageBlockDIalog();
        // Each call to the message-block dialog flips the setting: true first, then false.
        UnityHost.awaitMessage("Kakao.OnMessageBlockSuccess(true)");
        KakaoPlatform.showMessageBlockDIalog();
        UnityHost.awaitMessage("Kakao.OnMessageBlockSuccess(false)");
        KakaoPlatform.Logout();
        UnityHost.awaitMessage("Kakao.OnCompleteLogout()");
        // Logout closes the session.
        assertFalse(KakaoPlatform.CheckSession());

        login(activity, Activity.RESULT_OK, kakaoTalkLogin());
        KakaoPlatform.Unlink();
        // Unlink also closes the session, after a fresh login.
        UnityHost.awaitMessage("Kakao.OnUnlinkSuccess()");
        assertFalse(KakaoPlatform.CheckSession());
    }
}
