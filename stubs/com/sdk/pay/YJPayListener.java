/*
 * Stand-in for the YJ channel SDK (a sign-in and billing service): the answer of a payment.
 */
package com.sdk.pay;

public interface YJPayListener {

    void payFail(int code, String msg);

    void paySuccess(String orderId);
}
