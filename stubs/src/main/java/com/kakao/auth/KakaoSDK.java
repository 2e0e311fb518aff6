package com.kakao.auth;

/** Stand-in for the Kakao SDK (a sign-in service): holds the game's adapter, starts a new session. */
public class KakaoSDK {
    private static KakaoAdapter adapter;

    public static void init(KakaoAdapter kakaoAdapter) {
        adapter = kakaoAdapter;
        Session.currentSession = new Session();
    }

    public static KakaoAdapter getAdapter() {
        return adapter;
    }
}
