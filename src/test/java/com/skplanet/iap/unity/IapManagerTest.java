/*
 * Tests the OneStore bridge IapManager and its RequestHandler under Robolectric. Each test gets a
 * freshly launched activity and a manager for app id APP-1. Unity messages are read back from the
 * log in order. The static IapPlugin.paid switches the store between unpaid and paid, and the paid
 * test also points receipt checks at a local ReceiptServer through a system property.
 */
package com.skplanet.iap.unity;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Looper;

import com.drabelia.unityplugin.UnityHost;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.ReceiptServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IapManagerTest {
    /**
     * Set anew before each test by launch().
     */
    private Activity activity;
    private IapManager iap;

    @Before
    public void launch() {
        activity = UnityHost.launch().get();
        iap = new IapManager(activity, "APP-1");
    }

    @After
    public void unpaid() {
        // paid is static, so it is reset after each test; otherwise the paid test would make later
        // tests' purchases succeed.
        IapPlugin.paid = false;
    }

    @Test
    public void initPluginNeedsAnAppKey() {
        // A null app id must fail InitPlugin; APP-1 succeeds whatever flag is passed.
        assertFalse(new IapManager(activity, null).InitPlugin(true));
        assertTrue(iap.InitPlugin(false));
    }

    @Test
    public void unpaidPaymentFailsAndOneWithoutProductGivesTheErrorJson() {
        iap.InitPlugin(true);
        iap.PaymentRequest("P1", "payload", "Gem", "1000");
        // An unpaid store reports failure as plain text, not JSON.
        UnityHost.awaitMessage("OneStoreIapManager.PurchaseComplete(Failed to request to purchase a item)");
        // A missing product id is answered with error JSON instead: errcode 9002 and a reqid made
        // of hex digits and dashes.
        iap.PaymentRequest(null, "payload", "Gem", "1000");
        // Waiting for a count of 2 means the second call's answer has arrived after the first.
        UnityHost.await(() -> UnityHost.messages().size() == 2);
        assertTrue(UnityHost.messages().get(1).matches(
                "OneStoreIapManager\\.PurchaseComplete\\(\\{\"reqid\":\"[-0-9a-f]+\",\"errcode\":\"9002\",\"errmsg\":\"no product_id\"}\\)"));
    }

    @Test
    public void paidPaymentSendsTheReceiptToUnityAndToTheVerificationServer() throws Exception {
        ReceiptServer server = new ReceiptServer(0);
        // The receipt URL is passed as a system property and cleared in finally, so a failing test
        // does not leave later tests sending receipts to a stopped server.
        System.setProperty("onestore.receipt.url", server.url());
        try {
            IapPlugin.paid = true;
            iap.InitPlugin(true);
            iap.PaymentRequest("P1", "payload", "Gem", "1000");
            // A paid purchase gives two messages: first the success text, then the receipt JSON
            // for APP-1 with a txid starting "TX".
            UnityHost.await(() -> UnityHost.messages().size() == 2);
            assertEquals("OneStoreIapManager.PurchaseComplete(Payment request success!!)", UnityHost.messages().get(0));
            assertTrue(UnityHost.messages().get(1).startsWith("OneStoreIapManager.PurchaseReceipt({\"appid\":\"APP-1\",\"txid\":\"TX"));
            // Receipt verification runs separately from the Unity messages, so the test waits for
            // its log line carrying the server's answer for P1.
            UnityHost.await(() -> ShadowLog.getLogsForTag(ReceiptConfirm.TAG).stream()
                    .anyMatch(l -> l.msg.equals("receipt verification: {\"status\":0,\"product_id\":\"P1\"}")));

            iap.CommandRequest("request_purchase_history", "", "", 0);
            UnityHost.await(() -> UnityHost.messages().size() == 3);
            // After the paid purchase, the history lists P1.
            assertTrue(UnityHost.messages().get(2).contains("\"product\":[\"P1\"]"));
        } finally {
            System.clearProperty("onestore.receipt.url");
            server.stop();
        }
    }

    @Test
    public void commandsAnswerFromTheStoreOrFail() {
        iap.InitPlugin(true);
        iap.CommandRequest("request_purchase_history", "", "", 0);
        UnityHost.await(() -> UnityHost.messages().size() == 1);
        // With nothing bought, the history succeeds with code 0000 and an empty product list.
        assertTrue(UnityHost.messages().get(0).contains("\"code\":\"0000\",\"product\":[]"));
        iap.CommandRequest("refund", "", "", 0);
        UnityHost.await(() -> UnityHost.messages().size() == 2);
        // A command the store does not know comes back through onError with code 9001 and the
        // command's name.
        assertTrue(UnityHost.messages().get(1).matches("OneStoreIapManager\\.CommandComplete\\(onError\\(\\) .* code:9001 msg:unknown command refund\\)"));
        iap.CommandRequest("", "", "", 0);
        // An empty command gives the plain failure text instead.
        UnityHost.awaitMessage("OneStoreIapManager.CommandComplete(Query request was failure.)");
    }

    @Test
    public void handlerMapsEachCodeToItsUnityMethod() {
        RequestHandler handler = new RequestHandler(Looper.getMainLooper());
        // Codes 0 and 100 are expected to go to PurchaseComplete and 1 and 200 to CommandComplete;
        // 7 should give nothing, which is why four messages are awaited, in sending order.
        for (int code : new int[] {0, 1, 100, 200, 7}) handler.obtainMessage(code, "m" + code).sendToTarget();
        UnityHost.await(() -> UnityHost.messages().size() == 4);
        assertEquals("[OneStoreIapManager.PurchaseComplete(m0), OneStoreIapManager.CommandComplete(m1), "
                + "OneStoreIapManager.PurchaseComplete(m100), OneStoreIapManager.CommandComplete(m200)]", UnityHost.messages().toString());
    }
}
