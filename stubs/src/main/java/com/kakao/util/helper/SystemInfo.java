/*
 * getKAHeader gives null before initialize; a failed package lookup leaves app_ver empty.
 */
package com.kakao.util.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

/** Stand-in for the Kakao SDK (a sign-in service): the header that tells Kakao's API about the device. */
public class SystemInfo {
    private static String kaHeader;

    public static void initialize(Context context) {
        String appVersion;
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "";
        }
        kaHeader = "os/android-" + Build.VERSION.SDK_INT + " lang/" + Locale.getDefault().toLanguageTag()
                + " device/" + Build.MODEL.replace(' ', '_') + " android_pkg/" + context.getPackageName()
                + " app_ver/" + appVersion;
    }

    public static String getKAHeader() {
        return kaHeader;
    }
}
