package com.u8.sdk.platform;

import android.app.Activity;

import com.u8.sdk.IPay;
import com.u8.sdk.IUser;
import com.u8.sdk.PayParams;
import com.u8.sdk.U8SDK;
import com.u8.sdk.UserExtraData;
import com.u8.sdk.base.IU8SDKListener;
import com.u8.sdk.base.api.IApiListener;
import com.u8.sdk.base.api.impl.OrderApi;
import com.u8.sdk.base.api.impl.RoleApi;
import com.u8.sdk.log.Log;
import com.u8.sdk.verify.UOrder;

/**
 * What the game calls. Each call goes to the channel plugin that supports it; the results reach
 * the game's IU8SDKListener through U8SDK.
 */
public class U8Platform {

    private static U8Platform instance;

    private IUser user;

    private IPay pay;

    private U8Platform() {

    }

    public static U8Platform getInstance() {
        if (instance == null) {
            instance = new U8Platform();
        }
        return instance;
    }

    /**
     * Creates the user and pay plugins that the U8 configuration names, then hands the activity's
     * onCreate to the plugin, which starts the channel's init.
     */
    public void init(Activity context, IU8SDKListener listener) {
        U8SDK.getInstance().init(context, listener);
        try {
            user = (IUser) Class.forName(U8SDK.getInstance().getConfig("U8_USER_PLUGIN"))
                    .getConstructor(Activity.class).newInstance(context);
            pay = (IPay) Class.forName(U8SDK.getInstance().getConfig("U8_PAY_PLUGIN"))
                    .getConstructor().newInstance();
        } catch (Exception e) {
            Log.e("U8SDK", "the channel plugins can't be created", e);
            listener.onInitResult(false);
            return;
        }
        U8SDK.getInstance().onCreate();
    }

    private boolean isUserSupport(String method) {
        return user != null && user.isSupportMethod(method);
    }

    public void login(Activity context) {
        if (isUserSupport("login")) {
            user.login();
        }
    }

    public void logout() {
        if (isUserSupport("logout")) {
            user.logout();
        }
    }

    /**
     * The U8 server creates the order first; the channel then pays it under the server's order id.
     */
    public void pay(Activity context, final PayParams data) {
        if (pay == null || !pay.isSupportMethod("pay")) {
            return;
        }
        OrderApi.createOrder(data, U8SDK.getInstance().getUserID(), U8SDK.getInstance().getDeviceID(), new IApiListener<UOrder>() {
            @Override
            public void onSuccess(UOrder order) {
                data.setOrderID(order.getOrder());
                pay.pay(data);
            }

            @Override
            public void onFailed(int code, String message) {
                U8SDK.getInstance().onPayFail(message);
            }
        });
    }

    public void submitExtraData(UserExtraData data) {
        if (isUserSupport("submitExtraData")) {
            user.submitExtraData(data);
        }
        RoleApi.upload(data, U8SDK.getInstance().getUserID(), U8SDK.getInstance().getDeviceID(), new IApiListener() {
            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onFailed(int code, String message) {
                Log.e("U8SDK", "role upload failed. " + code + ":" + message, null);
            }
        });
    }

    public void exitSDK(Activity context) {
        if (isUserSupport("exit")) {
            user.exit();
        }
    }
}
