/*
 * Routes messages posted by IapManager to the Unity object "OneStoreIapManager" on the main
 * thread: codes 0 and 100 go to PurchaseComplete, 1 and 200 to CommandComplete, and 300 to
 * PurchaseReceipt.
 */
package com.skplanet.iap.unity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class RequestHandler extends Handler {
	public RequestHandler(Looper mainLooper) {
		super(mainLooper);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0: {
			UnityPlayer.UnitySendMessage ("OneStoreIapManager", "PurchaseComplete", (String)msg.obj);	
		}
			break;
		case 1:
		{
			UnityPlayer.UnitySendMessage ("OneStoreIapManager", "CommandComplete", (String)msg.obj);
		}
		break;
		case 100:
		{
			UnityPlayer.UnitySendMessage ("OneStoreIapManager", "PurchaseComplete", (String)msg.obj);	
		}
			break;
		case 200:
		{
			UnityPlayer.UnitySendMessage ("OneStoreIapManager", "CommandComplete", (String)msg.obj);
		}
		break;
		case 300: {

			// message, receipt...			
			String receipt = (String)msg.obj;
			UnityPlayer.UnitySendMessage ("OneStoreIapManager", "PurchaseReceipt", receipt);

			Log.d("unity", receipt );

			// The receipt JSON is also logged and passed to a new ReceiptConfirm through execute.
			ReceiptConfirm rc = new ReceiptConfirm();
			rc.execute(receipt);
			
		}
		break;
		// Any other code is ignored.
		default:
		break;
		}
	}

}
