/*
 * Stand-in for the YJ channel SDK (a sign-in and billing service): the answer of a role
 * submission.
 */
package com.sdk.usercenter;

public interface YJSubmitRoleListener {

    void submitFail(String msg);

    void submitSuccess();
}
