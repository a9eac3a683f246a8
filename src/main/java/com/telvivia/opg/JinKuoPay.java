/*
 * Payment adapter that reports every method as supported and hands each PayParams straight to the
 * shared JinKuoSDK.
 */
package com.telvivia.opg;

import com.u8.sdk.IPay;
import com.u8.sdk.PayParams;

public class JinKuoPay implements IPay {

    @Override
    public boolean isSupportMethod(String pMethod) {
        return true;
    }

    @Override
    public void pay(PayParams pPayParams) {
        JinKuoSDK.getInstance().pay(pPayParams);
    }
}
