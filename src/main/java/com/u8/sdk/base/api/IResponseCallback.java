package com.u8.sdk.base.api;

import org.json.JSONObject;

/**
 * The raw answer of one U8 server request: the JSON the server returned, or a failure.
 */
public interface IResponseCallback {

    void onSuccess(JSONObject response);

    void onFailed(int code, String message);
}
