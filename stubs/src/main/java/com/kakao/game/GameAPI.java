package com.kakao.game;

import android.app.Activity;
import android.content.SharedPreferences;

import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.callback.UnLinkResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;

/**
 * Stand-in for the Kakao game API (a sign-in service): answers from the current session and the
 * login it keeps. The message-block dialog is taken as the user ticking its box: each showing turns
 * the signed-in user's setting over, keeps it and answers it.
 */
public class GameAPI {
    private static ErrorResult sessionClosed() {
        return new ErrorResult(-401, "session is closed");
    }

    public static void requestMe(MeResponseCallback callback) {
        Session session = Session.getCurrentSession();
        if (!session.isOpened()) {
            callback.onSessionClosed(sessionClosed());
            return;
        }
        SharedPreferences login = session.store();
        callback.onSuccess(new UserProfile(login.getLong("user_id", 0), login.getString("nickname", null)));
    }

    public static void requestLogout(LogoutResponseCallback callback) {
        Session.getCurrentSession().close();
        callback.onCompleteLogout();
    }

    public static void requestUnlink(UnLinkResponseCallback callback) {
        Session session = Session.getCurrentSession();
        if (!session.isOpened()) {
            callback.onSessionClosed(sessionClosed());
            return;
        }
        long userId = session.store().getLong("user_id", 0);
        session.close();
        callback.onSuccess(userId);
    }

    public static void showMessageBlockDialog(Activity activity, ResponseCallback<Boolean> callback) {
        Session session = Session.getCurrentSession();
        if (!session.isOpened()) {
            callback.onFailure(sessionClosed());
            return;
        }
        boolean blocked = !session.store().getBoolean("message_block", false);
        session.store().edit().putBoolean("message_block", blocked).apply();
        callback.onSuccess(blocked);
    }
}
