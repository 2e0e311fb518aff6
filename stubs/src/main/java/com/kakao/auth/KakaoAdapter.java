package com.kakao.auth;

import android.app.Activity;
import android.content.Context;

/** Stand-in for the Kakao SDK (a sign-in service): what the game hands the SDK. */
public abstract class KakaoAdapter {
    /** Where the SDK keeps the login between runs. */
    public abstract Context getApplicationContext();

    /** The activity a login is started from when none is given. */
    public abstract Activity getTopActivity();
}
