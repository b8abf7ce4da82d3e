/*
 * Routes the game's JS commands to the customer-service SDK and passes its messages back. It uses
 * the same reflective pattern: callNativeFunction maps "cmd" to a public static method here and
 * passes "param" when present. initAviaCustomerSDK sets up CustomerManager with the application
 * and forwards each RN message to window.AviaCustomerSDK on the GL thread. It also preloads a
 * hidden ReactRootView into the container given to init, once only. BridgeJS.appActivity must
 * already be set, since init, page opening and JS callbacks all go through it.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ContextThemeWrapper;

import com.ralrano.rn.customer.rn.CustomerModule;
import com.ralrano.rn.payment.R;
import com.facebook.react.ReactRootView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import customer.CustomerManager;

import rnmanager.ReactManager;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/** @noinspection RedundantSuppression*/
public class AviaCustomerBridgeJS {

    public static String TAG = "AviaCustomerBridgeJS";
    static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Guards the one-time RN preload; it is set only when init has already provided an activity.
     */
    static boolean isInit;
    static Activity activity;
    static ViewGroup frameLayout;

    public static void init(Activity activity, ViewGroup frameLayout) {
        AviaCustomerBridgeJS.activity = activity;
        AviaCustomerBridgeJS.frameLayout = frameLayout;
    }

    private static String result = "";

    /**
     * 统一处理C端发来的方法调用
     */
    public static String callNativeFunction(String jsonStr) throws JSONException {
        JSONObject json = BridgeJS.convertToJSONObjectWithJSONString(jsonStr);
        result = "";
        if (json.has("cmd")) {
            String method = json.getString("cmd");
            Log.d(TAG, "method: " + method);
            try {
                if (json.has("param")) {
                    JSONObject jsonObject = json.getJSONObject("param");
                    Class<?> cls = AviaCustomerBridgeJS.class;
                    Log.d(TAG, "invoke: 222 " + method + " with param: " + jsonObject.toString());
                    Method declaredMethod = cls.getMethod(method, JSONObject.class);
                    Object invoke = declaredMethod.invoke(null, jsonObject);
                    result = invoke.toString();
                } else {
                    Log.d(TAG, "invoke:" + method);
                    Method declaredMethod = AviaCustomerBridgeJS.class.getMethod(method);
                    Object invoke = declaredMethod.invoke(null);
                    result = invoke.toString();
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
     * 给C端发消息
     */

    private static void callJSMethod(String jsonStr) {
        Log.d(TAG, "callJSMethod === " + jsonStr);
        if (BridgeJS.appActivity != null) {
            // The message JSON is placed into the script as an object literal; optional chaining
            // skips the call when the receiver is not defined.
            BridgeJS.appActivity.runOnGLThread(() -> Cocos2dxJavascriptJavaBridge.evalString("window.AviaCustomerSDK?.acceptanceMessage(" + jsonStr + ");"));
        }
    }


    /**
     * 初始化客服sdk
     */
    public static String initAviaCustomerSDK(JSONObject jsonObject) {
        // Initialization runs again and a new listener is set on every call; only the preload
        // below is limited to once.
        CustomerManager.getInstance().init(BridgeJS.appActivity.getApplication(), jsonObject);
        Log.d(TAG, "初始化客服 C 端," + jsonObject.toString());

        CustomerManager.getInstance().setMessageListener(new CustomerModule.MessageListener() {
            @Override
            public void onReceiveMessage(JSONObject message) {
                callJSMethod(message.toString());
            }
        });
        if (!isInit && activity != null) {
            isInit = true;
            // 预先创建隐藏的 RN 视图
            handler.post(() -> ReactManager.getInstance().preload(BridgeJS.appActivity, () -> {
                ContextThemeWrapper rootActivity = new ContextThemeWrapper(activity, R.style.RnActivityTheme);
                ReactRootView rnView = new ReactRootView(rootActivity);
                rnView.setVisibility(View.INVISIBLE);
                frameLayout.addView(rnView);
                return rnView;
            }, null));
        }
        return "";
    }


    /**
     * 打开客服页面
     */
    public static String openCustomerPage(JSONObject jsonObject) {
        Log.d(TAG, "打开客服 C 端页面," + jsonObject.toString());
        // The page is opened from BridgeJS.appActivity, not from the activity given to init.
        CustomerManager.getInstance().openPage(BridgeJS.appActivity, jsonObject);
        return "";
    }


    /**
     * 发送数据到 RN 页面
     */
    public static String sendAviaCustomerMessage(JSONObject jsonObject) {
        Log.d(TAG, "从游戏接收,发消息给rn页面" + jsonObject);
        CustomerManager.getInstance().sendMessage(jsonObject);
        return "";
    }

}
