package com.kakao.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.kakao.util.exception.KakaoException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Kakao SDK's session (a sign-in service): one a process, its login kept in the
 * adapter's context. A KakaoTalk login is handed to KakaoTalk for a result; the result, given back
 * to handleActivityResult, opens the session (extras access_token, user_id, nickname) or fails it,
 * and the callbacks are told.
 */
public class Session {
    public static final int LOGIN_REQUEST_CODE = 0x4b41;
    public static final String ACTION_LOGIN = "com.kakao.talk.intent.action.LOGIN";
    /** A new one for each KakaoSDK.init: closed until a login opens it. */
    static Session currentSession = new Session();

    private final List<ISessionCallback> callbacks = new CopyOnWriteArrayList<ISessionCallback>();
    private String accessToken;

    public static Session getCurrentSession() {
        return currentSession;
    }

    /** The login, kept between runs. */
    public SharedPreferences store() {
        return KakaoSDK.getAdapter().getApplicationContext().getSharedPreferences("kakao_session", Context.MODE_PRIVATE);
    }

    public void addCallback(ISessionCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    /** Opens the session from a kept login; false when none is kept. */
    public boolean checkAndImplicitOpen() {
        accessToken = store().getString("access_token", null);
        return accessToken != null;
    }

    public boolean isOpened() {
        return accessToken != null;
    }

    public void open(AuthType authType, Activity activity) {
        Activity host = activity != null ? activity : KakaoSDK.getAdapter().getTopActivity();
        host.startActivityForResult(new Intent(ACTION_LOGIN).setPackage("com.kakao.talk"), LOGIN_REQUEST_CODE);
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** Takes KakaoTalk's login result; false for a result that is not one. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE) return false;
        String token = data != null ? data.getStringExtra("access_token") : null;
        if (resultCode != Activity.RESULT_OK || token == null) {
            KakaoException exception = new KakaoException(resultCode == Activity.RESULT_CANCELED ? "login canceled" : "no access token");
            for (ISessionCallback callback : callbacks) callback.onSessionOpenFailed(exception);
            return true;
        }
        store().edit().putString("access_token", token).putLong("user_id", data.getLongExtra("user_id", 0))
                .putString("nickname", data.getStringExtra("nickname")).apply();
        accessToken = token;
        for (ISessionCallback callback : callbacks) callback.onSessionOpened();
        return true;
    }

    /** Forgets the login. */
    public void close() {
        accessToken = null;
        store().edit().clear().apply();
    }
}
