package com.kakao.auth;

/** Stand-in for the Kakao SDK (a sign-in service): the ways a login can be made. */
public enum AuthType {
    KAKAO_TALK
}
