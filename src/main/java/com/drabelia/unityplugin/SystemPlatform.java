/*
 * Small device utilities for Unity: clipboard read and write through a ClipboardManager that
 * Initialize fetches on the UI thread, memory figures from ActivityManager, and an int hash of the
 * app's signing signatures. Clipboard calls return "" or do nothing until the task posted by
 * Initialize has run.
 */
package com.drabelia.unityplugin;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class SystemPlatform
{
    public final static String TAG = "SystemPlatform";
	
    /**
     * Filled asynchronously by Initialize and null until then.
     */
    static ClipboardManager clipboardManager = null;

    //------------------------------------------------------------------------------------
    public static String GetClipboard()
    {
        // Only item 0 is read; returns "" when there is no clip, the clip is empty or that item
        // has no text, such as a URI-only item.
        if (clipboardManager != null && clipboardManager.getPrimaryClip() != null && clipboardManager.getPrimaryClip().getItemCount() > 0)
        {
            CharSequence text = clipboardManager.getPrimaryClip().getItemAt(0).getText();
            return text != null ? text.toString() : "";
        }

        return "";
    }
	
    //------------------------------------------------------------------------------------
    public static ActivityManager.MemoryInfo GetMemoryInfo()
    {
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();

        ActivityManager activityManager = (ActivityManager)UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
        // If the service is missing, an unfilled MemoryInfo is returned instead of null.
        if (activityManager != null)
            activityManager.getMemoryInfo(outInfo);

        return outInfo;
    }
    
    //------------------------------------------------------------------------------------
    public static int GetSignature()
    {
        int result = 0;
        String packageName = UnityPlayer.currentActivity.getApplication().getPackageName();
        
        try 
        {
            PackageInfo info = UnityPlayer.currentActivity.getApplication().getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // result holds the hash of the last signature visited, so with one signing certificate
            // it is that certificate's hash; it stays 0 when the array is empty or the lookup
            // throws.
            for(Signature signature : info.signatures)
            {
                result = signature.hashCode();
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, e.toString());
        }
        
        return result;
    }

    //------------------------------------------------------------------------------------
    public static void Initialize()
    {
        // The manager is fetched inside a task posted to the UI thread, not on the calling thread.
        UnityPlayer.currentActivity.runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    try {
                        clipboardManager = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, e.toString());
                    }
                }
            }
        );
    }
    
    //------------------------------------------------------------------------------------
    public static void SetClipboard(final String label, final String content)
    {
        if(clipboardManager != null)
            clipboardManager.setPrimaryClip(ClipData.newPlainText(label, content));
    }
}
