package com.skplanet.dodo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for SK planet's OneStore IAP plug-in (a billing service). Requests are JSON,
 * {"method": ..., "param": {...}}; one without a method is not accepted (null). Answers come on the
 * main thread. It answers unpaid: a purchase ends in result code "9100" (one without a product in
 * onError). Only tests set paid; then a purchase ends in "0000" with a new txid and a receipt that
 * this store signs and ReceiptServer verifies. The command request_purchase_history answers from
 * the purchases made through this plug-in; any other ends in onError.
 */
public class IapPlugin {
    public static final String TAG = "IapPlugin";

    public interface RequestCallback {
        void onError(String identifier, String code, String errString);

        void onResponse(IapResponse response);
    }

    /** Set by tests alone. */
    public static boolean paid = false;
    private static final byte[] signingKey = new byte[32];

    static {
        new SecureRandom().nextBytes(signingKey);
    }

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final List<String> purchased = new CopyOnWriteArrayList<String>();

    private IapPlugin(String mode) {
        Log.i(TAG, "plugin in " + mode + " mode");
    }

    public static IapPlugin getPlugin(Activity activity, String mode) {
        return new IapPlugin(mode);
    }

    public Bundle sendPaymentRequest(String request, RequestCallback callback) {
        return send(request, callback);
    }

    public Bundle sendCommandRequest(String request, RequestCallback callback) {
        return send(request, callback);
    }

    private Bundle send(String request, final RequestCallback callback) {
        final JsonObject json = JsonParser.parseString(request).getAsJsonObject();
        if (!json.has("method") || json.get("method").getAsString().isEmpty()) return null;
        final String id = UUID.randomUUID().toString();
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                answer(id, json.get("method").getAsString(), json.getAsJsonObject("param"), callback);
            }
        });
        Bundle bundle = new Bundle();
        bundle.putString("req.id", id);
        return bundle;
    }

    private void answer(String id, String method, JsonObject param, RequestCallback callback) {
        JsonObject result = new JsonObject();
        if (method.equals("purchase")) {
            if (!param.has("product_id") || param.get("product_id").isJsonNull()) {
                callback.onError(id, "9002", "no product_id");
                return;
            }
            String product = param.get("product_id").getAsString();
            if (!paid) {
                result.addProperty("code", "9100");
                result.addProperty("message", "payment not made");
            } else {
                String txid = "TX" + UUID.randomUUID().toString().replace("-", "");
                purchased.add(product);
                result.addProperty("code", "0000");
                result.addProperty("txid", txid);
                result.addProperty("receipt", sign(txid + ":" + product));
            }
        } else if (method.equals("request_purchase_history")) {
            JsonArray products = new JsonArray();
            for (String product : purchased) products.add(product);
            result.addProperty("code", "0000");
            result.add("product", products);
        } else {
            callback.onError(id, "9001", "unknown command " + method);
            return;
        }
        JsonObject response = new JsonObject();
        response.addProperty("identifier", id);
        response.addProperty("method", method);
        response.add("result", result);
        callback.onResponse(new IapResponse(response.toString()));
    }

    /** The receipt for data: the data and its HMAC-SHA256 with the store's key, each in Base64. */
    private static String sign(String data) {
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        return Base64.encodeToString(bytes, Base64.NO_WRAP) + "." + Base64.encodeToString(mac(bytes), Base64.NO_WRAP);
    }

    private static byte[] mac(byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signingKey, "HmacSHA256"));
            return mac.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The product a receipt was issued for with txid, or null when this store did not sign it. */
    static String verify(String txid, String receipt) {
        String[] parts = receipt.split("\\.");
        if (parts.length != 2) return null;
        byte[] data = Base64.decode(parts[0], Base64.NO_WRAP);
        if (!java.security.MessageDigest.isEqual(mac(data), Base64.decode(parts[1], Base64.NO_WRAP))) return null;
        String[] signed = new String(data, StandardCharsets.UTF_8).split(":", 2);
        return signed.length == 2 && signed[0].equals(txid) ? signed[1] : null;
    }
}
