/*
 * Purchase parses the purchase JSON once at construction and keeps the raw string next to it,
 * because the signature was made over those exact characters.
 */
package com.drabelia.unityplugin.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase as the billing service reports it: its JSON data and that data's signature.
 */
public class Purchase
{
    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String token;
    private final String developerPayload;

    public Purchase(String purchaseData, String signature) throws JSONException
    {
        // Invalid JSON throws JSONException, and verifiedPurchase turns that into a null purchase.
        JSONObject json = new JSONObject(purchaseData);
        this.originalJson = purchaseData;
        this.signature = signature;
        // productId is required: getString throws when it is absent.
        this.sku = json.getString("productId");
        // optString gives an empty string when the token or payload is missing.
        this.token = json.optString("purchaseToken");
        this.developerPayload = json.optString("developerPayload");
    }

    public String getOriginalJson() { return originalJson; }

    public String getSignature() { return signature; }

    public String getSku() { return sku; }

    public String getToken() { return token; }

    public String getDeveloperPayload() { return developerPayload; }
}
