package com.u8.sdk.log;

/**
 * The SDK's log, written to Android's log.
 */
public class Log {

    public static void e(String tag, String msg, Throwable e) {
        android.util.Log.e(tag, msg, e);
    }
}
