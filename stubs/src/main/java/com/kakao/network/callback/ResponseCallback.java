package com.kakao.network.callback;

import com.kakao.network.ErrorResult;
import com.kakao.util.helper.log.Logger;

/** Stand-in for the Kakao SDK (a sign-in service): an API call's answer. */
public abstract class ResponseCallback<T> {
    public abstract void onSuccess(T result);

    public void onFailure(ErrorResult errorResult) {
        Logger.w("onFailure " + errorResult);
    }
}
