/*
 * Stand-in for the YJ channel SDK (a sign-in and billing service): the answers of sign-in and
 * sign-out.
 */
package com.sdk.usercenter;

public interface YJLoginListener {

    void loginFail(String msg);

    void loginSuccess(YJUserInfo userInfo, boolean newUser, int loginType);

    void logoutSuccess();
}
