/*
 * Hooks that a channel plugin implements to hear the game activity's lifecycle. U8SDK calls the
 * matching ones from its own like-named methods, but only once one has been set through
 * setActivityCallback.
 */
package com.u8.sdk.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * The game activity's lifecycle, as U8SDK hands it on to a channel plugin.
 */
public interface IActivityCallback {

    void onCreate();

    void onRestart();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onBackPressed();

    /**
     * U8SDK passes the request code, result code and intent through unchanged.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Configuration newConfig);

    void attachBaseContext(Context newBase);
}
