/*
 * Stand-in for the OAID library's DeviceIdentifier (a device identifier service, not served by the
 * registries). The device's OAID is a setting here: the system property "device.oaid", empty when
 * unset, as on a device without the service.
 */
package com.github.gzuliyujiang.oaid;

import android.app.Application;
import android.content.Context;

public final class DeviceIdentifier {

    private static String oaid = "";

    private DeviceIdentifier() {
    }

    public static void register(Application application, boolean tryWidevine, IRegisterCallback callback) {
        oaid = System.getProperty("device.oaid", "");
        callback.onComplete(oaid, null);
    }

    public static String getOAID(Context context) {
        return oaid;
    }
}
