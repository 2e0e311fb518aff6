/*
 * Session listener added by KakaoPlatform.Initialize that turns session open success and failure
 * into OnSessionOpened and OnSessionOpenFailed messages, both with an empty argument. It sends
 * nothing while no game object name is stored, and it logs the failure exception when one is
 * given.
 */
package com.drabelia.unityplugin;

import com.kakao.auth.ISessionCallback;
import com.kakao.util.exception.KakaoException;
import com.kakao.util.helper.log.Logger;
import com.unity3d.player.UnityPlayer;

class KakaoPlatformSessionCallback implements ISessionCallback {
    @Override
    public void onSessionOpened() {
        Logger.d("onSessionOpened");

        if (KakaoPlatform.UnityGameObjectName != null) {
            UnityPlayer.UnitySendMessage(KakaoPlatform.UnityGameObjectName, KakaoPlatform.Method.OnSessionOpened.name(), "");
        }
    }

    @Override
    public void onSessionOpenFailed(KakaoException exception) {
        Logger.d("onSessionOpenFailed");

        if (exception != null) {
            Logger.e(exception);
        }
        if (KakaoPlatform.UnityGameObjectName != null) {
            UnityPlayer.UnitySendMessage(KakaoPlatform.UnityGameObjectName, KakaoPlatform.Method.OnSessionOpenFailed.name(), "");
        }
    }
}
