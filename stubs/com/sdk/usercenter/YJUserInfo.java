/*
 * Stand-in for the YJ channel SDK (a sign-in and billing service): the signed-in account.
 */
package com.sdk.usercenter;

public class YJUserInfo {

    public String session_id;

    public String user_id;

    public String user_name;
}
