/*
 * Runs every bridge once, in the order a game would use them, as a demo rather than a check. It
 * prints return values and streams the log. Waits on the main looper keep each step from starting
 * before the previous asynchronous answer has reached Unity. It ends by taking the activity
 * through pause, stop and destroy.
 */
package com.drabelia.unityplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.drabelia.CrystralHearts.ndk.DrabeLiaJni;
import com.skplanet.iap.unity.IapManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;

/**
 * The start: the game's Unity side, played under Robolectric. It launches DMKNativeActivity as
 * Android does, then calls each bridge as Unity's scripts would. The log shows what Unity receives
 * (tag Unity) and what each stand-in is told; return values are printed. The stores answer unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    /**
     * Prints a bridge call and its return value to standard output, next to the streamed log.
     */
    private static void show(String call, Object value) {
        System.out.println("=> " + call + " returned " + value);
    }

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        ActivityController<DMKNativeActivity> game = UnityHost.launch();
        Activity activity = game.get();

        SystemPlatform.Initialize();
        // The clipboard works only once Initialize has set the manager on the main thread.
        UnityHost.await(() -> SystemPlatform.clipboardManager != null);
        SystemPlatform.SetClipboard("invite", "CODE-42");
        show("SystemPlatform.GetClipboard()", SystemPlatform.GetClipboard());
        show("SystemPlatform.GetMemoryInfo().totalMem", SystemPlatform.GetMemoryInfo().totalMem);
        show("new DrabeLiaJni().getSHA256Key(\"abc\")", new DrabeLiaJni().getSHA256Key("abc".getBytes(StandardCharsets.UTF_8)));

        AdbrixPlatform.setUserId("player-1");
        AdbrixPlatform.retention("login", "day1");
        AdbrixPlatform.purchase("order-1", "gem", "Gem", 1.5, 1, "USD", "cash");
        Measurement.Initialize(false);
        Measurement.EventPurchase("player-1", "gem", 1.5f, "USD", "order-1");

        UnityHost.playStore();
        IABPlatform.Initialize("IAP", "YOUR_BASE64_PUBLIC_KEY");
        // Initialization answers asynchronously, so queries and purchases wait for
        // IAP.OnInitialized.
        UnityHost.awaitMessage("IAP.OnInitialized()");
        IABPlatform.QueryPurchaseItems(new String[] {"gem"});
        IABPlatform.PurchaseItem("gem", "payload-1");
        // Android hands the Play Store purchase screen's answer back: closed without paying.
        shadowOf(activity).callOnActivityResult(IABPlatform.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        // "gem" was never paid for, and the wait expects the bridge to answer Unity with
        // OnConsumeItemCancel.
        IABPlatform.ConsumeItem("gem");
        UnityHost.await(() -> UnityHost.messages().stream().anyMatch(m -> m.startsWith("IAP.OnConsumeItemCancel")));

        KakaoPlatform.Initialize("Kakao");
        show("KakaoPlatform.CheckSessionAndOpenLogin()", KakaoPlatform.CheckSessionAndOpenLogin());
        // A condition that is already true idles the main looper once, so the queued login request
        // has started before the next line reads it.
        UnityHost.await(() -> true);
        // KakaoTalk signs the player in and Android hands its answer back.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).callOnActivityResult(login.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "token-1").putExtra("user_id", 1L).putExtra("nickname", "Player"));
        show("KakaoPlatform.GetAccessToken()", KakaoPlatform.GetAccessToken());
        show("KakaoPlatform.GetRestHeader()", KakaoPlatform.GetRestHeader());
        KakaoPlatform.RequestMe();
        KakaoPlatform.Logout();
        UnityHost.awaitMessage("Kakao.OnCompleteLogout()");

        // The OneStore plugin answers unpaid here, so the purchase fails; the history command
        // still answers through CommandComplete.
        IapManager oneStore = new IapManager(activity, "YOUR_ONESTORE_APP_ID");
        show("IapManager.InitPlugin(true)", oneStore.InitPlugin(true));
        oneStore.PaymentRequest("gem", "payload-1", "Gem", "1000");
        oneStore.CommandRequest("request_purchase_history", "", "", 0);
        UnityHost.await(() -> UnityHost.messages().stream().anyMatch(m -> m.startsWith("OneStoreIapManager.CommandComplete")));

        // Takes the activity through pause, stop and destroy, as Android does when the game
        // closes.
        game.pause().stop().destroy();
    }
}
