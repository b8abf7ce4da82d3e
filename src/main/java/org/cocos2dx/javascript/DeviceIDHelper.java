/*
 * Produces and caches device identifiers, hashes and emulator checks for the game, keeping most
 * values in Cocos2dx local storage so they stay stable across calls. getDeviceId is the main path:
 * it returns the stored UniqueDeviceID, or else falls back to the Android ID and then to a random
 * UUID, storing whichever it used. getDeviceUUID(Context) appends the app ID to that identifier
 * and caches the result under a key derived from the package name, which setDeviceUUID can
 * overwrite. The other helpers stand alone: file storage of an ID string, an asynchronous
 * advertising ID lookup, MD5 hex conversion, MAC reading and several heuristics combined by
 * isSimulator.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;

public class DeviceIDHelper {
    private static String TAG = "DeviceIDHelper";
    /**
     * getDevicesDir places this file inside DEVICE_ID_DIR, under external app storage when it is
     * mounted and under internal storage otherwise.
     */
    private static final String DEVICES_FILE_NAME = ".DEVICES";
    private static final String DEVICE_ID_DIR = "aviadevices";

    /**
     * Generated at most once per process, so repeated getUniqueDeviceID calls return the same
     * value even before storage is read back.
     */
    private static UUID uuid;

    /**
     * Order is the stored UniqueDeviceID, then the Android ID, then a random UUID. Only a
     * non-empty Android ID is stored here, because the UUID path stores itself inside
     * getUniqueDeviceID. Any exception from the Android ID lookup is swallowed and treated as no
     * ID.
     */
    public static String getDeviceId(Context context) {
        String deviceId = "";
        String storageItem = Cocos2dxLocalStorage.getItem("UniqueDeviceID");
        if (storageItem == null || "".equals(storageItem)) {
            try {
                deviceId = getAndroidID(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (deviceId == null || "".equals(deviceId)) {
                deviceId = getUniqueDeviceID();
            } else {
                Cocos2dxLocalStorage.setItem("UniqueDeviceID", deviceId);
            }
        } else {
            deviceId = storageItem;
        }

        return deviceId;
    }

    public static String getAndroidID(Context context) {
        return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns null when the permission check throws SecurityException; other failures are not
     * caught here.
     */
    public static String getIMIEStatus(Context context) {
        Log.d(TAG, "get IMEI");
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imieStatus = null;
        try {
            imieStatus = tm.getDeviceId();
        } catch (SecurityException e) {
            // From Android 10 on, only privileged apps may read the IMEI.
            e.printStackTrace();
        }
        return imieStatus;
    }

    /**
     * A stored value wins even over the static uuid, so a UUID is generated only when nothing is
     * stored under UniqueDeviceID.
     */
    public static String getUniqueDeviceID() {
        if (Cocos2dxLocalStorage.getItem("UniqueDeviceID") != null) {
            return Cocos2dxLocalStorage.getItem("UniqueDeviceID");
        }

        if (uuid == null) {
            uuid = UUID.randomUUID();
        }

        String uniqueDeviceID = uuid.toString();
        Cocos2dxLocalStorage.setItem("UniqueDeviceID", uniqueDeviceID);
        return uniqueDeviceID;
    }

    /**
     * The value is the device ID followed by the app ID, cached under the package name plus _UUID;
     * once stored it is returned unchanged, even if either part later changes.
     */
    public static String getDeviceUUID() {
        if (Cocos2dxLocalStorage.getItem(Cocos2dxActivity.getContext().getPackageName() + "_UUID") != null)
            return Cocos2dxLocalStorage.getItem(Cocos2dxActivity.getContext().getPackageName() + "_UUID");

        String appID = BridgeJS.getAppID();
        String uuid = BridgeJS.getDeviceID() + appID;
        Cocos2dxLocalStorage.setItem(Cocos2dxActivity.getContext().getPackageName() + "_UUID", uuid);

        return uuid;
    }

    /**
     * Same key and composition as the no-argument version, but the device part comes from
     * getDeviceId. Example: device ID abc and app ID 42 give abc42, stored under the package name
     * followed by _UUID.
     */
    public static String getDeviceUUID(Context context) {
        // A null context returns an empty string and caches nothing.
        if (context == null) {
            Log.e(TAG, "getDeviceUUID: context 不能为空");
            return "";
        }
        if (Cocos2dxLocalStorage.getItem(context.getPackageName() + "_UUID") != null)
            return Cocos2dxLocalStorage.getItem(context.getPackageName() + "_UUID");

        String appID = BridgeJS.getAppID();
        String uuid = getDeviceId(context) + appID;
        Cocos2dxLocalStorage.setItem(context.getPackageName() + "_UUID", uuid);

        return uuid;
    }

    /**
     * Null values and values of ten characters or fewer are ignored silently; the return value is
     * an empty string whatever happens.
     */
    public static String setDeviceUUID(String uuid) {
        // 这里的参数长度必须大于 10
        if (uuid != null && uuid.length() > 10) {
            Cocos2dxLocalStorage.setItem(Cocos2dxActivity.getContext().getPackageName() + "_UUID", uuid);
        }

        return "";
    }

    /**
     * The choice follows the current mount state, so a value saved under one storage location is
     * not found under the other if that state changes between calls.
     */
    private static File getDevicesDir(Context context) {
        File file;
        String storageState = Environment.getExternalStorageState();
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            File externalFilePath = context.getExternalFilesDir(null);
            File appDir = new File(externalFilePath, DEVICE_ID_DIR);
            if (!appDir.exists()) {
                appDir.mkdirs();
            }
            file = new File(appDir, DEVICES_FILE_NAME);
        } else {
            File fileDir = context.getFilesDir();
            File appDir = new File(fileDir, DEVICE_ID_DIR);
            if (!appDir.exists()) {
                appDir.mkdirs();
            }
            file = new File(appDir, DEVICES_FILE_NAME);
        }
        Log.d("DeviceIDHelper", file.getPath());
        return file;
    }

    /**
     * Overwrites the whole file with str in UTF-8; IO failures are only printed, so the caller
     * cannot tell whether the write happened.
     */
    public static void saveDeviceID(String str, Context context) {
        File file = getDevicesDir(context);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
            OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
            osw.write(str);
            osw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole file one character at a time; returns null when the file is absent or
     * unreadable, since FileNotFoundException is an IOException.
     */
    public static String readDeviceID(Context context) {
        File file = getDevicesDir(context);
        FileInputStream fis;
        StringBuffer stringBuffer = new StringBuffer();
        try {
            fis = new FileInputStream(file);
            InputStreamReader is = new InputStreamReader(fis, "UTF-8");
            Reader in = new BufferedReader(is);
            int i = 0;
            while ((i = in.read()) > -1) {
                stringBuffer.append((char) i);
            }
            in.close();
            return stringBuffer.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Always returns unknown at once; the real advertising ID is delivered later through
     * deviceGAIDInfoCallBack from a background thread, and never when Play services are
     * unavailable or the lookup throws.
     */
    public static String getGAID() {
        // 检查 Google Play 服务是否可用
        if (GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(Cocos2dxActivity.getContext()) == ConnectionResult.SUCCESS) {
            // 创建新线程执行耗时操作
            new Thread(() -> {
                try {
                    // This call blocks and may not run on the main thread, which is why the lookup
                    // has its own thread.
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(Cocos2dxActivity.getContext());
                    String gaid = adInfo.getId();
                    boolean isLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();

                    System.out.println("GAID: " + gaid);
                    System.out.println("限追踪标志: " + isLimitAdTrackingEnabled);

                    JSONObject strings = new JSONObject();
                    strings.put("gaid", gaid);
                    strings.put("isLimitAdTrackingEnabled", isLimitAdTrackingEnabled);
                    BridgeJS.appActivity.bridgeJS.customerCallBack("deviceGAIDInfoCallBack",strings);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
        }
        return "unknown";
    }

    /**
     * Hashes the bytes of test in the platform default encoding and returns 32 hex digits. Any
     * failure, including a null input, is caught and yields an empty string.
     */
    public static String getMD5(String test, boolean isUpper) {
        String finalStr = "";
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(test.getBytes());
            finalStr = bytesToHex(bytes, isUpper);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return finalStr;
    }

    // 字节数组转16进制字符串
    public static String bytesToHex(byte[] bytes, boolean isUp) {

        StringBuffer md5str = new StringBuffer();
        //把数组每一字节换成16进制连成md5字符串
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            // Bytes are signed, so -1 becomes 255 after adding 256 and prints as ff; values below
            // 16 get a leading zero so every byte is exactly two digits, for example 10 gives 0a.
            digital = bytes[i];
            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        String result = "";
        if (isUp) {
            result = md5str.toString().toUpperCase();
        } else {
            result = md5str.toString().toLowerCase();
        }
        return result;
    }

    // 通过MAC地址获取设备ID
    public static String getLocalMac(Context context) {
        StringBuffer deviceId = new StringBuffer();
        try {
            // eth1 is tried before wlan0, and the first interface that exists is used even if it
            // has no hardware address, in which case the result is empty.
            NetworkInterface netWork = NetworkInterface.getByName("eth1");
            if (netWork == null) {
                netWork = NetworkInterface.getByName("wlan0");
            }
            // 如果GPRS和wifi都获取不到MAC，返回空字符串
            if (netWork == null) {
                return "";
            }
            byte[] address = netWork.getHardwareAddress();
            // 无法读取硬件地址时返回空字符串
            if (address == null) {
                return "";
            }
            // Each byte becomes two uppercase hex digits plus a colon, so 0x00 and 0x1A give
            // 00:1A: and the trailing colon is removed below, leaving 00:1A.
            for (byte b : address) {
                deviceId.append(String.format("%02X:", b));// 从byte转到十六进制
            }
            if (deviceId.length() > 0) {
                deviceId.deleteCharAt(deviceId.length() - 1);
            }
        } catch (SocketException exception) {
            // On SocketException whatever was built so far is returned.
            exception.printStackTrace();
        }
        return deviceId.toString();
    }

    public static boolean isSimulator(Context context) {
        Intent phoneIntent = new Intent();
        phoneIntent.setData(Uri.parse("tel:" + "123456"));
        phoneIntent.setAction("android.intent.action.DIAL");
        boolean canResolveIntent = phoneIntent.resolveActivity(context.getPackageManager()) != null;

        // These printed checks are diagnostics only and some differ from the return expression:
        // the unknown serial check is logged but not used, and the generic brand check is combined
        // with the device check only in the return.
        System.out.println("getDeviceModel  =generic=" + Build.FINGERPRINT.startsWith("generic"));
        System.out.println("getDeviceModel  =vbox=" + Build.FINGERPRINT.toLowerCase().contains("vbox"));
        System.out.println("getDeviceModel  =test-key=" + Build.FINGERPRINT.toLowerCase().contains("test-keys"));
        System.out.println("getDeviceModel  =google_sdk=" + Build.MODEL.contains("google_sdk"));
        System.out.println("getDeviceModel  =Emulator=" + Build.MODEL.contains("Emulator"));
        System.out.println("getDeviceModel  =unknown=" + Build.SERIAL.equalsIgnoreCase("unknown"));
        System.out.println("getDeviceModel  =android=" + Build.SERIAL.equalsIgnoreCase("android"));
        System.out.println("getDeviceModel  =android=" + Build.MODEL.contains("Android SDK built for x86"));
        System.out.println("getDeviceModel  =android=" + Build.MANUFACTURER.contains("Genymotion"));
        System.out.println("getDeviceModel  =android=" + Build.BRAND.startsWith("generic"));
        System.out.println("getDeviceModel  =android=" + "google_sdk".equals(Build.PRODUCT));
        System.out.println("getDeviceModel  =android=" + ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName().toLowerCase().equals("android"));
        System.out.println("getDeviceModel  =android=" + canResolveIntent);
        System.out.println("getDeviceModel  =android=" + notHasLightSensorManager(context));
        System.out.println("getDeviceModel  =android=" + notHasBlueTooth());
        System.out.println("getDeviceModel  =android=" + checkIsNotRealPhone());

        // A single match is enough for a true result. Failing to resolve a dial intent, lacking a
        // light sensor, lacking Bluetooth or having intel or amd in the CPU info all count as
        // matches here.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase().contains("vbox")
                || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.SERIAL.equalsIgnoreCase("android")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName().toLowerCase().equals("android")
                || !canResolveIntent
                || notHasLightSensorManager(context)
                || notHasBlueTooth()
                || checkIsNotRealPhone();
    }

    /**
     * Lowercases each running process name, checks it for qemu or genymotion and stops at the
     * first match.
     */
    public static boolean isVirtualMachine() {
        ActivityManager activityManager = (ActivityManager)
                Cocos2dxActivity.getContext().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        boolean isVm = false;

        for (ActivityManager.RunningAppProcessInfo finfo : activityManager.getRunningAppProcesses()) {
            if (finfo.processName.toLowerCase().contains("qemu") || finfo.processName.toLowerCase().contains("genymotion")) {
                isVm = true;
                break;
            }
        }
        return isVm;
    }

    public static Boolean notHasLightSensorManager(Context context) {
        SensorManager sensorManger = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManger.getDefaultSensor(Sensor.TYPE_LIGHT);

        return sensor == null;
    }

    // 是否存在蓝牙
    public static boolean notHasBlueTooth() {
        // Without the Bluetooth permission this reports false, so a missing permission counts as
        // having Bluetooth and never adds to a simulator verdict.
        boolean hasBluePermission = PermissionsHelper.hasPermission(Manifest.permission.BLUETOOTH);
        if (!hasBluePermission)
            return false;

        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        // No adapter, or an adapter with an empty name, counts as missing Bluetooth.
        if (ba == null) {
            return true;
        } else {
            String name = ba.getName();
            if (TextUtils.isEmpty(name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean checkIsNotRealPhone() {
        // readCpuInfo lowercases its output, so Intel or AMD written in any case matches; if
        // reading fails, the empty string makes this false.
        String cpuInfo = readCpuInfo();
        return cpuInfo.contains("intel") || cpuInfo.contains("amd");
    }

    public static String readCpuInfo() {
        String result = "";
        try {
            // Lines are joined without separators, which is enough for the substring checks in
            // checkIsNotRealPhone.
            String[] args = {"/system/bin/cat", "/proc/cpuinfo"};
            ProcessBuilder cmd = new ProcessBuilder(args);
            Process process = cmd.start();
            StringBuilder sb = new StringBuilder();
            String readLine;
            BufferedReader responseReader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            while ((readLine = responseReader.readLine()) != null) {
                sb.append(readLine);
            }
            responseReader.close();
            result = sb.toString().toLowerCase();
        } catch (IOException ignored) {
            ignored.printStackTrace();
        }
        return result;
    }


}
