/*
 * Hosts a React Native account screen inside an Android activity, reusing a root view and React
 * host kept by AccountRnCacheViewManager. Each lifecycle callback is forwarded to the
 * AccountRnDataHelper singleton and, when a React host exists, to its instance manager, so
 * onCreate must fill accountReactHost before the resume, pause and result paths can reach React.
 * The enter animation comes from the "easing" extra and the exit animation from easingOut. A
 * static weak reference remembers which instance last resumed, and permission results wait for the
 * next onResume.
 */
package com.ralrano.rn.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ralrano.acount.react_native_module.R;
import com.ralrano.rn.account.cache.AccountRnCacheViewManager;
import com.ralrano.rn.account.component.AccountReactHost;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Callback;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.facebook.soloader.SoLoader;
import com.safedk.android.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.UUID;

public class AccountRnActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler, PermissionAwareActivity {

    private static final String TAG = "AccountRnActivity";

    /**
     * Static and volatile, so one value is shared by all instances and a write is visible to other
     * threads; onDestroy sets it false.
     */
    public static volatile boolean isShow;

    /**
     * Random per instance; keys this instance's root view in the cache both when it is fetched in
     * onCreate and when it is detached in onDestroy.
     */
    private String uuid = String.valueOf(UUID.randomUUID());

    private ReactRootView mReactRootView;
    @Nullable
    private PermissionListener mPermissionListener;
    @Nullable
    private Callback mPermissionsCallback;
    AccountReactHost accountReactHost;
    /**
     * Last instance that resumed with a React host; weak so a finished activity can still be
     * collected, and read by onPause.
     */
    private static WeakReference<Activity> sHostActivity;

    public  String easingIn = "";
    public String easingOut = "";

    private long startTime;
    /**
     * Notifies the data helper before launching; any extras, including the "easing" key read by
     * onCreate, are copied onto the intent.
     */
    public static void startActivity(Context context, Bundle paramBundle){
        AccountRnDataHelper.getInstance().showPreAccountActivity();
        Intent intent = new Intent(context, AccountRnActivity.class);
        if (paramBundle != null) {
            intent.putExtras(paramBundle);
        }

        safeStartActivity(context, intent);
    }

    /**
     * Empty and without super, so the system back action does not close this activity.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish(); SlideDown slides out to the bottom, EaseOut fades, and any
        // other easingOut value keeps the default transition.
        if (Objects.equals(easingOut, "SlideDown")) {
            overridePendingTransition(0, R.anim.account_bottom_out);
        } else if (Objects.equals(easingOut, "EaseOut")) {
            overridePendingTransition(0, R.anim.account_fade_out);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("dev--","onActivityResult "+requestCode + "  "+resultCode);
        // The data helper sees the result first; React receives it only when a host was obtained
        // in onCreate.
        AccountRnDataHelper.getInstance().onActivityResult(requestCode,resultCode,data);

        if (null != accountReactHost) {
            accountReactHost.getReactInstanceManager().onActivityResult(AccountRnActivity.this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.i(TAG, "onAttachedToWindow耗时：" + (System.currentTimeMillis() - startTime));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Intent intent = getIntent();
        Bundle extra = intent.getExtras();
        if (extra != null) {
            easingIn = extra.getString("easing", "");
            Log.d("dev--", "easing: " + easingIn);
        }

        AccountRnDataHelper.getInstance().accountOnPreCreate(AccountRnActivity.this);

        if (Objects.equals(easingIn, "SlideUp")) {
            overridePendingTransition(R.anim.account_bottom_in, R.anim.account_bottom_out2);
        } else if (Objects.equals(easingIn, "EaseIn")) {
            overridePendingTransition(R.anim.account_fade_in, R.anim.account_bottom_out2);
        }

        // Native libraries are set up before super.onCreate and before any React view is fetched
        // from the cache.
        SoLoader.init(AccountRnActivity.this, false);
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();

        // The same uuid is passed to removeFromParentView in onDestroy, so the view attached here
        // is the one later detached.
        mReactRootView = AccountRnCacheViewManager.getInstance().getRnRootView(AccountRnActivity.this,uuid);
        mReactRootView.setVisibility(View.VISIBLE);
        setContentView(mReactRootView);
        accountReactHost = AccountRnCacheViewManager.getInstance().getAccountReactHost();
        Log.i(TAG, "onCreate耗时：" + (System.currentTimeMillis() - startTime));
        AccountRnDataHelper.getInstance().showAccountActivity();
        AccountRnDataHelper.getInstance().accountOnCreate(AccountRnActivity.this);

        Window window = this.getWindow();

        // These flags let the content draw behind the system bars, which become transparent for
        // status and white for navigation.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // From API 26 the navigation bar icons turn dark so they stay visible on the white
            // bar.
            flags = flags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
           window.getDecorView().setSystemUiVisibility(flags);window.setStatusBarColor(Color.TRANSPARENT); window.setNavigationBarColor(Color.WHITE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isShow = false;
        // Detaches the cached root view that onCreate attached under this uuid.
        AccountRnCacheViewManager.getInstance().removeFromParentView(uuid);
        AccountRnDataHelper.getInstance().hideAccountActivity();
        AccountRnDataHelper.getInstance().accountOnDestroy(AccountRnActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != accountReactHost) {
            // Skips onHostPause when the reference holds a different, still live instance, which
            // now owns the React host; a null or cleared reference falls through to pausing.
            Activity hostActivity = sHostActivity != null ? sHostActivity.get() : null;
            if (hostActivity != null && hostActivity != this) {
                Log.w(TAG,"skip onHostPause, host activity is another instance");
            } else {
                accountReactHost.getReactInstanceManager().onHostPause(AccountRnActivity.this);
            }
        }

        AccountRnDataHelper.getInstance().accountOnPause(AccountRnActivity.this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The listener is not called here; the callback waits for onResume, and the listener is
        // dropped once it reports that it handled the result.
        mPermissionsCallback = new Callback() {
            @Override
            public void invoke(Object... args) {
                if (mPermissionListener != null && mPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                    mPermissionListener = null;
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (null != accountReactHost) {
            accountReactHost.getReactInstanceManager().onHostResume(AccountRnActivity.this, AccountRnActivity.this);
            // Recorded only once a host exists, so an instance without one never becomes the owner
            // that onPause checks.
            sHostActivity = new WeakReference<>(AccountRnActivity.this);
        }

        AccountRnDataHelper.getInstance().accountOnResume(AccountRnActivity.this);

        Log.i(TAG, "onResume耗时：" + (System.currentTimeMillis() - startTime));
        if (mPermissionsCallback != null) {
            mPermissionsCallback.invoke();
            mPermissionsCallback = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AccountRnDataHelper.getInstance().accountOnStart(AccountRnActivity.this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        AccountRnDataHelper.getInstance().accountOnStop(AccountRnActivity.this);

    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        mPermissionListener = listener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This is the framework's two-argument overload, not this method; below API 23 no
            // request is made and the stored listener is never called.
            requestPermissions(permissions, requestCode);
        }
    }

    // Logs the call through SafeDK and starts the activity unless the intent is null.
    public static void safeStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Empty, so the fallback React uses when it does not handle back does nothing either.
     */
    @Override
    public void invokeDefaultOnBackPressed() {

    }
}
