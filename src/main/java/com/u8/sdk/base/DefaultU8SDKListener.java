/*
 * Implements every IU8SDKListener callback with an empty body, so a caller can extend it and
 * override only the events it needs while the rest are silently ignored.
 */
package com.u8.sdk.base;

import com.u8.sdk.ProductQueryResult;
import com.u8.sdk.U8Order;
import com.u8.sdk.verify.URealNameInfo;
import com.u8.sdk.verify.UserInfo;

import java.util.List;

/**
 * No state is kept, so an instance can be passed wherever an IU8SDKListener is required.
 */
public class DefaultU8SDKListener implements IU8SDKListener {
    @Override
    public void onInitResult(boolean success) {

    }

    @Override
    public void onLoginResult(UserInfo userInfo, boolean success) {

    }

    @Override
    public void onLogout() {

    }

    @Override
    public void onRealNameResult(URealNameInfo realNameInfo) {

    }

    @Override
    public void onSinglePayResult(int state, U8Order order) {

    }

    @Override
    public void onProductQueryResult(List<ProductQueryResult> results) {

    }

    @Override
    public void onExitSuccess() {

    }

    @Override
    public void onPaySuccess() {

    }

    @Override
    public void onPayFail(String message) {

    }
}
