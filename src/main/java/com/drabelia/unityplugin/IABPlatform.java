/*
 * Bridges Google Play in-app billing, through IabHelper, to a Unity game object. Each public
 * method starts a helper operation, and its listener replies with UnitySendMessage, naming a
 * Method constant and passing either JSON or a result message. Initialize must run first: it
 * stores the game object name, creates the shared iabHelper and sets bInitialized, which every
 * other entry point checks. The activity must forward onActivityResult so a purchase started by
 * PurchaseItem can finish. onDestroy disposes of the helper and resets the state so Initialize can
 * run again.
 */
package com.drabelia.unityplugin;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.drabelia.unityplugin.util.IabHelper;
import com.drabelia.unityplugin.util.IabResult;
import com.drabelia.unityplugin.util.Inventory;
import com.drabelia.unityplugin.util.Purchase;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class IABPlatform
{
    /**
     * Each constant's name() is the method string given to UnitySendMessage, so renaming a
     * constant changes which Unity-side method receives the reply.
     */
    public enum Method
    {
        OnInitialized,
        OnQueryPurchaseItems,
        OnPurchaseItemOk,
        OnPurchaseItemCancel,
        OnConsumeItemOk,
        OnConsumeItemCancel
    }
    
    public final static String TAG = "IABPlatform";
    /**
     * onActivityResult forwards only results with this code to the helper, and PurchaseItem
     * launches the purchase flow with the same value.
     */
    public final static int REQUEST_CODE = 2001;

    /**
     * Target of every reply from the listeners below; set by Initialize.
     */
    public static String UnityGameObjectName = null;
    /**
     * True from the end of a successful Initialize until onDestroy; while it is false, every entry
     * point except Initialize returns early.
     */
    protected static boolean bInitialized = false;
    protected static IabHelper iabHelper = null;

    //------------------------------------------------------------------------------------
    public static void ConsumeItem(final String sku)
    {
        // Consumes an owned item in two async steps: a query finds the Purchase for sku, then that
        // Purchase is consumed. A failure at either step sends OnConsumeItemCancel with the result
        // message; success sends OnConsumeItemOk with purchase JSON, signature and payload.
        if(bInitialized == false) {
            Log.d(TAG, "[ConsumeItem] Not Initialized.");
            return;
        }

        UnityPlayer.currentActivity.runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    // false skips item details and null adds no extra SKUs, so only the already
                    // owned purchases are loaded.
                    iabHelper.queryInventoryAsync(false, null, new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                            Log.d(TAG, "onQueryInventoryFinished: " + result.getMessage());

                        // Response 0 is the billing success code; any other code sends the cancel
                        // message.
                        if (result.getResponse() == 0) {
                            final Purchase purchase = inventory.getPurchase(sku);
                            iabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                                @Override
                                public void onConsumeFinished(Purchase purchase, IabResult result) {
                                    Log.d(TAG, "onConsumeFinished: " + result.getMessage());
                                    if (result.getResponse() == 0) {
                                        JSONObject jsonRet = new JSONObject();
                                        // If a put throws, the exception is logged and the partly
                                        // filled object is still sent as OnConsumeItemOk.
                                        try {
                                            jsonRet.put("jsonPurchaseInfo", purchase.getOriginalJson());
                                            jsonRet.put("signature", purchase.getSignature());
                                            jsonRet.put("payload", purchase.getDeveloperPayload());
                                        } catch (Exception ex) {
                                            Log.e(TAG, ex.toString());
                                        }

                                        UnityPlayer.UnitySendMessage(UnityGameObjectName, Method.OnConsumeItemOk.name(), jsonRet.toString());
                                    } else {
                                        UnityPlayer.UnitySendMessage(UnityGameObjectName, Method.OnConsumeItemCancel.name(), result.getMessage());
                                    }
                                }
                            });
                        } else {
                            UnityPlayer.UnitySendMessage(UnityGameObjectName, Method.OnConsumeItemCancel.name(), result.getMessage());
                        }
                        }
                    });
                }
            }
        );
    }

    //------------------------------------------------------------------------------------
    public static void Initialize(String gameObjectName, String base64PublicKey)
    {
        // Only the first call takes effect until onDestroy resets the flag.
        if (bInitialized) return;
        UnityGameObjectName = gameObjectName;

        // An empty name returns before the helper is created and leaves bInitialized false, so a
        // later call can retry.
        if(UnityGameObjectName.isEmpty())
        {
            Log.d(TAG, "Failed to initialize. UnityGameObjectName is empty.");
            return;
        }
        
        Log.d(TAG, "Initialized.");
        iabHelper = new IabHelper(UnityPlayer.currentActivity.getApplicationContext(), base64PublicKey);
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "onIabSetupFinished: " + result.getMessage());
                // OnInitialized is sent with an empty argument whatever the setup result, so Unity
                // learns only that setup finished; the result message is only logged.
                UnityPlayer.UnitySendMessage(UnityGameObjectName, Method.OnInitialized.name(), "");
            }
        });
        // Set as soon as setup has been started, before the setup listener reports its result.
        bInitialized = true;
    }

    //------------------------------------------------------------------------------------
    public static void PurchaseItem(String productId, String developerPayload)
    {
        if(bInitialized == false) {
            Log.d(TAG, "[PurchaseItem] Not Initialized.");
            return;
        }

        // Launches an "inapp" purchase that carries developerPayload; the listener fires only
        // after onActivityResult hands the activity result to the helper.
        iabHelper.launchPurchaseFlow(UnityPlayer.currentActivity, productId, "inapp", REQUEST_CODE, new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase info) {
                    Log.d(TAG, "onIabPurchaseFinished: " + result.getMessage());

                    if (result.getResponse() == 0) {
                        JSONObject jsonRet = new JSONObject();
                        try {
                            jsonRet.put("jsonPurchaseInfo", info.getOriginalJson());
                            jsonRet.put("signature", info.getSignature());
                            jsonRet.put("payload", info.getDeveloperPayload());
                        } catch (Exception ex) {
                            Log.e(TAG, ex.toString());
                        }
                        // Uses the same three keys as ConsumeItem, so Unity parses a single shape
                        // for both replies.
                        UnityPlayer.UnitySendMessage(UnityGameObjectName, Method.OnPurchaseItemOk.name(), jsonRet.toString());
                    } else {
                        UnityPlayer.UnitySendMessage(UnityGameObjectName, Method.OnPurchaseItemCancel.name(), result.getMessage());
                    }
                }
            }, developerPayload);
    }

    //------------------------------------------------------------------------------------
    public static void QueryPurchaseItems(String[] SKUs){
        if(bInitialized == false) {
            Log.d(TAG, "[QueryPurchaseItems] Not initialized.");
            return;
        }

        // The listener reads the copy, so a caller changing its array after this call does not
        // alter which SKUs are reported.
        final String[] product_ids = SKUs.clone();
        Log.d(TAG, "[QueryPurchaseItems] queryInventoryAsync: " + TextUtils.join(";", SKUs));

        UnityPlayer.currentActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // true requests item details for the listed SKUs along with the owned
                        // purchases.
                        iabHelper.queryInventoryAsync(true, Arrays.asList(product_ids), new IabHelper.QueryInventoryFinishedListener() {
                            @Override
                            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                                Log.d(TAG, "onQueryInventoryFinished: " + result.getMessage());
                                // Starts empty, so a failed query sends "{}" with no items key. On
                                // success, items holds one entry per requested SKU the inventory
                                // owns; for example, SKUs [a, b] with only b owned give a single
                                // entry.
                                JSONObject jsonRet = new JSONObject();

                                if (result.getResponse() == 0) {
                                    try {
                                        JSONArray purchases = new JSONArray();
                                        for (String sku : product_ids) {
                                            if (inventory.hasPurchase(sku)) {
                                                Purchase p = inventory.getPurchase(sku);
                                                JSONObject item = new JSONObject();
                                                item.put("jsonPurchaseInfo", p.getOriginalJson());
                                                item.put("signature", p.getSignature());
                                                item.put("payload", p.getDeveloperPayload());
                                                purchases.put(item);
                                            }
                                        }
                                        jsonRet.put("items", purchases);
                                    } catch (Exception ex) {
                                        Log.e(TAG, ex.toString());
                                    }
                                }

                                UnityPlayer.UnitySendMessage(UnityGameObjectName, Method.OnQueryPurchaseItems.name(), jsonRet.toString());
                            }
                        });
                    }
                }
        );
    }

    //------------------------------------------------------------------------------------
    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results with other request codes are ignored, leaving them to the activity's other
        // handlers.
        if(bInitialized == true && requestCode == REQUEST_CODE)
        {
            iabHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    //------------------------------------------------------------------------------------
    public static void onDestroy()
    {
        if (bInitialized == false) {
            Log.d(TAG, "[onDestroy] Not initialized.");
            return;
        }

        // The helper is disposed and dropped before the flag is cleared, so a later Initialize
        // builds a fresh one.
        if(iabHelper != null)
        {
            iabHelper.dispose();
            iabHelper = null;
        }

        bInitialized = false;
        Log.d(TAG, "onDestroy");
    }
}
