/*
 * Extends Unity's native activity and forwards lifecycle events to the Kakao, IAB, Measurement and
 * Adbrix helpers and to Facebook app-event logging. onCreate starts the Facebook SDK and asks for
 * deferred app-link data. When that data arrives, its target_url is stored in the static DeepLink
 * field, where other code can read it.
 */
package com.drabelia.unityplugin;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.unity3d.player.UnityPlayerNativeActivity;

public class DMKNativeActivity extends UnityPlayerNativeActivity
{
	public static final String TAG = "DMKNativeActivity";

	/**
	 * Stays empty until the deferred-link callback finds a non-null target_url. It is never reset
	 * afterwards.
	 */
	public static String DeepLink = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Every result goes first to Kakao and then to IAB, whatever the request code, and only
		// then to Unity's own handler.
		KakaoPlatform.onActivityResult(requestCode, resultCode, data);
		IABPlatform.onActivityResult(requestCode, resultCode, data);

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy()
	{
		// The helpers are torn down before super.onDestroy, while the activity is still valid.
		IABPlatform.onDestroy();
		KakaoPlatform.onDestroy();
		Measurement.onDestroy();
		
		super.onDestroy();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();

		// The Adbrix session start is only posted here and runs later on the UI thread, after
		// super.onResume has returned.
		AdbrixPlatform.startSession();
		Measurement.onResume();

		AppEventsLogger.activateApp(this);

	}
	
	@Override
	public void onPause()
	{
		super.onPause();

		AdbrixPlatform.endSession();

		AppEventsLogger.deactivateApp(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstance)
	{
		super.onCreate(savedInstance);
		
		// Both steps share one try block. If SDK initialization throws, the fetch is skipped, the
		// error is only logged, and the activity keeps running.
		try {
			FacebookSdk.sdkInitialize(getApplicationContext());
			fetchDeferredAppLinkData();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
	
	void fetchDeferredAppLinkData()
	{
		Log.d(TAG, "[DMKNativeActivity] fetchDeferredAppLinkData");

		AppLinkData.fetchDeferredAppLinkData(
				this,
				new AppLinkData.CompletionHandler()
				{
					@Override
					public void onDeferredAppLinkDataFetched(
							AppLinkData appLinkData)
					{
						// A null argument means no deferred link was found, and DeepLink keeps its
						// current value.
						if (appLinkData == null)
						{
							Log.i(TAG, "no deffered app link data");
						}
						else
						{
							Bundle bundle = appLinkData.getArgumentBundle();
							if (bundle != null)
							{
								String targetUrl = bundle.getString("target_url");
								if (targetUrl != null)
								{
									Log.i(TAG, "FB Target URL: " + targetUrl);
									DeepLink = targetUrl;
								}
							}
							
							// Builds a debug dump of the bundle. For example, a bundle holding
							// only target_url=x gives "Bundle{ target_url => x; }", and a null or
							// empty bundle gives "Bundle{ }".
							String output = "Bundle{";
							if (bundle != null)
							{
								for (String key : bundle.keySet()) {
									output += " " + key + " => " + bundle.get(key) + ";";
								}
							}
							output += " }";
							Log.i(TAG, output);
						}
					}
				});
	}
}
