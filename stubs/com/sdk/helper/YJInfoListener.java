/*
 * Stand-in for the YJ channel SDK (a sign-in and billing service): the answer of init and of the
 * anti-addiction query.
 */
package com.sdk.helper;

public interface YJInfoListener {

    void onCallBack(int code, String msg);
}
