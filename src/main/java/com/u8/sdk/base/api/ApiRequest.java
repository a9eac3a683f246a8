/*
 * Builds a form-encoded POST body from the parameters in insertion order. A new thread sends it to
 * the configured server address plus the path. The answer is parsed as JSON, and the result is
 * posted to the callback through a main-looper Handler. Any exception, a non-200 status or
 * unparsable JSON gives CODE_NETWORK_ERROR. JSON whose "state" is not 1 gives CODE_SERVER_ERROR.
 * Builder gathers the path and parameters, and build hands its map to the request.
 */
package com.u8.sdk.base.api;

import android.os.Handler;
import android.os.Looper;

import com.u8.sdk.U8SDK;
import com.u8.sdk.log.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to the U8 server: the parameters are posted as a form to the server address of the
 * U8 configuration plus the path, off the UI thread. The server answers JSON whose "state" is 1 on
 * success; the callback gets that JSON, or a failure, on the UI thread.
 */
public class ApiRequest {

    /** The server could not be reached, or its answer could not be read. */
    public static final int CODE_NETWORK_ERROR = 1;

    /** The server answered a failure; the message is the server's. */
    public static final int CODE_SERVER_ERROR = 2;

    /**
     * optInt yields 0 when "state" is missing or not a number, so such an answer counts as a
     * server failure.
     */
    private static final int STATE_SUCCESS = 1;

    private final String path;

    private final Map<String, String> params;

    private ApiRequest(Builder builder) {
        this.path = builder.path;
        // The builder's map itself is kept, so parameters added to the builder after build also
        // reach this request.
        this.params = builder.params;
    }

    public void execute(IResponseCallback callback) {
        // Plain concatenation with no separator is added, so a base of "base" and a path of
        // "/login" give "base/login". A missing key yields a URL that starts with "null", new URL
        // then throws, and the result is CODE_NETWORK_ERROR.
        final String url = U8SDK.getInstance().getConfig("U8_SERVER_URL") + path;
        // Bound to the main looper, so both success and failure callbacks run on the UI thread
        // whatever thread called execute.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Every execute starts its own thread; there is no pooling, queueing or cancelling.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject response = new JSONObject(post(url));
                    if (response.optInt("state") == STATE_SUCCESS) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(response);
                            }
                        });
                    } else {
                        // optString gives "" when the answer has no "msg", so the message can be
                        // empty.
                        fail(handler, callback, CODE_SERVER_ERROR, response.optString("msg"));
                    }
                } catch (Exception e) {
                    Log.e("U8SDK", "request " + path + " failed", e);
                    fail(handler, callback, CODE_NETWORK_ERROR, "request " + path + " failed: " + e);
                }
            }
        }).start();
    }

    /**
     * Failures are posted through the same handler, so they arrive on the UI thread just as
     * successes do.
     */
    private static void fail(Handler handler, IResponseCallback callback, int code, String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed(code, message);
            }
        });
    }

    private String post(String url) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            // Keys and values are URL-encoded as UTF-8 and joined with '&'. For example, a=1 and
            // b="x y" give "a=1&b=x+y".
            body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // A connect or read that stalls beyond 10 seconds throws, which execute reports as
            // CODE_NETWORK_ERROR.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200, including other 2xx codes, is thrown and so becomes a
            // network error.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    answer.write(buffer, 0, count);
                }
            }
            // Decoded as UTF-8 whatever charset the response declares.
            return answer.toString("UTF-8");
        } finally {
            // Runs on both success and exception, so the connection is released before execute
            // posts the result.
            connection.disconnect();
        }
    }

    public static class Builder {

        private final String path;

        /**
         * Insertion order sets the order of the body. Adding the same name twice keeps its first
         * position with the later value.
         */
        private final Map<String, String> params = new LinkedHashMap<>();

        public Builder(String path) {
            this.path = path;
        }

        /**
         * A null value is sent as an empty one.
         */
        public Builder addParam(String name, Object value) {
            // Numbers and other objects go through String.valueOf, so 42 is sent as "42".
            params.put(name, value == null ? "" : String.valueOf(value));
            return this;
        }

        public ApiRequest build() {
            return new ApiRequest(this);
        }
    }
}
