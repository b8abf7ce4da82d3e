/*
 * Public entry point of the withdraw SDK. init copies settings from the host into WithdrawConfig
 * and starts a hot-update check. preloadView warms up the React view ahead of time, and
 * startWithdraw opens the withdraw screen. sendData and setGameCallback pass messages between the
 * host and the React side through WithdrawModule.
 */
package withdraw;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ContextThemeWrapper;

import com.ralrano.react_native_module.R;
import com.ralrano.rn.withdraw.react.WithdrawModule;
import com.ralrano.rn.withdraw.react.WithdrawRnActivity;
import com.facebook.react.ReactRootView;

import org.json.JSONObject;

import hotupdate.HotUpdateManager;
import hotupdate.RnPreloader;

import tracking.WithdrawConfig;

import url.UrlBuilder;

public class WithdrawSdk {
    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object.
     */
    private static volatile WithdrawSdk instance;

    private WithdrawSdk() {}

    public static WithdrawSdk getInstance() {
        if (instance == null) {
            synchronized (WithdrawSdk.class) {
                if (instance == null) {
                    instance = new WithdrawSdk();
                }
            }
        }
        return instance;
    }

    public void updateConfig(JSONObject params) {
        WithdrawConfig.getInstance().updateData(params);
    }

    /**
     * Missing keys read as empty strings through optString. The config, including the device id,
     * must be stored before initBundleManager, which reads it.
     */
    public void init(Context context, JSONObject params) {
        if (params == null) {
            return;
        }
        WithdrawConfig.getInstance().setConfig(params);

        String env = params.optString("env");
        String projectName = params.optString("projectName");
        String lang = params.optString("lang");
        String appId = params.optString("appId");
        String deviceId = params.optString("deviceId");

        WithdrawConfig.getInstance().setEnv(env);
        WithdrawConfig.getInstance().setProjectName(projectName);
        WithdrawConfig.getInstance().setLang(lang);
        WithdrawConfig.getInstance().setAppId(appId);
        WithdrawConfig.getInstance().setDeviceId(deviceId);

        HotUpdateManager.getInstance().initBundleManager(context);
        HotUpdateManager.getInstance()
                .checkUpdate(UrlBuilder.build(context.getString(R.string.withdraw_bundle_base_url), "withdraw", env, projectName,
                        "1.1.0"));
    }

    /**
     * Returns 100 when no token is set or the launch throws, 101 while a launch is already
     * flagged, and 0 once the activity is started. synchronized keeps two callers from both
     * passing the launching check.
     */
    public synchronized int startWithdraw(Activity activity) {
        if (WithdrawConfig.getInstance().getToken() == null) {
            return 100;
        }
        if (WithdrawConfig.getInstance().launching) {
            return 101;
        }
        WithdrawConfig.getInstance().launching = true;

        try {
            WithdrawRnActivity.launch(activity);
            return 0;
        } catch (Exception e) {
            // Reset so that a later call can try again after a failed launch.
            WithdrawConfig.getInstance().launching = false;
            return 100;
        }
    }

    ViewGroup containerView;

    /**
     * The view is created hidden and added to the container only if the container is already
     * attached to a window; otherwise it is built without a parent until getRnRootView hands it
     * out.
     */
    public void preloadView(Activity activity, ViewGroup viewGroup) {
        containerView = viewGroup;
        RnPreloader.getInstance().preload(activity, new RnPreloader.ViewFactory() {
            @Override
            public ReactRootView createView() {
                Context context = new ContextThemeWrapper(activity, R.style.RnActivityTheme);
                ReactRootView rootView = new ReactRootView(context);
                rootView.setVisibility(View.INVISIBLE);
                if (containerView != null) {
                    if (containerView.isAttachedToWindow()) {
                        containerView.addView(rootView);
                    }
                }
                return rootView;
            }
        }, null);
    }

    public void sendData(JSONObject params) {
        try {
            JSONObject jsonObject = new JSONObject();
            // Host data is wrapped under a "data" key, and nothing is sent when no module is
            // available.
            jsonObject.put("data", params);
            WithdrawModule withdrawModule = WithdrawModule.get();
            if (withdrawModule != null) {
                withdrawModule.sendDataToRN(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stored in a static field of WithdrawModule, replacing any earlier callback.
     */
    public void setGameCallback(WithdrawModule.MessageCallback rn2GameCallBack) {
        WithdrawModule.rn2GameCallBack = rn2GameCallBack;
    }
}
