package com.u8.sdk.base;

import com.u8.sdk.ProductQueryResult;
import com.u8.sdk.U8Order;
import com.u8.sdk.verify.URealNameInfo;
import com.u8.sdk.verify.UserInfo;

import java.util.List;

/**
 * Callbacks the SDK raises back to the game. DefaultU8SDKListener implements every method as a
 * no-op, for callers that only need to handle some of these events.
 */
public interface IU8SDKListener {
    /**
     * 初始化回调
     * @param rst true表示成功，false表示失败
     */
    void onInitResult(boolean rst);

    /**
     * 登录回调
     * @param userInfo 成功则返回用户信息
     * @param rst true表示成功，false表示失败
     */
    void onLoginResult(UserInfo userInfo, boolean rst);

    /**
     * 注销回调
     */
    void onLogout();

    /**
     * 实名回调
     * @param realNameInfo 实名信息
     */
    void onRealNameResult(URealNameInfo realNameInfo);

    /**
     * 单机模式支付回调
     * @param state 支付状态
     * @param order 订单信息
     */
    void onSinglePayResult(int state, U8Order order);

    /**
     * 商品详情查询回调
     * @param productQueryResults 商品详情列表
     */
    void onProductQueryResult(List<ProductQueryResult> productQueryResults);

    /**
     * 退出游戏回调
     */
    void onExitSuccess();

    /**
     * 支付成功回调
     */
    void onPaySuccess();

    /**
     * 支付失败回调
     * @param message 失败信息
     */
    void onPayFail(String message);
}
