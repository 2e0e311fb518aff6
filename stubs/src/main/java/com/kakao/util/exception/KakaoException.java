package com.kakao.util.exception;

/** Stand-in for the Kakao SDK (a sign-in service): why a login failed. */
public class KakaoException extends RuntimeException {
    public KakaoException(String message) {
        super(message);
    }
}
