/*
 * CommandRequestUtil wraps txid, category and num under "param", with the command name as
 * "method", and returns the JSON text.
 */
package com.skplanet.iap.unity;

import com.google.gson.JsonObject;

/**
 * Builds the command request that IapPlugin.sendCommandRequest takes.
 */
public class CommandRequestUtil
{
	public String makeCommandRequest(String commandname, String commandTxid, String category, int num)
	{
		JsonObject param = new JsonObject();
		param.addProperty("txid", commandTxid);
		param.addProperty("category", category);
		param.addProperty("num", num);

		JsonObject request = new JsonObject();
		request.addProperty("method", commandname);
		request.add("param", param);
		// Example: ("x", "t1", "c", 2) gives
		// {"method":"x","param":{"txid":"t1","category":"c","num":2}}.
		return request.toString();
	}
}
