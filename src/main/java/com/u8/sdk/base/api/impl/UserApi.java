/*
 * Logs a user in through the login endpoint and turns the server reply into a UserInfo. login
 * sends the extension, device ID and SDK version, and shows any tipMsg the server returns in a
 * dialog. It then hands the response to parseLoginResult. A null from the parser is reported as
 * failure code 4, while request failures keep ApiRequest's code.
 */
package com.u8.sdk.base.api.impl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.u8.sdk.U8SDK;
import com.u8.sdk.base.api.ApiRequest;
import com.u8.sdk.base.api.IApiListener;
import com.u8.sdk.base.api.IResponseCallback;
import com.u8.sdk.log.Log;
import com.u8.sdk.verify.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UserApi {
    public static void login(String extension, String deviceID, String sdkVersionCode, IApiListener<UserInfo> listener) {
        // An empty or null SDK version code is sent as 0.
        ApiRequest apiRequest = new ApiRequest.Builder("/inner/user/login")
                .addParam("extension", extension)
                .addParam("deviceID", deviceID)
                .addParam("sdkVersionCode", TextUtils.isEmpty(sdkVersionCode)? "0" : sdkVersionCode)
                .build();
        apiRequest.execute(new IResponseCallback() {
            @Override
            public void onFailed(int code, String message) {
                listener.onFailed(code, message);
            }

            @Override
            public void onSuccess(JSONObject response) {
                String tipMsg = response.optString("tipMsg");
                // The dialog is posted to the UI thread of the SDK's context and is not awaited,
                // so the login result below is delivered whether or not the user has dismissed it;
                // setCancelable(false) means only the button closes it.
                if(!TextUtils.isEmpty(tipMsg)) {
                    U8SDK.getInstance().getContext().runOnUiThread(() -> {
                        AlertDialog.Builder builder = new AlertDialog.Builder(U8SDK.getInstance().getContext());
                        builder.setMessage(tipMsg);
                        builder.setTitle("提示");
                        builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setCancelable(false);
                        builder.create().show();
                    });
                }

                UserInfo user = parseLoginResult(response);
                if(user != null) {
                    listener.onSuccess(user);
                } else {
                    listener.onFailed(4, "login response parse failed");
                }
            }
        });
    }

    /**
     * Returns null both when the response has no data object and when UserInfo.buildFromJSON
     * throws JSONException, so the caller sees a single failure for both cases.
     */
    private static UserInfo parseLoginResult(JSONObject response) {
        try {
            JSONObject data = response.optJSONObject("data");
            if(data == null) {
                return null;
            }

            UserInfo userInfo = new UserInfo();
            userInfo.buildFromJSON(data);
            return userInfo;
        } catch (JSONException e) {
            Log.e("U8SDK", "login failed. response parse failed with exception.", e);
            e.printStackTrace();
            return null;
        }
    }
}
