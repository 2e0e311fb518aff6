package com.kakao.usermgmt.response.model;

/** Stand-in for the Kakao SDK (a sign-in service): the signed-in user. */
public class UserProfile {
    private final long id;
    private final String nickname;

    public UserProfile(long id, String nickname) {
        this.id = id;
        this.nickname = nickname;
    }

    @Override
    public String toString() {
        return "UserProfile{id=" + id + ", nickname='" + nickname + "'}";
    }
}
