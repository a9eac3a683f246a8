/*
 * Uploads a role event, tagged with its data type, along with the role's server, level and
 * timestamps to the role upload path, and tells the listener only whether the request succeeded.
 */
package com.u8.sdk.base.api.impl;

import android.text.TextUtils;

import com.u8.sdk.UserExtraData;
import com.u8.sdk.base.api.ApiRequest;
import com.u8.sdk.base.api.IApiListener;
import com.u8.sdk.base.api.IResponseCallback;

import org.json.JSONObject;

public class RoleApi {

    public static void upload(UserExtraData data, Long uid, String deviceID, IApiListener listener) {
        // Blank optional fields get fixed values: an empty roleName, serverName or vip becomes an
        // empty string and an empty roleLevel becomes 1; extraData is always sent empty.
        ApiRequest apiRequest = new ApiRequest.Builder("/inner/role/upload")
                .addParam("type", "" + data.getDataType())
                .addParam("uid", "" + uid)
                .addParam("roleID", data.getRoleID())
                .addParam("roleName", TextUtils.isEmpty(data.getRoleName())? "" : data.getRoleName())
                .addParam("roleLevel", TextUtils.isEmpty(data.getRoleLevel())? "1" : data.getRoleLevel())
                .addParam("deviceID", deviceID)
                .addParam("serverID", data.getServerID())
                .addParam("serverName", TextUtils.isEmpty(data.getServerName())? "" : data.getServerName())
                .addParam("vip", TextUtils.isEmpty(data.getVip())? "" : data.getVip())
                .addParam("createTime", "" + data.getRoleCreateTime())
                .addParam("lastLevelUpTime", "" + data.getRoleLevelUpTime())
                .addParam("extraData", "")
                .build();
        apiRequest.execute(new IResponseCallback() {
            @Override
            public void onFailed(int code, String message) {
                listener.onFailed(code, message);
            }

            @Override
            public void onSuccess(JSONObject response) {
                // The response body is ignored; success is signalled with a null result.
                listener.onSuccess(null);
            }
        });
    }
}
