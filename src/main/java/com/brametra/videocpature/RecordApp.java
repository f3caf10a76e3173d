/*
 * Application entry point. At startup it initializes the image pipeline, the mobile ads SDK and
 * the analytics SDK, builds a device-identity JSON string, and, on API 26 and later, registers a
 * high-importance notification channel with id "record". The static helpers form a chain.
 * getDeviceInfoJson checks hasPermission before reading the telephony device id, then falls back
 * to getMacAddress and then to ANDROID_ID. getMacAddress chooses between scanning network
 * interfaces and asking the Wi-Fi service, depending on the API level. Errors inside these helpers
 * are caught, so callers get null or an empty value instead of an exception.
 */
package com.brametra.videocpature;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.ads.MobileAds;
import com.umeng.commonsdk.UMConfigure;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;

import org.json.JSONObject;

public class RecordApp extends Application {

    /**
     * Looks for an interface named wlan0 or eth0 and formats its hardware address as lowercase,
     * colon-separated hex. Example: bytes 0x0A and 0x1B give "0a:1b".
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static String getMacFromInterfaces() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements(); ) {
                NetworkInterface nif = en.nextElement();
                if ("wlan0".equals(nif.getName()) || "eth0".equals(nif.getName())) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null || macBytes.length == 0) {
                        // A matching interface with no address ends the whole search, so eth0 is
                        // not tried after an address-less wlan0, and the method returns null.
                        break;
                    }
                    StringBuilder builder = new StringBuilder();
                    for (byte b : macBytes) {
                        // Using %02X on a byte prints its unsigned value, so a byte of -1 becomes
                        // FF rather than a sign-extended string.
                        builder.append(String.format("%02X:", b));
                    }
                    if (builder.length() > 0) {
                        // Drops the trailing colon that the loop leaves after the last byte.
                        builder.deleteCharAt(builder.length() - 1);
                    }
                    return builder.toString().toLowerCase(Locale.getDefault());
                }
            }
            return null;
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Builds a JSON object with "mac" and "device_id" keys. The device id is the telephony id when
     * READ_PHONE_STATE is granted and the id is non-empty; otherwise it is the MAC address, and if
     * that is empty too, ANDROID_ID. Any exception makes the method return null.
     */
    public static String getDeviceInfoJson(Context context) {
        String jsonString = null;
        try {
            JSONObject object = new JSONObject();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imeid = null;
            if (hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                @SuppressLint("MissingPermission") String did = tm.getDeviceId(); //IMEI
                imeid = did;
            }
            String mac = getMacAddress(context);
            // JSONObject.put with a null value removes the key, so a null MAC leaves "mac" out of
            // the output.
            object.put("mac", mac);
            String deviceId = !TextUtils.isEmpty(imeid) ? imeid : mac;
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            object.put("device_id", deviceId);
            jsonString = object.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonString;
    }

    /**
     * Creates the channel only on API 26 and later, where NotificationChannel exists; on older
     * versions it does nothing.
     */
    private void createChannel(String id, String name, int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(id, name, importance);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Returns true only when context is non-null and the permission is granted. On API 23 and
     * later, checkSelfPermission is looked up and invoked through reflection, and any failure
     * there yields false. Older versions ask PackageManager about this package instead.
     */
    public static boolean hasPermission(Context context, String permissionStr) {
        boolean success = false;

        if (context != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    Class<?> contextClazz = Class.forName("android.content.Context");
                    Method checkSelfPermissionMedhod = contextClazz.getMethod("checkSelfPermission", new Class[]{String.class});
                    int status = (Integer) checkSelfPermissionMedhod.invoke(context, new Object[]{permissionStr});
                    if (status == PackageManager.PERMISSION_GRANTED) {
                        success = true;
                    }
                } catch (Throwable ex) {

                }
            } else {
                PackageManager pm = context.getPackageManager();
                if (pm.checkPermission(permissionStr, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                    success = true;
                }
            }
        }
        return success;
    }

    /**
     * Below API 23 only the Wi-Fi service is queried. From API 23 on, the interface scan runs
     * first, and the Wi-Fi service is the fallback when the scan returns null or an empty string.
     */
    public static String getMacAddress(Context context) {
        String macAddress = "";
        if (context != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                macAddress = getWifiMacAddress(context);
            } else {
                macAddress = getMacFromInterfaces();
                if (TextUtils.isEmpty(macAddress)) {
                    macAddress = getWifiMacAddress(context);
                }
            }
        }
        return macAddress;
    }

    /**
     * Reads the MAC address from the current Wi-Fi connection, but only when ACCESS_WIFI_STATE is
     * granted. Without that permission, or if the lookup throws, the result stays empty.
     */
    private static String getWifiMacAddress(Context context) {
        String macAddress = "";
        if (context != null) {
            try {
                WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                boolean WifiAuthSuccess = hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE);
                if (WifiAuthSuccess) {
                    WifiInfo info = wifi.getConnectionInfo();
                    macAddress = info.getMacAddress();
                } else {
                    macAddress = "";
                }
            } catch (Throwable exceptWifiInfo) {
            }
        }
        return macAddress;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The image pipeline is initialized with the application context so it is ready before any
        // screen loads images.
        Fresco.initialize(getApplicationContext());

        MobileAds.initialize(this,
                "ca-app-pub-0000000000000000~0000000000");
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE,"");
        UMConfigure.setEncryptEnabled(true);
        UMConfigure.setLogEnabled(true);
        String info = getDeviceInfoJson(this);

        // Notifications that name the channel id "record" are posted into this high-importance
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel("record", "屏幕录像", NotificationManager.IMPORTANCE_HIGH);
        }
    }


}
