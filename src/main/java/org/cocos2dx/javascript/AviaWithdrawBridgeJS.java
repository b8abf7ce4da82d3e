/*
 * Routes JSON commands from the game's JavaScript to static methods by reflection, and pushes
 * messages back into JavaScript on the GL thread. callNativeFunction reads "cmd" and an optional
 * "param" object and invokes the public static method of that name. init must run first so that
 * activity and frameLayout are set. initAviaWithdrawSDK then hands them to WithdrawSdk, forwards
 * messages from the withdraw page to JavaScript through callJSMethod, and queues the view preload
 * on the main thread once. Opening the page and sending data reuse the same WithdrawSdk singleton.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import com.ralrano.rn.withdraw.react.WithdrawModule;
import com.aviagames.onedata.android.OneAnalyticsSDK;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

import withdraw.WithdrawSdk;

import tracking.EventTracker;

public class AviaWithdrawBridgeJS {

    public static String TAG = "AviaWithdrawBridgeJS";

    /**
     * Becomes true the first time a preload is queued, so repeated initAviaWithdrawSDK calls post
     * preloadView at most once.
     */
    static boolean isInit = false;

    static Activity activity;
    static ViewGroup frameLayout;
    /**
     * Reset to an empty string at the start of each callNativeFunction call, so a failed lookup or
     * invocation returns "".
     */
    private static String result = "";

    // Handler所属线程，方法顺序执行
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * jsonStr is spliced unquoted into the call expression, so it must already be a JSON literal.
     * The optional chaining turns the call into a no-op when window.AviaWithdrawSDK is undefined.
     * Nothing is sent while BridgeJS.appActivity is null.
     */
    public static void callJSMethod(final String jsonStr) {
        Log.d(TAG, "jsonStr === " + jsonStr);
        Cocos2dxActivity _activity = BridgeJS.appActivity;
        if (_activity != null) {
            _activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("window.AviaWithdrawSDK?.acceptanceMessage(" + jsonStr + ");");
                }
            });
        }
    }

    /**
     * Example: {"cmd":"openAviaWithdrawApp","param":{...}} calls openAviaWithdrawApp(JSONObject),
     * while {"cmd":"foo"} looks for a no-argument foo(). A missing method is printed and "" is
     * returned. JSONException from parsing propagates to the caller.
     */
    public static String callNativeFunction(String args) throws JSONException {
        JSONObject argsJson = BridgeJS.convertToJSONObjectWithJSONString(args);
        result = "";
        if (argsJson.has("cmd")) {

            String cmd = argsJson.getString("cmd");
            Log.d(TAG, "method: " + cmd);

            try {
                // 判断param参数是否有
                if (argsJson.has("param")) {
                    JSONObject invokeArgs = argsJson.getJSONObject("param");
                    Log.d(TAG, "invoke: 222 " + cmd + " with param: " + invokeArgs.toString());
                    // 设置和执行回调函数，并返回jsonstring参数
                    Method method = AviaWithdrawBridgeJS.class.getMethod(cmd, JSONObject.class);
                    // invoke gets a null receiver, which works because the targets are static. The
                    // return value's toString becomes the result, and each shown target returns
                    // "".
                    result = method.invoke(null, invokeArgs).toString();
                } else {
                    // 执行无参数回调函数，并返回jsonstring参数
                    Log.d(TAG, "invoke:" + cmd);
                    Method method = AviaWithdrawBridgeJS.class.getMethod(cmd);
                    result = method.invoke(null).toString();
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 保存宿主Activity和容器，并注册提现SDK的埋点上报
     */
    public static void init(Activity initActivity, ViewGroup frame){
        // 初始化
        activity = initActivity;
        frameLayout = frame;
        EventTracker.setListener(new EventTracker.Listener() {
            @Override
            public void onEvent(String eventName, JSONObject props) {
                // Every withdraw-SDK tracking event goes to OneAnalyticsSDK under the same name,
                // with "car_withdraw" as the fixed second argument.
                OneAnalyticsSDK.sharedInstance().track(eventName, "car_withdraw", props);
            }
        });
    }
    /**
     * 向RN层发送游戏配置，这个方法用来预加载RN页面View
     */
    public static String initAviaWithdrawSDK(JSONObject config) {
        Log.i(TAG, "initAviaWithdrawSDK调用");
        // 初始化提现SDK
        WithdrawSdk.getInstance().init(activity, config);
        // 监听提现页面发来的消息，转发给游戏
        WithdrawSdk.getInstance().setGameCallback(new WithdrawModule.MessageCallback() {
            @Override
            public void onReceiveMessage(JSONObject args) {
                // Reshapes each page message from {eventName, data} into the {cmd, param} form
                // used in both directions. A missing key throws, and that message is dropped after
                // the stack trace is printed.
                try {
                    JSONObject msg = new JSONObject();
                    msg.put("cmd", args.getString("eventName"));
                    msg.put("param", args.getJSONObject("data"));
                    callJSMethod(msg.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // RN预加载
        if (!isInit && activity != null) {
            // The flag is set only when activity is non-null, so a call made before init leaves
            // preloading to a later call.
            isInit = true;
            Log.d(TAG, "init RN");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Posted to the main looper because it attaches to frameLayout, and views must
                    // be touched on the main thread.
                    WithdrawSdk.getInstance().preloadView(activity, frameLayout);
                }
            });
        }

        return "";
    }

    /**
     * 这是安卓端用来接收游戏端的提现相关消息
     * @param args:是游戏跳转到提现业务页面的数据
     */
    public static String openAviaWithdrawApp(JSONObject args) {
        Log.d(TAG, "从游戏接收,打开统一测试页 openAviaWithdrawApp" + args);

        // 显示提现界面, 主线程调用
        mainHandler.post(() -> {
            // updateConfig runs before startWithdraw in the same runnable, so the page opens with
            // this call's args. It uses BridgeJS.appActivity, not the activity saved by init.
            WithdrawSdk.getInstance().updateConfig(args);
            WithdrawSdk.getInstance().startWithdraw(BridgeJS.appActivity);
        });

        return "";
    }

    /**
     * 这是安卓端用来接收游戏端的提现相关消息
     * @param msg:是游戏发给提现页面的消息
     */
    public static String sendAviaWithdrawMessage(JSONObject msg) {
        Log.d(TAG, "从游戏接收,发消息给提现页面" + msg);

        // 发送消息给提现页面
        WithdrawSdk.getInstance().sendData(msg);

        return "";
    }
}
