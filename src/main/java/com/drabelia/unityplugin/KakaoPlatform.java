/*
 * Wraps the Kakao SDK session and game API for Unity. Initialize sets up the SDK with
 * KakaoPlatformAdapter, stores the game object name that every reply targets, and registers a
 * KakaoPlatformSessionCallback on the current session. Session checks and getters return their
 * answer directly, while Logout, RequestMe, Unlink and the message block dialog reply later with
 * Method names. Every entry point tests bInitialized first. The activity must forward
 * onActivityResult so a login opened here can complete, and onDestroy detaches the callback so
 * Initialize can run again.
 */
package com.drabelia.unityplugin;

import android.content.Intent;

import com.kakao.auth.AuthType;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.KakaoSDK;
import com.kakao.auth.Session;
import com.kakao.game.GameAPI;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.callback.UnLinkResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;
import com.kakao.util.helper.SystemInfo;
import com.kakao.util.helper.log.Logger;
import com.unity3d.player.UnityPlayer;

public class KakaoPlatform {
    /**
     * name() of each constant is the Unity method string; OnSessionOpened and OnSessionOpenFailed
     * are sent from KakaoPlatformSessionCallback.
     */
    public enum Method {
        OnInitialized,
        OnSessionOpened,
        OnSessionOpenFailed,
        OnCompleteLogout,
        OnSessionClosed,
        OnNotSignedUp,
        OnSuccess,
        OnUnlinkSuccess,
        OnMessageBlockSuccess,
        OnMessageBlockFailed
    }

    public static String UnityGameObjectName = null;
    protected static boolean bInitialized = false;

    /**
     * Profile from the last successful RequestMe; null until one succeeds.
     */
    protected static UserProfile myProfile = null;
    /**
     * Kept so onDestroy can remove the same instance that Initialize added.
     */
    protected static ISessionCallback callback = null;

    //------------------------------------------------------------------------
    public static boolean CheckSession() {
        if (bInitialized == false) {
            Logger.w("[Kakao] CheckSession: Not initialized.");
            return false;
        }

        // Unlike CheckSessionAndOpenLogin, this never starts an interactive login; the answer
        // comes straight from checkAndImplicitOpen.
        Logger.d("[Kakao] CheckSession.");
        return Session.getCurrentSession().checkAndImplicitOpen();
    }

    //------------------------------------------------------------------------
    public static boolean CheckSessionAndOpenLogin() {
        if (bInitialized == false) {
            Logger.w("[Kakao] Login: Not initialized.");
            return false;
        }

        Logger.d("[Kakao] CheckSessionAndOpenLogin.");
        // Returns true at once if the session is open. Otherwise it returns false and posts a
        // KakaoTalk login to the UI thread, whose outcome reaches Unity later as OnSessionOpened
        // or OnSessionOpenFailed through the session callback.
        boolean isOpened = Session.getCurrentSession().isOpened();
        if (isOpened == false) {
            UnityPlayer.currentActivity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            Session.getCurrentSession().open(AuthType.KAKAO_TALK, UnityPlayer.currentActivity);
                        }
                    }
            );

        }

        return isOpened;
    }

    //------------------------------------------------------------------------
    public static String GetAccessToken() {
        // Gives "" instead of touching the session before Initialize, so callers can test for an
        // empty string.
        return (bInitialized == true) ? Session.getCurrentSession().getAccessToken() : "";
    }

    //------------------------------------------------------------------------
    public static String GetRestHeader() {
        // The header comes from SystemInfo, which Initialize sets up with the current activity.
        return (bInitialized == true) ? SystemInfo.getKAHeader() : "";
    }

    //------------------------------------------------------------------------
    public static void Initialize(String gameObjectName) {
        // Only the first call after start or onDestroy takes effect. A later game object name is
        // ignored until then.
        if (bInitialized == true) return;
        UnityGameObjectName = gameObjectName;

        KakaoSDK.init(new KakaoPlatformAdapter());

        SystemInfo.initialize(UnityPlayer.currentActivity);
        Logger.d("[Kakao] Initialized.");
        bInitialized = true;

        // A null name skips only this message; this send and the session callback are the places
        // that test the name for null.
        if (UnityGameObjectName != null) {
            UnityPlayer.UnitySendMessage(UnityGameObjectName, Method.OnInitialized.name(), "");
        }

        // Registered once per initialization. onDestroy removes it and clears bInitialized, so the
        // next Initialize adds it again.
        callback = new KakaoPlatformSessionCallback();
        Session.getCurrentSession().addCallback(callback);
    }

    //------------------------------------------------------------------------
    public static void Logout() {
        if (bInitialized == false) {
            Logger.w("[Kakao] Logout: Not initialized.");
            return;
        }

        Logger.d("[Kakao] Logout.");
        UnityPlayer.currentActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread; the completion callback sends OnCompleteLogout
                        // with an empty argument.
                        GameAPI.requestLogout(new LogoutResponseCallback() {
                            @Override
                            public void onCompleteLogout() {
                                UnityPlayer.UnitySendMessage(UnityGameObjectName, Method.OnCompleteLogout.name(), "");
                            }
                        });
                    }
                }
        );
    }

    //------------------------------------------------------------------------
    public static void RequestMe() {
        if (bInitialized == false) {
            Logger.w("[Kakao] RequestMe: Not initialized.");
            return;
        }

        // Not posted to the UI thread, unlike the other requests. Failure is only logged and sends
        // nothing, a closed session sends the error text, and success stores the profile and sends
        // its toString.
        GameAPI.requestMe(new MeResponseCallback() {
            @Override
            public void onFailure(ErrorResult errorResult) {
                Logger.d("onFailure " + errorResult.toString());
            }

            @Override
            public void onSessionClosed(final ErrorResult errorResult) {
                //세션이 닫혀 있는 경우
                Logger.d("onSessionClosed");
                UnityPlayer.UnitySendMessage(UnityGameObjectName, Method.OnSessionClosed.name(), (errorResult != null) ? errorResult.toString() : "");
            }

            @Override
            public void onNotSignedUp() {
                //가입되어있지 않은경우
                Logger.d("onNotSignedUp");
                UnityPlayer.UnitySendMessage(UnityGameObjectName, Method.OnNotSignedUp.name(), "");
            }

            @Override
            public void onSuccess(UserProfile userProfile) { //성공 시 userProfile 형태로 반환
                Logger.d("onSuccess");
                myProfile = userProfile;
                UnityPlayer.UnitySendMessage(UnityGameObjectName, Method.OnSuccess.name(), (myProfile != null) ? myProfile.toString() : "");
            }
        });
    }

    //------------------------------------------------------------------------
    public static void Unlink() {
        if (bInitialized == false) {
            Logger.w("[Kakao] Unlink: Not initialized.");
            return;
        }

        Logger.d("[Kakao] Unlink.");
        UnityPlayer.currentActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Success sends OnUnlinkSuccess and drops userId. A closed session or a
                        // user not signed up reuses the OnSessionClosed and OnNotSignedUp names
                        // that RequestMe uses, here with empty arguments.
                        GameAPI.requestUnlink(new UnLinkResponseCallback() {
                            @Override
                            public void onSessionClosed(ErrorResult errorResult) {
                                UnityPlayer.UnitySendMessage(UnityGameObjectName, Method.OnSessionClosed.name(), "");
                            }

                            @Override
                            public void onNotSignedUp() {
                                UnityPlayer.UnitySendMessage(UnityGameObjectName, Method.OnNotSignedUp.name(), "");
                            }

                            @Override
                            public void onSuccess(Long userId) {
                                UnityPlayer.UnitySendMessage(UnityGameObjectName, Method.OnUnlinkSuccess.name(), "");
                            }
                        });
                    }
                }
        );
    }

    //------------------------------------------------------------------------
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (bInitialized == false) {
            Logger.w("[Kakao] onActivityResult: Not initialized.");
            return;
        }

        // No request-code filter is applied here: every result is handed to the session.
        Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data);
    }

    //------------------------------------------------------------------------
    public static void onDestroy() {
        // Detaches the session callback and clears bInitialized, so Initialize registers it again.
        // UnityGameObjectName is left as it is.
        if (bInitialized && callback != null) {
            Session.getCurrentSession().removeCallback(callback);
            callback = null;
            bInitialized = false;
        }
    }

    //------------------------------------------------------------------------
    public static void showMessageBlockDIalog() {
        if (bInitialized == false) {
            Logger.w("[Kakao] onActivityResult: Not initialized.");
            return;
        }

        UnityPlayer.currentActivity.runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    // OnMessageBlockSuccess carries the Boolean as "true" or "false";
                    // OnMessageBlockFailed carries the error's text.
                    GameAPI.showMessageBlockDialog(UnityPlayer.currentActivity, new ResponseCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean isChecked) {
                            Logger.d("onSuccess " + isChecked);
                            UnityPlayer.UnitySendMessage(UnityGameObjectName, Method.OnMessageBlockSuccess.name(), isChecked.toString());
                        }

                        @Override
                        public void onFailure(ErrorResult result) {
                            Logger.d("onFailure " + result.toString());
                            UnityPlayer.UnitySendMessage(UnityGameObjectName, Method.OnMessageBlockFailed.name(), result.toString());
                        }
                    });
                }
            }
        );
    }
}
