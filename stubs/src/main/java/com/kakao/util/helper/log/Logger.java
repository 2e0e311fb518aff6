package com.kakao.util.helper.log;

import android.util.Log;

/** Stand-in for the Kakao SDK's logger (a sign-in service): logs under the tag "Kakao". */
public class Logger {
    public static final String TAG = "Kakao";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void e(Throwable throwable) {
        Log.e(TAG, throwable.toString());
    }
}
