/*
 * Wraps the order endpoints: createOrder sends payment and role details and turns the server's
 * data object into a UOrder, while queryOrder asks for one order's status by ID. Each method
 * builds an ApiRequest, executes it, and converts the response for an IApiListener. Transport
 * failures pass through with ApiRequest's code, while a response that lacks a data object, or
 * whose data cannot be read, is reported as code 3.
 */
package com.u8.sdk.base.api.impl;

import com.u8.sdk.PayParams;
import com.u8.sdk.base.api.ApiRequest;
import com.u8.sdk.base.api.IApiListener;
import com.u8.sdk.base.api.IResponseCallback;
import com.u8.sdk.log.Log;
import com.u8.sdk.verify.UOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderApi {
    public static void createOrder(PayParams payParams, Long uid, String deviceID, IApiListener<UOrder> listener) {
        // Price is sent as the string form of getPrice() * 100, so a price of 6 becomes 600, and
        // currency is fixed at CNY; roleLevel is converted to text by concatenation.
        ApiRequest apiRequest = new ApiRequest.Builder("/inner/order/create")
                .addParam("uid", "" + uid)
                .addParam("deviceID", deviceID)
                .addParam("cpOrderID", payParams.getCpOrderId())
                .addParam("extra", payParams.getExtension())
                .addParam("payNotifyUrl", payParams.getPayNotifyUrl())
                .addParam("price", "" + payParams.getPrice() * 100)
                .addParam("currency", "CNY")
                .addParam("productID", payParams.getProductId())
                .addParam("productName", payParams.getProductName())
                .addParam("productDesc", payParams.getProductDesc())
                .addParam("roleID", payParams.getRoleId())
                .addParam("roleName", payParams.getRoleName())
                .addParam("roleLevel", payParams.getRoleLevel() + "")
                .addParam("serverID", payParams.getServerId())
                .addParam("serverName", payParams.getServerName())
                .addParam("vip", payParams.getVip())
                .build();
        apiRequest.execute(new IResponseCallback() {
            @Override
            public void onFailed(int code, String message) {
                listener.onFailed(code, message);
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONObject data = response.optJSONObject("data");
                    if (data == null) {
                        listener.onFailed(3, "createOrder failed. response parse failed");
                        return;
                    }

                    // orderID is mandatory: getString throws when it is missing, which the catch
                    // below reports as code 3. A missing extension becomes an empty string, and a
                    // missing productID falls back to the one the caller paid for.
                    UOrder order = new UOrder(data.getString("orderID"), data.optString("extension", ""),
                            data.optString("productID", payParams.getProductId()));
                    // cutgo is true only when the server sends exactly 1; an absent value reads as
                    // 0, so false.
                    order.setCutgo(data.optInt("cutgo") == 1);
                    order.setGoAdss(data.optString("goAdss"));
                    listener.onSuccess(order);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("U8SDK", "createOrder failed. response parse failed with exception.", e);
                    listener.onFailed(3, "createOrder failed. response parse failed");
                }
            }
        });
    }

    public static void queryOrder(String orderID, IApiListener<Integer> listener) {
        ApiRequest apiRequest = new ApiRequest.Builder("/inner/order/query")
                .addParam("orderID", orderID)
                .build();
        apiRequest.execute(new IResponseCallback() {
            @Override
            public void onFailed(int code, String message) {
                listener.onFailed(code, message);
            }

            @Override
            public void onSuccess(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                if (data == null) {
                    listener.onFailed(3, "queryOrder failed. response parse failed");
                    return;
                }

                // A data object without a status field reports status 0 instead of failing.
                int status = data.optInt("status", 0);
                listener.onSuccess(status);
            }
        });
    }
}
