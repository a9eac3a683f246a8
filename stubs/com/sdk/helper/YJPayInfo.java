/*
 * Stand-in for the YJ channel SDK (a sign-in and billing service): what a payment is for.
 */
package com.sdk.helper;

public class YJPayInfo {

    String productName;

    int money;

    String serverName;

    String roleName;

    String orderId;

    String callBackInfo;

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setCallBackInfo(String callBackInfo) {
        this.callBackInfo = callBackInfo;
    }
}
