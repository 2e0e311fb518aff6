/*
 * PaymentRequestUtil puts the five purchase fields under "param" and always uses "purchase" as the
 * method.
 */
package com.skplanet.iap.unity;

import com.google.gson.JsonObject;

/**
 * Builds the purchase request that IapPlugin.sendPaymentRequest takes.
 */
public class PaymentRequestUtil
{
	public String makePaymentRequest(String productCode, String developerPayload, String productName, String productPrice, String tid)
	{
		JsonObject param = new JsonObject();
		param.addProperty("product_id", productCode);
		param.addProperty("developer_payload", developerPayload);
		param.addProperty("product_name", productName);
		param.addProperty("price", productPrice);
		// tid is the only field that does not come from the game's purchase arguments, so the
		// caller has to supply it.
		param.addProperty("tid", tid);

		JsonObject request = new JsonObject();
		request.addProperty("method", "purchase");
		request.add("param", param);
		return request.toString();
	}
}
