/*
 * Bridges Unity script calls to the Adbrix and IgawCommon tracking calls. Every method captures
 * its arguments, posts a Runnable through UnityPlayer.currentActivity.runOnUiThread and returns at
 * once, so the tracking call and its log line happen later on the Android UI thread. The
 * activity's onResume and onPause call startSession and endSession, which bracket each foreground
 * period. No state is kept here. The only shared value is UnityPlayer.currentActivity, which is
 * read on the calling thread to post the task and read again inside the task when it runs.
 */
package com.drabelia.unityplugin;

import android.util.Log;

import com.igaworks.IgawCommon;
import com.igaworks.adbrix.IgawAdbrix;
import com.unity3d.player.UnityPlayer;

public class AdbrixPlatform
{
	public static final String	TAG = "AdbrixPlatform";
	
	public AdbrixPlatform()
	{
	}

	public static void startSession()
	{
		// A null UnityPlayer.currentActivity makes this line throw NullPointerException on the
		// caller's thread, before anything is queued. If the caller is already on the UI thread,
		// runOnUiThread runs the task immediately instead of posting it.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){                
	        public void run()
	        {
	        	IgawCommon.startSession(UnityPlayer.currentActivity);
		        Log.v(TAG, "IgawCommon.startSession!!");
	        }
	    });
	}
	
	public static void endSession()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){                
	        public void run()
	        {
	        	IgawCommon.endSession();
	    		Log.v(TAG, "IgawCommon.endSession!!");
	        }
	    });
	}
	
	/**
	 * userId is final so the anonymous Runnable can capture it. The value is passed through
	 * unchecked, so null or empty strings reach IgawCommon as they are.
	 */
	public static void setUserId(final String userId)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){                
	        public void run()
	        {
	        	IgawCommon.setUserId(UnityPlayer.currentActivity, userId);
	    		Log.v(TAG, "IgawCommon.setUserId!!");
	        }
	    });
	}
	
	public static void firstTimeExperience(final String actionName)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){                
	        public void run()
	        {   	
	        	IgawAdbrix.firstTimeExperience(actionName);
	            Log.v(TAG, "firstTimeExperience");
	        }
	    });
	}
	
	/**
	 * This overload adds a category. Calls made from one non-UI thread are queued in call order,
	 * so events keep the order in which Unity sent them.
	 */
	public static void firstTimeExperience(final String actionName, final String actionCategory)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){                
	        public void run()
	        {   	
	        	IgawAdbrix.firstTimeExperience(actionName, actionCategory);
	            Log.v(TAG, "firstTimeExperience");
	        }
	    });
	}
	
	public static void retention(final String actionName)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){                
	        public void run()
	        {   	
	        	IgawAdbrix.retention(actionName);
	            Log.v(TAG, "retention");
	        }
	    });
	}
	
	public static void retention(final String actionName, final String actionCategory)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){                
	        public void run()
	        {   	
	        	IgawAdbrix.retention(actionName, actionCategory);
	            Log.v(TAG, "retention");
	        }
	    });
	}
	
	public static void buy(final String actionName)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){                
	        public void run()
	        {   	
	        	IgawAdbrix.buy(actionName);
	            Log.v(TAG, "buy");
	        }
	    });
	}
	
	public static void buy(final String actionName, final String actionCategory)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){                
	        public void run()
	        {   	
	        	IgawAdbrix.buy(actionName, actionCategory);
	            Log.v(TAG, "buy");
	        }
	    });
	}
	
	public static void purchase(final String purchaseDataJsonString)
	{
		// The raw purchase JSON is logged at debug level on the caller's thread, before the task
		// is posted, so it appears even if the task never runs.
		Log.d(TAG, "purchase: " + purchaseDataJsonString);
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){                
	        public void run()
	        {   	
	        	IgawAdbrix.purchase(UnityPlayer.currentActivity, purchaseDataJsonString);
	            Log.v(TAG, "purchase");
	        }
	    });
	}
	
	/**
	 * Price arrives as a double and the currency as a code string. The conversion to the Adbrix
	 * type happens later, inside the task.
	 */
	public static void purchase(final String orderID, final String productID, final String productName, final double price, final int quantity, final String currency, final String category)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){                
	        public void run()
	        {   	
	        	// The code string is mapped to an IgawAdbrix.Currency on the UI thread. Whatever
	        	// the lookup returns for an unknown code is passed on unchanged.
	        	IgawAdbrix.Currency adbrixCurrency = IgawAdbrix.Currency.getCurrencyByCurrencyCode(currency);	
	        	IgawAdbrix.purchase(UnityPlayer.currentActivity, orderID, productID, productName, price, quantity, adbrixCurrency, category);
	            Log.v(TAG, "purchase");
	        }
	    });
	}
	
	/**
	 * Age and gender are plain ints forwarded as they are. Their valid ranges and meanings are
	 * left to IgawAdbrix.
	 */
	public static void setAge(final int age)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){                
	        public void run()
	        {   	
	        	IgawAdbrix.setAge(age);
	            Log.v(TAG, "setAge");
	        }
	    });
	}
	
	public static void setGender(final int gender)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){                
	        public void run()
	        {   	
	        	IgawAdbrix.setGender(gender);
	            Log.v(TAG, "setGender");
	        }
	    });
	}
}
