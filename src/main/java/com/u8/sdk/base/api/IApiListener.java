package com.u8.sdk.base.api;

/**
 * The result of one U8 server request, parsed into T.
 */
public interface IApiListener<T> {

    void onSuccess(T data);

    void onFailed(int code, String message);
}
