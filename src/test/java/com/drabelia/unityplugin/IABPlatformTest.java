/*
 * IABPlatformTest drives IABPlatform against a stubbed Play Store and checks the messages it sends
 * to Unity. Every test starts from an initialized plugin, so message 0 is always
 * IAP.OnInitialized(). Purchases are signed with a key pair made for the test run, whose public
 * half is the plugin's key, so verification passes or fails exactly as the test signs.
 */
package com.drabelia.unityplugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.android.vending.billing.PlayStoreBillingService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
public class IABPlatformTest {
    /**
     * One RSA key pair is shared by all tests; only its public half is given to IABPlatform.
     */
    private static final KeyPair KEYS = keys();
    /**
     * NO_WRAP keeps the key on one line; Base64.DEFAULT decoding in IabHelper accepts it either
     * way.
     */
    private static final String PUBLIC_KEY = Base64.encodeToString(KEYS.getPublic().getEncoded(), Base64.NO_WRAP);
    private Activity activity;
    private PlayStoreBillingService store;

    private static KeyPair keys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            // 1024 bits keeps key generation quick.
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (Exception e) {
            // Failures are rethrown as AssertionError so the static initializer fails the test
            // class outright.
            throw new AssertionError(e);
        }
    }

    /** Purchase data for sku, as the Play Store gives it. */
    private static String data(String sku) {
        // For sku "a": orderId GPA.a, productId a, purchaseToken token-a and developerPayload
        // payload.
        return "{\"orderId\":\"GPA." + sku + "\",\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku + "\",\"developerPayload\":\"payload\"}";
    }

    /** The Play Store's signature of data, made with the test's key. */
    private static String sign(String data) throws Exception {
        // The algorithm matches the one IabHelper's verifier uses, so a signature of the same data
        // string verifies.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(KEYS.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    @Before
    public void launch() {
        activity = UnityHost.launch().get();
        store = UnityHost.playStore();
        IABPlatform.Initialize("IAP", PUBLIC_KEY);
        // Setup finishes before each test, leaving one message in the list.
        UnityHost.awaitMessage("IAP.OnInitialized()");
    }

    @Test
    public void initializeRefusesAnEmptyNameAndRunsAgainAfterDestroy() {
        // After onDestroy, an empty object name is expected to be refused, and the query to send
        // nothing.
        IABPlatform.onDestroy();
        IABPlatform.Initialize("", PUBLIC_KEY);
        IABPlatform.QueryPurchaseItems(new String[] {"gem"});
        // An always-true wait only lets queued work run, so any stray message would be counted.
        UnityHost.await(() -> true);
        assertFalse(IABPlatform.bInitialized);
        // Only the launch's OnInitialized remains.
        assertEquals(1, UnityHost.messages().size());

        // The same plugin initializes again once given a name.
        IABPlatform.Initialize("IAP", PUBLIC_KEY);
        UnityHost.await(() -> UnityHost.messages().size() == 2);
        assertEquals("IAP.OnInitialized()", UnityHost.messages().get(1));
    }

    @Test
    public void queryListsOwnedItemsInRequestOrderAndFailsOnABadSignature() throws Exception {
        // c is stored before a, and b is never stored.
        store.addPurchase("c", data("c"), sign(data("c")));
        store.addPurchase("a", data("a"), sign(data("a")));
        // The answer lists a then c, the order requested, and skips b because it is not owned.
        IABPlatform.QueryPurchaseItems(new String[] {"a", "b", "c"});
        UnityHost.await(() -> UnityHost.messages().size() == 2);
        String message = UnityHost.messages().get(1);
        assertTrue(message.startsWith("IAP.OnQueryPurchaseItems("));
        JSONObject items = new JSONObject(message.substring(message.indexOf('(') + 1, message.length() - 1));
        assertEquals(2, items.getJSONArray("items").length());
        assertEquals(data("a"), items.getJSONArray("items").getJSONObject(0).getString("jsonPurchaseInfo"));
        assertEquals(data("c"), items.getJSONArray("items").getJSONObject(1).getString("jsonPurchaseInfo"));

        // b is stored with a's signature, which does not match b's data.
        store.addPurchase("b", data("b"), sign(data("a")));
        IABPlatform.QueryPurchaseItems(new String[] {"a"});
        // Even a query for a alone comes back empty: IabHelper's inventory query stops at the
        // first bad signature, and the plugin then sends {}.
        UnityHost.awaitMessage("IAP.OnQueryPurchaseItems({})");
    }

    @Test
    public void purchaseScreenResultReachesUnityThroughTheActivity() throws Exception {
        IABPlatform.PurchaseItem("gem", "payload");
        assertNotNull(shadowOf(activity).getLastIntentSenderRequest());
        // A canceled result with no data is reported through the cancel message, including
        // IabResult's response suffix.
        shadowOf(activity).callOnActivityResult(IABPlatform.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        UnityHost.awaitMessage("IAP.OnPurchaseItemCancel(User canceled. (response: -1005))");

        IABPlatform.PurchaseItem("gem", "payload");
        Intent paid = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data("gem"));
        // The signature is of other data, so verification fails and is also reported through the
        // cancel message.
        shadowOf(activity).callOnActivityResult(IABPlatform.REQUEST_CODE, Activity.RESULT_OK, paid.putExtra("INAPP_DATA_SIGNATURE", sign(data("x"))));
        UnityHost.awaitMessage("IAP.OnPurchaseItemCancel(Signature verification failed. (response: -1003))");

        IABPlatform.PurchaseItem("gem", "payload");
        // The same Intent is reused; putExtra replaces the bad signature with a valid one.
        shadowOf(activity).callOnActivityResult(IABPlatform.REQUEST_CODE, Activity.RESULT_OK, paid.putExtra("INAPP_DATA_SIGNATURE", sign(data("gem"))));
        JSONObject ok = new JSONObject().put("jsonPurchaseInfo", data("gem")).put("signature", sign(data("gem"))).put("payload", "payload");
        // The OK message carries the raw purchase JSON, its signature and the payload, in that key
        // order.
        UnityHost.awaitMessage("IAP.OnPurchaseItemOk(" + ok + ")");
    }

    @Test
    public void consumeTakesOwnedItemsAndCancelsOthers() throws Exception {
        store.addPurchase("gem", data("gem"), sign(data("gem")));
        IABPlatform.ConsumeItem("gem");
        UnityHost.await(() -> UnityHost.messages().size() == 2);
        // A consumed item is reported with its purchase JSON.
        assertTrue(UnityHost.messages().get(1).startsWith("IAP.OnConsumeItemOk({\"jsonPurchaseInfo\""));

        IABPlatform.ConsumeItem("gem");
        // The first consume removed gem from the store, so the plugin passes a null purchase and
        // IabHelper answers -1007.
        UnityHost.awaitMessage("IAP.OnConsumeItemCancel(Item not owned. (response: -1007))");
    }
}
