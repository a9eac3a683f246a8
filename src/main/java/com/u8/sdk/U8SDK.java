/*
 * A process-wide single instance links the game activity to a channel plugin and to the server.
 * init stores the activity and listener, loads properties from an asset and registers a device
 * profile. Lifecycle methods pass on to the activity callback once one is set. Plugin results pass
 * on to the game's listener, and a login first goes through the server. The listener is used
 * without a null check, so init must run before any result method.
 */
package com.u8.sdk;

import android.app.Activity;
import android.content.Intent;

import com.u8.sdk.analytics.UDevice;
import com.u8.sdk.base.IActivityCallback;
import com.u8.sdk.base.IU8SDKListener;
import com.u8.sdk.base.api.IApiListener;
import com.u8.sdk.base.api.impl.DeviceApi;
import com.u8.sdk.base.api.impl.UserApi;
import com.u8.sdk.log.Log;
import com.u8.sdk.verify.URealNameInfo;
import com.u8.sdk.verify.UserInfo;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Properties;

/**
 * Holds the game activity, the game's listener and the U8 configuration. The activity's lifecycle
 * goes on to the channel plugin's activity callback; the plugins' results come back here and go
 * on to the game's listener.
 */
public class U8SDK {

    /**
     * An asset read by init. getConfig serves its keys, including U8_SERVER_URL for ApiRequest and
     * U8_SDK_VERSION_CODE for login.
     */
    private static final String CONFIG_FILE = "u8_developer_config.properties";

    private static U8SDK instance;

    private Activity context;

    private IU8SDKListener listener;

    private IActivityCallback activityCallback;

    private final Properties config = new Properties();

    private UDevice device;

    // The user the U8 server signed in; null before login and after logout.
    private UserInfo loginUser;

    private U8SDK() {

    }

    /**
     * Creates the instance on first call and returns the same one afterwards.
     */
    public static U8SDK getInstance() {
        if (instance == null) {
            instance = new U8SDK();
        }
        return instance;
    }

    /**
     * Keeps the activity and the listener, reads the U8 configuration from the assets and
     * registers the device with the U8 server.
     */
    public void init(Activity context, IU8SDKListener listener) {
        this.context = context;
        this.listener = listener;
        // If reading fails, the error is only logged and init continues, so getConfig returns null
        // for every key.
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            config.load(in);
        } catch (Exception e) {
            Log.e("U8SDK", "the U8 configuration " + CONFIG_FILE + " can't be read", e);
        }
        // Built before DeviceApi.init because getDeviceID reads this field; before init it is
        // null, and getDeviceID returns "".
        device = new UDevice(context);
        // init does not wait for this result. Success is ignored and failure is only logged, so
        // the game proceeds either way.
        DeviceApi.init(device, new IApiListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {

            }

            @Override
            public void onFailed(int code, String message) {
                Log.e("U8SDK", "device init failed. " + code + ":" + message, null);
            }
        });
    }

    public Activity getContext() {
        return context;
    }

    public String getConfig(String name) {
        return config.getProperty(name);
    }

    public String getDeviceID() {
        return device == null ? "" : device.getDeviceID();
    }

    /**
     * Boxed, so that null can mean no signed-in user.
     */
    public Long getUserID() {
        return loginUser == null ? null : loginUser.getUserID();
    }

    public void setActivityCallback(IActivityCallback callback) {
        this.activityCallback = callback;
    }

    /**
     * Each lifecycle method does nothing until setActivityCallback has been called.
     */
    public void onCreate() {
        if (activityCallback != null) {
            activityCallback.onCreate();
        }
    }

    public void onStart() {
        if (activityCallback != null) {
            activityCallback.onStart();
        }
    }

    public void onResume() {
        if (activityCallback != null) {
            activityCallback.onResume();
        }
    }

    public void onRestart() {
        if (activityCallback != null) {
            activityCallback.onRestart();
        }
    }

    public void onPause() {
        if (activityCallback != null) {
            activityCallback.onPause();
        }
    }

    public void onStop() {
        if (activityCallback != null) {
            activityCallback.onStop();
        }
    }

    public void onDestroy() {
        if (activityCallback != null) {
            activityCallback.onDestroy();
        }
    }

    public void onNewIntent(Intent intent) {
        if (activityCallback != null) {
            activityCallback.onNewIntent(intent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCallback != null) {
            activityCallback.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Dereferences listener directly; calling this before init throws a NullPointerException.
     */
    public void onInitResult(boolean success) {
        listener.onInitResult(success);
    }

    /**
     * The channel signed the user in; the U8 server signs the user in from the channel's result.
     */
    public void onSDKLoginResult(String extension) {
        // The channel's extension string, the device id and the configured version code go to the
        // server, which returns the signed-in user.
        UserApi.login(extension, getDeviceID(), getConfig("U8_SDK_VERSION_CODE"), new IApiListener<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // The user is stored before the listener is notified, so getUserID already returns
                // the new id inside onLoginResult.
                loginUser = userInfo;
                listener.onLoginResult(userInfo, true);
            }

            @Override
            public void onFailed(int code, String message) {
                Log.e("U8SDK", "login failed. " + code + ":" + message, null);
                // A server failure reaches the game the same way as a channel failure: an empty
                // UserInfo and false.
                onLoginFail();
            }
        });
    }

    public void onLoginFail() {
        listener.onLoginResult(new UserInfo(), false);
    }

    public void onLogout() {
        // Cleared before notifying, so the listener sees getUserID return null.
        loginUser = null;
        listener.onLogout();
    }

    public void onPaySuccess() {
        listener.onPaySuccess();
    }

    public void onPayFail(String message) {
        listener.onPayFail(message);
    }

    public void onExitSuccess() {
        listener.onExitSuccess();
    }

    public void onRealNameResult(URealNameInfo realNameInfo) {
        listener.onRealNameResult(realNameInfo);
    }
}
