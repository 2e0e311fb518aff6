package com.kakao.usermgmt.callback;

/** Stand-in for the Kakao SDK (a sign-in service): told when the logout is done. */
public abstract class LogoutResponseCallback {
    public abstract void onCompleteLogout();
}
