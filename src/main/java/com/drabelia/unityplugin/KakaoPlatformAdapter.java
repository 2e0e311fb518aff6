package com.drabelia.unityplugin;

import android.app.Activity;
import android.content.Context;

import com.kakao.auth.KakaoAdapter;
import com.unity3d.player.UnityPlayer;

/**
 * Hands the Kakao SDK what the game supplies: the application context and Unity's current activity.
 */
class KakaoPlatformAdapter extends KakaoAdapter {
    @Override
    public Context getApplicationContext() {
        return UnityPlayer.currentActivity.getApplicationContext();
    }

    @Override
    public Activity getTopActivity() {
        return UnityPlayer.currentActivity;
    }
}
