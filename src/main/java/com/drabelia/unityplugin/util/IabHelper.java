/*
 * IabHelper binds to the Play billing service once in startSetup and keeps the binder in service
 * only when it reports in-app billing v3 as supported. Every later call reads service once and
 * answers IABHELPER_NOT_SET_UP while it is null. Inventory queries and consumption each run on a
 * new thread and post their listener to the main looper. A purchase spans two calls:
 * launchPurchaseFlow records the request code and listener, and handleActivityResult, which the
 * activity must forward its results to, consumes them. Purchases from both paths pass
 * verifiedPurchase before a listener sees them.
 */
package com.drabelia.unityplugin.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing v3 service: binds to it, queries the owned purchases,
 * shows the purchase screen, takes its result and consumes purchases. Each purchase's data is
 * checked against its RSA signature with the app's base64 public key. Listeners are called on the
 * main thread.
 */
public class IabHelper
{
    public static final String TAG = "IabHelper";
    public static final int API_VERSION = 3;
    // The helper's own result codes; the billing service's are 0 and above.
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_NOT_SET_UP = -1006;
    /**
     * The only shown use is consumeAsync when it is handed a null purchase.
     */
    public static final int IABHELPER_NOT_OWNED = -1007;

    /**
     * Called from onServiceConnected, or synchronously from startSetup with code 3 when binding
     * fails.
     */
    public interface OnIabSetupFinishedListener
    {
        void onIabSetupFinished(IabResult result);
    }

    /**
     * The inventory holds whatever was verified before a failure, so it can be partial when the
     * result is not 0.
     */
    public interface QueryInventoryFinishedListener
    {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    /**
     * info is null in every case but success.
     */
    public interface OnIabPurchaseFinishedListener
    {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener
    {
        /**
         * The purchase comes first here, while the other listeners take the result first.
         */
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * The application context, taken in the constructor, so the helper never holds the Context it
     * was given.
     */
    private final Context context;
    private final String base64PublicKey;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    /**
     * Non-null only from startSetup's successful bind until dispose, so unbindService is never
     * called without a bind.
     */
    private ServiceConnection connection;
    /**
     * Volatile because the query and consume threads read it; each reader copies it into a local
     * once, so a concurrent dispose cannot null it in the middle of a call.
     */
    private volatile IInAppBillingService service;
    /**
     * Pending purchase state: set by launchPurchaseFlow and read by handleActivityResult; a second
     * launch before a result overwrites the first listener.
     */
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context ctx, String base64PublicKey)
    {
        this.context = ctx.getApplicationContext();
        this.base64PublicKey = base64PublicKey;
    }

    //------------------------------------------------------------------------------------
    public void startSetup(final OnIabSetupFinishedListener listener)
    {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder)
            {
                // A null binder gives a null billing, which falls through to IABHELPER_NOT_SET_UP
                // on the next line.
                IInAppBillingService billing = IInAppBillingService.Stub.asInterface(binder);
                IabResult result;
                try {
                    int response = billing == null ? IABHELPER_NOT_SET_UP : billing.isBillingSupported(API_VERSION, context.getPackageName(), "inapp");
                    // The binder is kept only on a 0 response, so an unsupported device leaves
                    // service null and every later call fails as not set up.
                    if (response == 0) service = billing;
                    result = new IabResult(response, response == 0 ? "Setup successful." : "In-app billing v3 is not available.");
                } catch (Exception e) {
                    // A RemoteException from isBillingSupported lands here with code -1001.
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error while setting up in-app billing: " + e);
                }
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                // Later calls report not set up until the system reconnects and onServiceConnected
                // runs again.
                service = null;
            }
        };
        // Binds explicitly to the Play Store package with its billing action.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            // Cleared so dispose does not unbind a connection that was never bound.
            connection = null;
            listener.onIabSetupFinished(new IabResult(3, "Billing service unavailable on device."));
        }
    }

    //------------------------------------------------------------------------------------
    public void dispose()
    {
        // Unbinding before the fields are cleared; clearing service makes queries, purchases and
        // consumes answer -1006 afterwards.
        if (connection != null) context.unbindService(connection);
        connection = null;
        service = null;
        // Dropping the pending listener makes a late purchase result return false from
        // handleActivityResult.
        purchaseListener = null;
    }

    //------------------------------------------------------------------------------------
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener)
    {
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    // Any exception, including a short signature list or a null Bundle, becomes
                    // -1001 with the exception text.
                    result = queryInventory(querySkuDetails, moreSkus, inventory);
                } catch (Exception e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error while refreshing inventory: " + e);
                }
                final IabResult finalResult = result;
                // The result and the possibly partial inventory are handed over on the main
                // thread.
                mainThread.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    private IabResult queryInventory(boolean querySkuDetails, List<String> moreSkus, Inventory inventory) throws Exception
    {
        IInAppBillingService billing = service;
        if (billing == null) return new IabResult(IABHELPER_NOT_SET_UP, "In-app billing is not set up.");

        // Owned purchases come in pages; a null token asks for the first page.
        String continuationToken = null;
        do {
            Bundle owned = billing.getPurchases(API_VERSION, context.getPackageName(), "inapp", continuationToken);
            int response = owned.getInt("RESPONSE_CODE");
            // A nonzero service code is returned as it is, and items already added stay in the
            // inventory.
            if (response != 0) return new IabResult(response, "Error querying owned items.");
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            if (data == null || signatures == null) return new IabResult(IABHELPER_BAD_RESPONSE, "Owned items are missing from the answer.");
            for (int i = 0; i < data.size(); i++) {
                // Data and signature lists are paired by index; a signatures list shorter than
                // data throws, and queryInventoryAsync reports -1001.
                Purchase purchase = verifiedPurchase(data.get(i), signatures.get(i));
                // One bad signature ends the whole query with -1003, even if it belongs to an item
                // the caller did not ask about.
                if (purchase == null) return new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for an owned item.");
                // Inventory keys by SKU, so a second purchase of the same SKU replaces the first.
                inventory.addPurchase(purchase);
            }
            // The loop ends when the service returns no token or an empty one.
            continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continuationToken));

        // Item details are requested only when asked for and there is at least one SKU; only the
        // response code affects the result.
        if (querySkuDetails && moreSkus != null && !moreSkus.isEmpty()) {
            Bundle skus = new Bundle();
            // Copied into an ArrayList because putStringArrayList requires one.
            skus.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
            int response = billing.getSkuDetails(API_VERSION, context.getPackageName(), "inapp", skus).getInt("RESPONSE_CODE");
            if (response != 0) return new IabResult(response, "Error querying item details.");
        }
        return new IabResult(0, "Inventory refresh successful.");
    }

    //------------------------------------------------------------------------------------
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode, OnIabPurchaseFinishedListener listener, String developerPayload)
    {
        // Failures before the purchase screen opens call the listener synchronously on the
        // caller's thread.
        IInAppBillingService billing = service;
        if (billing == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_NOT_SET_UP, "In-app billing is not set up."), null);
            return;
        }
        try {
            Bundle buy = billing.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, developerPayload);
            int response = buy.getInt("RESPONSE_CODE");
            if (response != 0) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy " + sku + "."), null);
                return;
            }
            // The request code and listener are stored only after the service accepted the buy
            // request, just before the screen is started, so a refused request leaves any earlier
            // pending state untouched.
            PendingIntent screen = buy.getParcelable("BUY_INTENT");
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            act.startIntentSenderForResult(screen.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            // If getParcelable or startIntentSenderForResult throws, the stored listener is
            // dropped so no later activity result reaches it.
            purchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to show the purchase screen: " + e), null);
        }
    }

    //------------------------------------------------------------------------------------
    /** Takes the purchase screen's result; false when it is not the one awaited. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A result whose code matches but arrives with no pending purchase, or arrives a second
        // time, is not claimed.
        if (requestCode != purchaseRequestCode || purchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared before any listener call, so each purchase gets exactly one answer.
        purchaseListener = null;

        // Checked first, so a cancel with null data still reads as user cancelled (-1005).
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "No data in the purchase result."), null);
        } else if (resultCode != Activity.RESULT_OK || data.getIntExtra("RESPONSE_CODE", 0) != 0) {
            // Example: RESULT_OK with RESPONSE_CODE 7 reports 7; another non-OK result code with
            // no extra reports -1002.
            listener.onIabPurchaseFinished(new IabResult(data.getIntExtra("RESPONSE_CODE", IABHELPER_BAD_RESPONSE), "Problem purchasing item."), null);
        } else {
            // A missing data or signature extra makes verifiedPurchase return null, giving -1003.
            Purchase purchase = verifiedPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
            if (purchase == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
            } else {
                listener.onIabPurchaseFinished(new IabResult(0, "Success."), purchase);
            }
        }
        return true;
    }

    //------------------------------------------------------------------------------------
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
    {
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                IabResult result;
                // Read once so the check and the consumePurchase call use the same binder.
                IInAppBillingService billing = service;
                if (purchase == null) {
                    result = new IabResult(IABHELPER_NOT_OWNED, "Item not owned.");
                } else if (billing == null) {
                    result = new IabResult(IABHELPER_NOT_SET_UP, "In-app billing is not set up.");
                } else {
                    try {
                        // The purchase token comes from the JSON's purchaseToken, which is empty
                        // when the field was missing.
                        int response = billing.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
                        result = new IabResult(response, response == 0 ? "Consumed " + purchase.getSku() + "." : "Error consuming " + purchase.getSku() + ".");
                    } catch (Exception e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error while consuming: " + e);
                    }
                }
                final IabResult finalResult = result;
                mainThread.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    //------------------------------------------------------------------------------------
    /** The purchase, when its data's signature is valid for base64PublicKey; else null. */
    private Purchase verifiedPurchase(String purchaseData, String signature)
    {
        try {
            // The key is decoded on each call; a malformed key throws and is logged like any other
            // failure.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signature covers the exact UTF-8 bytes of the data string, so the string must
            // reach here unchanged.
            verifier.update(purchaseData.getBytes(StandardCharsets.UTF_8));
            // Purchase's constructor throws on JSON without productId, which the catch turns into
            // null as well.
            if (verifier.verify(Base64.decode(signature, Base64.DEFAULT))) return new Purchase(purchaseData, signature);
        } catch (Exception e) {
            // A false verify result returns null without logging; only exceptions are logged.
            Log.e(TAG, "Purchase not verified: " + e);
        }
        return null;
    }
}
