package com.kakao.usermgmt.callback;

import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

/** Stand-in for the Kakao SDK (a sign-in service): the answer to an unlink, the user's id. */
public abstract class UnLinkResponseCallback extends ResponseCallback<Long> {
    public abstract void onSessionClosed(ErrorResult errorResult);

    public abstract void onNotSignedUp();
}
