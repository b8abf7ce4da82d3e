/*
 * Routes commands from the game's JS layer to the account SDK's React Native screens and relays
 * events back. callNativeFunction maps the "cmd" name onto a public static method of this class,
 * passing "param" as a JSONObject when present, and returns that method's result as a string. init
 * must supply the host activity and container first. initAviaAccountSDK then stores the payload,
 * posts the RN preview once to the main thread and registers handlers for activity results,
 * lifecycle and RN-to-game events. Messages for the game are evaluated as JS on the GL thread
 * through window.AviaAccountCallNative.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.ralrano.rn.account.Account;
import com.ralrano.rn.account.AccountModule;
import com.ralrano.rn.account.AccountModuleWrap;
import com.ralrano.rn.account.AccountRnDataHelper;
import com.ralrano.rn.account.cache.AccountRnCacheViewManager;
import com.facebook.internal.CallbackManagerImpl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/** @noinspection RedundantSuppression*/
public class AviaAccountBridgeJS {

    public static String TAG = "AviaAccountBridgeJS";
    /**
     * UI work started by bridge calls is posted here so that it runs on the main looper.
     */
    static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Guards the one-time preview; it is set only when init has already provided an activity.
     */
    static boolean isInit;
    static Activity activity;
    static ViewGroup frameLayout;

    public static void init(Activity activity, ViewGroup frameLayout) {
        AviaAccountBridgeJS.activity = activity;
        AviaAccountBridgeJS.frameLayout = frameLayout;
    }

    /**
     * Shared by all calls and reset to "" at the start of each dispatch.
     */
    private static String result = "";

    /**
     * 统一处理C端发来的方法调用
     */
    public static String callNativeFunction(String jsonStr) throws JSONException {
        JSONObject json = BridgeJS.convertToJSONObjectWithJSONString(jsonStr);
        result = "";
        // Without "cmd" the call returns "".
        if (json.has("cmd")) {
            String method = json.getString("cmd");
            Log.d(TAG, "method: " + method);
            try {
                if (json.has("param")) {
                    JSONObject jsonObject = json.getJSONObject("param");
                    Class<?> cls = AviaAccountBridgeJS.class;
                    Log.d(TAG, "invoke: 222 " + method + " with param: " + jsonObject.toString());
                    // getMethod finds only public methods, so any public static method taking one
                    // JSONObject can be called by name; e.g. {"cmd":"reloadAccount","param":{}}
                    // runs reloadAccount and returns "".
                    Method declaredMethod = cls.getMethod(method, JSONObject.class);
                    Object invoke = declaredMethod.invoke(null, jsonObject);
                    result = invoke.toString();
                } else {
                    Log.d(TAG, "invoke:" + method);
                    // Without "param" a no-argument public static method is looked up; a null
                    // return, such as from a void method, leaves result as "".
                    Method declaredMethod = AviaAccountBridgeJS.class.getMethod(method);
                    Object invoke = declaredMethod.invoke(null);
                    if (invoke != null) {
                        result = invoke.toString();
                    }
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

    public static void callJSMethod(String jsonStr) {
        Log.d(TAG, "jsonStr === " + jsonStr);
        if (BridgeJS.appActivity != null) {
            // jsonStr is placed into the script unquoted, so it must be a JS expression such as a
            // JSON object literal; optional chaining makes the call a no-op when the receiver is
            // not defined.
            BridgeJS.appActivity.runOnGLThread(() -> Cocos2dxJavascriptJavaBridge.evalString("window.AviaAccountCallNative?.acceptanceMessage(" + jsonStr + ");"));
        }
    }


    /**
     * 初始化账号sdk
     */
    public static String initAviaAccountSDK(JSONObject jsonObject) {
        Log.i(TAG, "initAviaAccountSDK调用");
        // The payload and the init flag are set on every call, before the module handles the RN
        // launch.
        AccountRnDataHelper.getInstance().setPayload(jsonObject);
        AccountRnDataHelper.getInstance().setInit(true);
        AccountModule module = AccountModule.get();
        if (module != null) {
            module.outHandleRnLaunch();//调用处理rn引入的代码
        }
        // The preview and callback registration happen only on the first call made after init
        // supplied an activity; later calls only refresh the payload and the sync.
        if (!isInit && activity != null) {
            isInit = true;
            Log.d(TAG, "init RN");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Account.getInstance().preview(activity, frameLayout);
                    registerAccountCallback();
                }
            });
        }
        // Runs on every call on the calling thread, unlike the posted preview.
        Account.getInstance().initRnSync();
        return "";
    }


    /**
     * 重新加载账号页面
     */
    public static String reloadAccount(JSONObject jsonObject) {
        // The unused JSONObject parameter lets callNativeFunction's one-argument lookup find this
        // method; the reload itself runs on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                AccountRnCacheViewManager.getInstance().reload();
            }
        });
        return "";
    }

    /**
     * 关闭账号页面
     */
    public static String closeAccountPage(JSONObject jsonObject) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AccountModule module = AccountModule.get();
                if (module != null) {
                    module.closeActivity();
                }
            }
        });
        return "";
    }

    /**
     * 发送数据到 RN 页面
     */
    public static String sendAviaAccountMessage(JSONObject jsonObject) {
        Log.d(TAG, "从游戏接收,发消息给rn页面" + jsonObject);
        try {
            JSONObject winningInfo = new JSONObject();
            // The game's object is wrapped under "data"; e.g. {"coins":5} is sent as
            // {"data":{"coins":5}}.
            winningInfo.put("data", jsonObject);
            AccountModuleWrap.getInstance().sendDataToRN(winningInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getIsSupportLegal(JSONObject jsonObject) {
        // The answer is a string because callNativeFunction passes results back through toString.
        if (Account.getInstance().isSupportLegal()) {
            return "true";
        }
        return "false";
    }
    public static void registerAccountCallback() {
        AccountRnDataHelper.getInstance().setAccountActivityResult(new AccountRnDataHelper.AccountActivityResult() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
                // The Google result is forwarded on both cancel and OK.
                // Facebook login results are forwarded only on cancel.
                if (requestCode == GoogleHelper.getInstance().getRequestCode() && (resultCode == Activity.RESULT_CANCELED || resultCode == Activity.RESULT_OK)) {
                    GoogleHelper.getInstance().signInResult(data);
                } else if (requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()) {
                    if (resultCode == Activity.RESULT_CANCELED) {
                        FacebookHelper.getInstance(null).getCallbackManager().onActivityResult(requestCode, resultCode, data);
                    }}
            }
        });

        AccountRnDataHelper.getInstance().setAccountLifecycle(new AccountRnDataHelper.AccountLifecycle() {
            @Override
            public void onCreate() { }

            @Override
            public void onPreCreate() {
                Log.d("lifecycle--", "_skipPause true");
                // _skipPause stays true from the account screen's onPreCreate until its onDestroy.
                Cocos2dxActivity._skipPause = true;
            }
            @Override
            public void onDestroy() {
                Log.d("lifecycle--", "_skipPause false");
                Cocos2dxActivity._skipPause = false;
            }
        });
        // RN events are reshaped into the cmd/param form the game itself uses; e.g.
        // {"eventName":"login","data":{...}} goes out as {"cmd":"login","param":{...}}, and a
        // missing field throws, so the event is printed and dropped.
        AccountModule.rn2GameCallBack = json ->{
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("cmd",json.getString("eventName"));
                jsonObject.put("param",json.getJSONObject("data"));
                callJSMethod(jsonObject.toString());
            }catch (Exception e){
                e.printStackTrace();
            }

        };
    }
}
