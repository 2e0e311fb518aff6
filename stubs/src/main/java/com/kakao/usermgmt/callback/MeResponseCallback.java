package com.kakao.usermgmt.callback;

import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;

/** Stand-in for the Kakao SDK (a sign-in service): the answer to a profile request. */
public abstract class MeResponseCallback extends ResponseCallback<UserProfile> {
    public abstract void onSessionClosed(ErrorResult errorResult);

    public abstract void onNotSignedUp();
}
