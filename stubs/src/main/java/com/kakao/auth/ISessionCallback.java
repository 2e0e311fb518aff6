package com.kakao.auth;

import com.kakao.util.exception.KakaoException;

/** Stand-in for the Kakao SDK (a sign-in service): told when a login opens the session or fails. */
public interface ISessionCallback {
    void onSessionOpened();

    void onSessionOpenFailed(KakaoException exception);
}
