/*
 * Registers the OAID device-identifier library against the current Unity activity's application,
 * then reads the OAID through it. register must run first, because getOAID passes the application
 * field, which stays null until register sets it.
 */
package com.unity3d.oaid;

import android.app.Application;

import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.github.gzuliyujiang.oaid.IRegisterCallback;
import com.unity3d.player.UnityPlayer;

public class OaidWrapper{

    private Application application;

    public String getOAID() {
        return DeviceIdentifier.getOAID(application);
    }

    public void register(){
        application = UnityPlayer.currentActivity.getApplication();
        DeviceIdentifier.register(application, false, new IRegisterCallback() {
            @Override
            public void onComplete(String oaid,Exception e) {
            }
        });

    }

}
