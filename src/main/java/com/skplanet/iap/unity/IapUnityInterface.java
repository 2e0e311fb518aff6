/*
 * Declares four calls: plugin start with a debug flag that reports success, a purchase, a generic
 * command, and receipt verification.
 */
package com.skplanet.iap.unity;

/**
 * What Unity's OneStore scripts call on IapManager.
 */
public interface IapUnityInterface
{
	boolean InitPlugin(boolean isDebugModeSettings);

	void PaymentRequest(String productCode, String developerPayload, String productName, String productPrice);

	void CommandRequest(String commandname, String commandTxid, String category, int num);

	void requestReceiptVerify(String appKey, String txId, String signData);
}
