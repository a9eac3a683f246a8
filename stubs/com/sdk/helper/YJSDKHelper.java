/*
 * Stand-in for the YJ channel SDK (a sign-in and billing service, not rebuilt here). Its account
 * and its anti-addiction status are settings (system properties):
 *   yj.account                the account that signs in; empty, sign-in fails
 *   yj.antiAddictionStatus    the status the anti-addiction query answers
 * A payment is unpaid unless a test's own call to setPaid says otherwise.
 */
package com.sdk.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import com.sdk.pay.YJPayListener;
import com.sdk.usercenter.YJLoginListener;
import com.sdk.usercenter.YJRoleInfo;
import com.sdk.usercenter.YJSubmitRoleListener;
import com.sdk.usercenter.YJUserInfo;

import org.json.JSONObject;

import java.util.UUID;

public class YJSDKHelper {

    private static final String TAG = "YJSDK";

    public static final int INIT_SUCCESS = 10000;

    private static YJLoginListener loginListener;

    private static boolean login;

    private static boolean floatViewShown;

    private static boolean paid;

    public static void setPaid(boolean pays) {
        paid = pays;
    }

    public static void init(Context context, YJInfoListener listener) {
        listener.onCallBack(INIT_SUCCESS, "init success");
    }

    public static void login(Context context, YJLoginListener listener) {
        loginListener = listener;
        String account = System.getProperty("yj.account", "");
        if (account.isEmpty()) {
            listener.loginFail("没有可登录的账号");
            return;
        }
        YJUserInfo userInfo = new YJUserInfo();
        userInfo.session_id = UUID.randomUUID().toString();
        userInfo.user_id = account;
        userInfo.user_name = account;
        login = true;
        listener.loginSuccess(userInfo, false, 0);
    }

    public static void logout(Context context) {
        if (login) {
            login = false;
            floatViewShown = false;
            loginListener.logoutSuccess();
        }
    }

    public static boolean isLogin() {
        return login;
    }

    public static void showFloatView(Context context) {
        floatViewShown = true;
    }

    public static void hideFloatView(Context context) {
        floatViewShown = false;
    }

    public static boolean isFloatViewShown() {
        return floatViewShown;
    }

    public static void pay(Context context, YJPayInfo payInfo, YJPayListener listener) {
        Log.i(TAG, "pay " + payInfo.money + " for " + payInfo.productName + ", order " + payInfo.orderId);
        if (paid) {
            listener.paySuccess(payInfo.orderId);
        } else {
            listener.payFail(1, "支付未完成");
        }
    }

    public static void submitRoleInfo(Context context, YJRoleInfo roleInfo, YJSubmitRoleListener listener) {
        Log.i(TAG, "submitRoleInfo " + roleInfo);
        listener.submitSuccess();
    }

    public static void antiAddictionQuery(Context context, YJInfoListener listener) {
        try {
            JSONObject status = new JSONObject();
            status.put("status", System.getProperty("yj.antiAddictionStatus", ""));
            listener.onCallBack(0, status.toString());
        } catch (Exception e) {
            listener.onCallBack(1, e.toString());
        }
    }

    public static void realNameRegister(Context context) {
        new AlertDialog.Builder(context).setTitle("实名认证").setMessage("请填写姓名和身份证号")
                .setPositiveButton("确定", null).show();
    }

    public static void exit(Context context) {
        floatViewShown = false;
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onStop(Context context) {
    }

    public static void onDestroy(Context context) {
    }
}
