/*
 * Bridges Unity calls to the in-app purchase plugin. InitPlugin creates the plugin on the UI
 * thread. CommandRequest and PaymentRequest each build a request string, send it from the UI
 * thread, and turn every plugin callback into a numbered message on the main-looper handler. A
 * payment whose result code is "0000" triggers requestReceiptVerify, which packs the app id,
 * transaction id and receipt into JSON under message 300. InitPlugin has to come before either
 * request, because their runnables call mPlugin, which stays null until the init runnable has run.
 */
package com.skplanet.iap.unity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.google.gson.JsonObject;
import com.skplanet.dev.guide.helper.ConverterFactory;
import com.skplanet.dev.guide.pdu.Response;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;

public class IapManager implements IapUnityInterface
{

	// Plug-in Interface
	private IapPlugin				mPlugin 				= null;

	private Activity 				mActivity				= null;

	/**
	 * Bound to the main looper, so messages posted from plugin callbacks are handled on the main
	 * thread; RequestHandler decides what codes 0, 1, 100, 200 and 300 mean.
	 */
	private Handler 				requestHandler			= null;

	private String					appId					= null;

    private CommandRequestUtil 		mCommandRequestUtil 	= new CommandRequestUtil();
    
    private PaymentRequestUtil 		mPaymentRequestUtil 	= new PaymentRequestUtil();

    /**
     * Static, so the last built payment request is shared by all instances; each runnable works
     * from its own final local copy instead.
     */
    private static String paymentParam;

    private static String queryParam;

    /**
     * Set by InitPlugin; true selects the plugin's "development" mode, false "release".
     */
    private static boolean        IS_DEBUG              = false;

    public IapManager(Activity activity, String appKey)
	{

		mActivity = activity;

		requestHandler = new RequestHandler(mActivity.getMainLooper());

		appId = appKey;

	}

    @Override
    public void CommandRequest( String commandname, String commandTxid, String category, int  num){
        // A later call overwriting the static queryParam does not affect a request already queued,
        // because the runnable captures the final local.
        queryParam = mCommandRequestUtil.makeCommandRequest(commandname, commandTxid, category, num);
        final String request = queryParam;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle responseBundle = mPlugin.sendCommandRequest(request, new IapPlugin.RequestCallback() {
                                @Override
                                public void onError(String identifier, String code, String errString) {
                                    final String logMessage = "onError() " + "identifier:" + identifier
                                            + " code:" + code + " msg:" + errString;

                                    // Command errors reach Unity as one plain text line on message
                                    // 200, not as JSON like payment errors.
                                    requestHandler.obtainMessage(200, logMessage).sendToTarget();

                                }

                                @Override
                                public void onResponse(IapResponse iapResponse) {
                                    // A null or zero-length response posts nothing, so Unity gets
                                    // no CommandComplete for it.
                                    if ( iapResponse != null && iapResponse.getContentLength() != 0) {
                                        Response response = ConverterFactory.getConverter().fromJson(iapResponse.getContentToString());
                                        if (response == null) {
                                            requestHandler.obtainMessage(200, "onResponse() " + "invalid response data").sendToTarget();
                                            return;
                                        }
                                        StringBuffer buffer = new StringBuffer("onResponse() \n");
                                        buffer.append("From:" + iapResponse.getContentToString()).append("\n").append("To:"
                                                + response.toString());

                                        requestHandler.obtainMessage(200, buffer.toString()).sendToTarget();
                                    }
                                }
                        }
                );

                // The returned bundle shows whether the request was accepted: a null bundle, or a
                // missing or empty "req.id", is reported on message 1, apart from the callback
                // results on 200.
                if (responseBundle == null) {
                    requestHandler.obtainMessage(1, "Query request was failure.").sendToTarget();
                    return;
                }

                String requestId = responseBundle.getString("req.id");

                if (requestId == null || requestId.length() == 0) {
                    requestHandler.obtainMessage(1, "Query request was failure.").sendToTarget();
                }
            }
        });
	}


	@Override
	public boolean InitPlugin(boolean isDebugModeSettings)
	{
		// Returns true as soon as app key and activity are set, although the plugin is only
		// created later on the UI thread; a repeat call updates IS_DEBUG but keeps an existing
		// plugin.
		if(appId!=null && mActivity!=null){
			IS_DEBUG = isDebugModeSettings;

			if (mPlugin == null) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						final String mode = IS_DEBUG ? "development" : "release";
						mPlugin = IapPlugin.getPlugin(mActivity, mode);
					}
				});
			}
			return true;
		}else{
			return false;
		}
	}
	
	@Override
	public void PaymentRequest( String productCode, String developerPayload, String productName, String productPrice ){
		
		paymentParam = mPaymentRequestUtil.makePaymentRequest( productCode, developerPayload, productName, productPrice, "");
		final String request = paymentParam;
		
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
    
	    		Bundle b = mPlugin.sendPaymentRequest(request, new IapPlugin.RequestCallback() {
	                    @Override
	                    public void onError(String identifier, String code, String errString) {
	            	    	    // Payment errors go to Unity as JSON with reqid, errcode and
	            	    	    // errmsg on message 100.
	            	    	    JsonObject json = new JsonObject();	            	    
	            	    		json.addProperty( "reqid", identifier);
	            	    		json.addProperty( "errcode", code);
	            	    		json.addProperty( "errmsg"	, errString);
	                    		requestHandler.obtainMessage(100, json.toString() ).sendToTarget();
	                    }
	                    
	                    @Override
						public void onResponse( IapResponse iapResponse ) {
	                 
	                        if (iapResponse != null && iapResponse.getContentLength() > 0 ) {
	                        	
				                	Response	response = ConverterFactory.getConverter().fromJson(iapResponse.getContentToString());
		                        
				                	if (response == null) {
				                		requestHandler.obtainMessage(100,
				                				"onResponse() " + "invalid response data").sendToTarget();
				                	} else {
				                		// Only result code "0000" counts as success; the success
				                		// text is queued before the receipt message, so Unity
				                		// receives PurchaseComplete first.
				                		if (response.result.code.equals("0000")) {
				                			requestHandler.obtainMessage(100, "Payment request success!!").sendToTarget();
		                			
				                			requestReceiptVerify( appId, response.result.txid, response.result.receipt );
				                			
				                		} else {
				                			requestHandler.obtainMessage(100, "Failed to request to purchase a item").sendToTarget();
				                		}
				                	}
	                        } else {
	                            // Unlike CommandRequest, an empty payment response is still
	                            // reported to Unity.
	                            requestHandler.obtainMessage(100, "onResponse() " + "response data is null")
	                            	.sendToTarget();
	                        }
	                    }
	            });
	            
	            // Rejection at send time is reported on message 0, which RequestHandler also
	            // routes to PurchaseComplete.
	            if (b == null) {
	                requestHandler.obtainMessage(0, "Payment request was failure.").sendToTarget();
	                return;
	            }
	            
	            String reqId = b.getString("req.id");
	            if (reqId == null || reqId.length() == 0) {
	            	requestHandler.obtainMessage(0, "Payment request was failure.").sendToTarget();
	            }  
	            	                    	
        	}
        });
        
	}	
	
	@Override
	public void requestReceiptVerify( String appKey, String txId, String signData ){
		
		// PaymentRequest passes appId here; the JSON with appid, txid and signdata goes out on
		// message 300, where RequestHandler forwards it to Unity and starts ReceiptConfirm.
		JsonObject json = new JsonObject();
	
		json.addProperty( "appid", appKey);
		json.addProperty( "txid", txId);
		json.addProperty( "signdata", signData);
		
		// message, receipt...
		requestHandler.obtainMessage(300, json.toString() ).sendToTarget();
		

	}
	
	
	
}
