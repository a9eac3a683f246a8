/*
 * Reports device details to the server. init and update each build an ApiRequest from the same ten
 * fields read from a UDevice and differ only in the request path. Each passes the server's JSON
 * response straight through to the caller's IApiListener. Neither method parses or checks the
 * response, so success and failure codes and messages come from ApiRequest unchanged.
 */
package com.u8.sdk.base.api.impl;

import com.u8.sdk.analytics.UDevice;
import com.u8.sdk.base.api.ApiRequest;
import com.u8.sdk.base.api.IApiListener;
import com.u8.sdk.base.api.IResponseCallback;

import org.json.JSONObject;

public class DeviceApi {
    public static void init(UDevice uDevice, IApiListener<JSONObject> listener) {
        // The OS type is turned into text by string concatenation before it is added as a
        // parameter, while the other fields are passed as the UDevice getters return them.
        ApiRequest apiRequest = new ApiRequest.Builder("/inner/device/init")
                .addParam("deviceID", uDevice.getDeviceID())
                .addParam("oaid", uDevice.getOaid())
                .addParam("imei", uDevice.getImei())
                .addParam("mac", uDevice.getMac())
                .addParam("deviceType", uDevice.getDeviceType())
                .addParam("osType", "" + uDevice.getOsType())
                .addParam("osVersion", uDevice.getOsVersion())
                .addParam("screenHeight", uDevice.getScreenHeight())
                .addParam("screenWidth", uDevice.getScreenWidth())
                .addParam("language", uDevice.getLanguage())
                .build();
        // Adapts the callback: failures keep ApiRequest's code and message, and success hands over
        // the whole response object rather than a nested data field.
        apiRequest.execute(new IResponseCallback() {
            @Override
            public void onFailed(int code, String message) {
                listener.onFailed(code, message);
            }

            @Override
            public void onSuccess(JSONObject data) {
                listener.onSuccess(data);
            }
        });
    }

    /**
     * Sends the same field set as init to the update path; the listener is a raw IApiListener, so
     * the JSONObject reaches it without a compile-time type check.
     */
    public static void update(UDevice uDevice, IApiListener listener) {
        ApiRequest apiRequest = new ApiRequest.Builder("/inner/device/update")
                .addParam("deviceID", uDevice.getDeviceID())
                .addParam("oaid", uDevice.getOaid())
                .addParam("imei", uDevice.getImei())
                .addParam("mac", uDevice.getMac())
                .addParam("deviceType", uDevice.getDeviceType())
                .addParam("osType", "" + uDevice.getOsType())
                .addParam("osVersion", uDevice.getOsVersion())
                .addParam("screenHeight", uDevice.getScreenHeight())
                .addParam("screenWidth", uDevice.getScreenWidth())
                .addParam("language", uDevice.getLanguage())
                .build();
        apiRequest.execute(new IResponseCallback() {
            @Override
            public void onFailed(int code, String message) {
                listener.onFailed(code, message);
            }

            @Override
            public void onSuccess(JSONObject data) {
                listener.onSuccess(data);
            }
        });

    }
}
