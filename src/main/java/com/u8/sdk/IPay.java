package com.u8.sdk;

/**
 * The pay plugin of a channel. isSupportMethod tells which methods the channel handles.
 */
public interface IPay {

    boolean isSupportMethod(String methodName);

    void pay(PayParams data);
}
