/*
 * Reads a device profile once in the constructor and keeps it in final fields with plain getters.
 * Identifier reads that return null are turned into empty strings. The IMEI and MAC reads turn any
 * exception into an empty string, so no getter returns null. Screen size and language are taken at
 * construction and do not follow later changes.
 */
package com.u8.sdk.analytics;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.github.gzuliyujiang.oaid.DeviceIdentifier;

import java.net.NetworkInterface;
import java.util.Locale;

/**
 * The device profile sent to the U8 server, read from the device. A value the device does not
 * give is empty.
 */
public class UDevice {

    /**
     * The only value getOsType returns.
     */
    public static final int OS_TYPE_ANDROID = 1;

    private final String deviceID;

    private final String oaid;

    private final String imei;

    private final String mac;

    private final String deviceType;

    private final String osVersion;

    private final int screenHeight;

    private final int screenWidth;

    private final String language;

    public UDevice(Context context) {
        // ANDROID_ID; null becomes "". U8SDK.getDeviceID hands this value to the server.
        deviceID = emptyIfNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        // Read through the DeviceIdentifier library; null becomes "".
        oaid = emptyIfNull(DeviceIdentifier.getOAID(context));
        imei = readImei(context);
        mac = readMac();
        deviceType = emptyIfNull(Build.MODEL);
        osVersion = emptyIfNull(Build.VERSION.RELEASE);
        // The pixel sizes depend on the orientation at construction time, so width and height can
        // swap between two profiles made in different orientations.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        // The language code alone, without a country, for example "en".
        language = Locale.getDefault().getLanguage();
    }

    private static String emptyIfNull(String value) {
        return value == null ? "" : value;
    }

    // Since Android 10 only privileged apps may read the IMEI.
    private static String readImei(Context context) {
        try {
            // A missing permission, a null manager or an unsupported call all throw, and the catch
            // turns that into "".
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return emptyIfNull(manager.getImei());
        } catch (Exception e) {
            return "";
        }
    }

    private static String readMac() {
        try {
            // getByName returns null when there is no wlan0 interface, and getHardwareAddress can
            // also return null. Either case throws a NullPointerException, and the catch returns
            // "".
            byte[] address = NetworkInterface.getByName("wlan0").getHardwareAddress();
            StringBuilder mac = new StringBuilder();
            for (byte b : address) {
                // Each byte becomes two lowercase hex digits, separated by colons. Negative bytes
                // print unsigned, so 0x0a and (byte) 0xff give "0a:ff".
                mac.append(mac.length() > 0 ? ":" : "").append(String.format("%02x", b));
            }
            return mac.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public String getDeviceID() {
        return deviceID;
    }

    public String getOaid() {
        return oaid;
    }

    public String getImei() {
        return imei;
    }

    public String getMac() {
        return mac;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public int getOsType() {
        return OS_TYPE_ANDROID;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public String getLanguage() {
        return language;
    }
}
