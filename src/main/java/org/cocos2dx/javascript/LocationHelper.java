/*
 * Answers location and vibration requests coming from JavaScript. getLocation stores the request
 * tag and requests permission if neither fine nor coarse location is granted. When neither GPS nor
 * network is enabled, it opens the location settings screen. Otherwise it tries the chosen
 * provider's last known fix, then the best provider per getCriteria, then a network fix.
 * callLocationCallBack then sends LocationCallBack with the coordinates and tag, or isTip when no
 * fix exists, and passes any fix to SdkFacade. The static locationManager, location and
 * _requestTag are shared across calls, so each new request overwrites the previous request's
 * state.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.telemetry.SdkFacade;

import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationHelper {
    private static String TAG = "LocationHelper";

    /**
     * Assigned by getLocation before getLocationByCriteria reads it; the listener also calls
     * removeUpdates on it.
     */
    private static LocationManager locationManager;
    private static String provider = "";
    /**
     * Last fix found by a lookup; it persists across calls until the next lookup reassigns it, and
     * callLocationCallBack reads only this field.
     */
    private static Location location;
    /**
     * Tag of the latest getLocation request, echoed back in LocationCallBack so JavaScript can
     * match the reply to its request.
     */
    private static String _requestTag = "";


    /**
     * The listener only logs and unregisters itself at the first update. Updates never reach the
     * static location field, which is filled only from getLastKnownLocation. The onLocationChanged
     * parameter shadows that field.
     */
    private static LocationListener locationListener = new LocationListener() {

        // Provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        // Provider被enable时触发此函数，比如GPS被打开
        @Override
        public void onProviderEnabled(String provider) {


        }

        // Provider被disable时触发此函数，比如GPS被关闭
        @Override
        public void onProviderDisabled(String provider) {



        }

        // 当坐标改变时触发此函数，如果Provider传进相同的坐标，它就不会被触发
        @Override
        public void onLocationChanged(Location location) {
            System.out.println("==onLocationChanged==");
            locationManager.removeUpdates(this);
        }
    };

    /**
     * Sends provider, latitude, longitude and requestTag when a fix exists, otherwise only
     * isTip=true. JSONException is declared because the isTip puts, including the one inside the
     * catch, are not wrapped.
     */
    public static void callLocationCallBack(final AppActivity activity) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        if(location != null){
            try {
                jsonObject.put("provider", location.getProvider());
                jsonObject.put("latitude", location.getLatitude());
                jsonObject.put("longitude", location.getLongitude());
                jsonObject.put("requestTag", _requestTag);
            } catch (JSONException e) {
                // If a put fails partway, the payload keeps the keys already added plus isTip.
                jsonObject.put("isTip", true);
                e.printStackTrace();
            }
            // Exceptions from SdkFacade are swallowed so the JavaScript reply below is still sent.
            try {
                // 将 Location 发送到 SDK
                SdkFacade.getInstance().onLocationChanged(location);
            } catch (Exception e){

            }

        }else {
            jsonObject.put("isTip", true);
        }

        try {
            activity.bridgeJS.customerCallBack("LocationCallBack", jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    // 定位条件：高精度、低功耗，不要求速度、方位和海拔，不允许收费
    private static Criteria getCriteria() {
        Log.i(TAG, "getCriteria IN");

        Criteria criteria = new Criteria();
        //设置定位精确度 Criteria.ACCURACY_COARSE比较粗略，Criteria.ACCURACY_FINE则比较精细
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        //设置是否要求速度
        criteria.setSpeedRequired(false);
        // 设置是否允许运营商收费
        criteria.setCostAllowed(false);
        //设置是否需要方位信息
        criteria.setBearingRequired(false);
        //设置是否需要海拔信息
        criteria.setAltitudeRequired(false);
        // 设置对电源的需求
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return criteria;
    }


    /**
     * The local locationManager shadows the static field. The listener stays registered after
     * return until the first update (every 5000 ms or 10 m). Only the synchronous last-known value
     * is used, and it may be null.
     */
    private static void getLngAndLatWithNetwork(AppActivity activity) {
        // requestLocationUpdates and getLastKnownLocation throw SecurityException without a
        // location permission, so it returns first when neither permission is held, leaving
        // location unchanged.
        if (ContextCompat.checkSelfPermission(activity,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity,Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // This overload delivers updates on the calling thread's Looper, so that thread needs one.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 10, locationListener);
        // Null when the network provider has no cached fix, and callLocationCallBack then replies
        // with isTip.
        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

    }

    public static void getLocation(final AppActivity activity, JSONObject message) throws JSONException {

        // getString throws JSONException when requestTag is missing, before any state is changed.
        String requestTag = message.getString("requestTag");
        Log.d(TAG, " getLocation: 111  "+ requestTag );
        _requestTag = requestTag;
        Log.d(TAG, " getLocation: 222  "+ _requestTag );
        // Without either permission it only starts the permission request and returns, so nothing
        // is sent to JavaScript for this request.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {


            String[] permissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };
            PermissionsHelper.requestPermissions(permissions, false);
            return;
        }

        //获取LocationManager对象
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Only enabled providers are listed; GPS is preferred over network when both are present.
        List<String> providers = locationManager.getProviders(true);
        String provider;
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            //如果是Gps
            provider = LocationManager.GPS_PROVIDER;

        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            //如果是Network
            provider = LocationManager.NETWORK_PROVIDER;

        } else {
            System.out.println("=====NO_PROVIDER=====");

            // With no enabled provider, the settings screen opens and the request ends without a
            // reply.
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityWithSafeDk(activity, intent);
            return;
        }

        // Example: GPS enabled but no cached GPS fix gives null here, so the criteria lookup runs
        // next and then, if still null, the network lookup.
        location = locationManager.getLastKnownLocation(provider);
        Log.i(TAG, "init, GPS_PROVIDER location = " + location);
        if (null == location) {
            // 由于某些情况无法获得，按 Criteria 选择最佳 Provider 获取
            location = getLocationByCriteria(activity);
        }
        if(location == null){
            System.out.println("==Google服务被墙的解决办法==");
            // 改用网络定位获取位置
            getLngAndLatWithNetwork(activity);
        }



        // Reached on every path past the provider check, including when all three lookups gave
        // null, in which case the reply carries only isTip.
        callLocationCallBack(activity);

    }

    /**
     * Needs the static locationManager already set by getLocation. If GPS is disabled, it opens
     * location settings with request code 0 and returns null, which sends getLocation on to the
     * network lookup.
     */
    private static Location getLocationByCriteria(AppActivity activity) {
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Toast.makeText(activity, "请开启GPS导航...", Toast.LENGTH_SHORT).show();

            Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResultWithSafeDk(activity, i, 0);
            return null; // 返回开启设置界面
        }else {

            if (ContextCompat.checkSelfPermission(activity,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(activity,Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            // 获取Location
            String provider = locationManager.getBestProvider(getCriteria(), true);
            return locationManager.getLastKnownLocation(provider);
        }
    }

    /**
     * Maps the intensity string to a vibration, and getString throws JSONException if intensity is
     * missing. From API 26 it uses one-shot effects: 1, 2 and 3 give 10 ms at amplitude 20, 140
     * and 255, the amplitude maximum, and hall gives 200 ms at 250.
     */
    public static void vibrate(AppActivity activity, JSONObject message) throws JSONException {
        int sdkInt = android.os.Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.O) {
            VibrationEffect effect = null;
            if(message.getString("intensity").equals("1")){
                effect = VibrationEffect.createOneShot(10,20);
            }else if(message.getString("intensity").equals("2")){
                effect = VibrationEffect.createOneShot(10,140);

            }else if(message.getString("intensity").equals("3")){
                effect = VibrationEffect.createOneShot(10,255);
            }else if(message.getString("intensity").equals("hall")){
                effect = VibrationEffect.createOneShot(200,250);
            }

            Vibrator vibrator = (Vibrator)activity.getSystemService(activity.VIBRATOR_SERVICE);
            vibrator.vibrate(effect);
        }else {
            // Older versions take only a duration: 100 ms for 1, 150 ms for 2, and 200 ms for both
            // 3 and hall; any other value leaves time at 0.
            int time=0;
            if(message.getString("intensity").equals("1")){
                time = 100;
            }else if(message.getString("intensity").equals("2")){
                time = 150;

            }else if(message.getString("intensity").equals("3") || message.getString("intensity").equals("hall")){
                time = 200;
            }

            Vibrator vibrator = (Vibrator)activity.getSystemService(activity.VIBRATOR_SERVICE);
            vibrator.vibrate(time);
        }
    }

    // Starts the activity through SafeDK's ad-click detection; a null intent is ignored.
    public static void startActivityForResultWithSafeDk(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "org.coco2dx");
        activity.startActivityForResult(intent, requestCode);
    }

    // Starts the activity through SafeDK's ad-click detection; a null intent is ignored.
    public static void startActivityWithSafeDk(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "org.coco2dx");
        activity.startActivity(intent);
    }

}
