/*
 * User adapter that routes login, logout, exit and role data to the shared JinKuoSDK, and calls
 * the YJ helper directly for real-name registration and anti-addiction queries. Constructing it
 * registers the SDK's activity callback, and the Activity argument is not used.
 */
package com.telvivia.opg;

import android.app.Activity;

import com.sdk.helper.YJInfoListener;
import com.sdk.helper.YJSDKHelper;
import com.u8.sdk.IUser;
import com.u8.sdk.U8SDK;
import com.u8.sdk.UserExtraData;
import com.u8.sdk.utils.Arrays;
import com.u8.sdk.verify.URealNameInfo;

import org.json.JSONObject;

public class JinKuoUser implements IUser {

    /**
     * isSupportMethod returns true only for these four names, so methods with empty bodies, such
     * as loginCustom or switchLogin, are reported as unsupported.
     */
    private final String[] supportedMethods =
            new String[] { "login","logout","submitExtraData","exit"};
    
    public JinKuoUser(Activity pActivity) {
        JinKuoSDK.getInstance().initSDK();
    }
    
    @Override
    public void exit() {
        JinKuoSDK.getInstance().exit();
    }

    @Override
    public boolean isSupportMethod(String method) {
        return Arrays.contain(supportedMethods, method);
    }

    @Override
    public void login() {
        JinKuoSDK.getInstance().login();
    }

    @Override
    public void loginCustom(String customData) {

    }

    @Override
    public void logout() {
        JinKuoSDK.getInstance().logout();
    }

    @Override
    public void postGiftCode(String code) {

    }

    @Override
    public void realNameRegister() {
        YJSDKHelper.realNameRegister(U8SDK.getInstance().getContext());
    }

    @Override
    public void queryAntiAddiction() {
        YJSDKHelper.antiAddictionQuery(U8SDK.getInstance().getContext(), new YJInfoListener() {
            @Override
            public void onCallBack(int code, String msg) {
                // Only code 0 is parsed, and msg must be JSON with a string status. Status "1"
                // reports URealNameInfo(1, true, 10), "2" reports (1, true, 20), and any other
                // status reports (1, false, 0). Each branch returns so the fallback below is not
                // sent as well.
                if (code == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        String pAntiStatus = jsonObject.getString("status");
                        if (pAntiStatus.equals("1")) {
                            U8SDK.getInstance().onRealNameResult(new URealNameInfo(1, true,10));
                            return;
                        } else if (pAntiStatus.equals("2")) {
                            U8SDK.getInstance().onRealNameResult(new URealNameInfo(1, true,20));
                            return;
                        } else {
                            U8SDK.getInstance().onRealNameResult(new URealNameInfo(1, false, 0));
                            return;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();

                    }
                }

                // Reached for a nonzero code or when parsing throws, for example when status is
                // missing; the result matches an unknown status.
                U8SDK.getInstance().onRealNameResult(new URealNameInfo(1, false, 0));
            }
        });
    }

    @Override
    public boolean showAccountCenter() {
        // Returns false, meaning no account center is shown.
        return false;
    }

    @Override
    public void submitExtraData(UserExtraData data) {
        JinKuoSDK.getInstance().submitGameData(data);
    }

    @Override
    public void switchLogin() {

    }
}
