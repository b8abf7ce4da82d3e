/*
 * Opens a payment URL in an external browser and turns the user's return into a single payment
 * result posted on the default EventBus. The first onCreate opens the browser, and onPause marks
 * that the user has left. The next onResume reads the current intent's data: a status query
 * parameter is mapped to a status code, and anything else counts as a plain return with
 * STATUS_NONE. onNewIntent swaps in the intent from the return link so onResume sees it, and
 * sendResult posts at most once and then finishes.
 */
package com.ralrano.rn.payment.paysdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ralrano.rn.payment.api.enums.AviaPaymentGateway;
import com.ralrano.rn.payment.api.enums.AviaPaymentMethod;
import com.ralrano.rn.payment.eventbus.PaySDKResultEvent;
import com.ralrano.rn.payment.utils.LogUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Google Pay 支付 Activity
 * <p>
 * 业务流程：
 * 1. 打开外部浏览器加载 payUrl
 * 2. 回到应用，通过 App Links 接收支付结果
 * 3. 解析回调状态，发送支付结果事件
 */
public class GooglePayActivity extends AppCompatActivity {

    private static final String TAG = "GooglePayActivity";
    private static final String EXTRA_PAY_URL = "payUrl";

    // 支付状态码
    public static final int STATUS_NONE = 0;
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAILED = 2;
    public static final int STATUS_CANCEL = 3;

    /**
     * Set by onPause, by recreation and by a launch from a return link; without it, the first
     * onResume right after onCreate would post a result before the browser opened.
     */
    private boolean hasBeenPaused = false;
    /**
     * Once a result has been posted, this stops a second event from the same instance.
     */
    private boolean resultSent = false;

    /**
     * 启动方法
     * @param context 上下文
     * @param payUrl 支付页面 URL
     */
    public static void startActivity(Context context, String payUrl) {
        Intent intent = new Intent(context, GooglePayActivity.class);
        intent.putExtra(EXTRA_PAY_URL, payUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated activity has opened the payment page already, and one started by the return
        // link carries the result: onResume handles both as a return.
        if (savedInstanceState != null || getIntent().getData() != null) {
            hasBeenPaused = true;
            return;
        }

        // 1. 获取支付链接
        String payUrl = getIntent().getStringExtra(EXTRA_PAY_URL);

        // A missing or empty URL posts STATUS_FAILED and closes the activity at once.
        if (payUrl == null || payUrl.isEmpty()) {
            LogUtil.Companion.e(TAG, "payUrl 为空，无法启动支付");
            sendResult(STATUS_FAILED);
            return;
        }

        LogUtil.Companion.i(TAG, "打开外部浏览器: " + payUrl);

        // 2. 打开外部浏览器
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(payUrl));
            startActivity(browserIntent);
        } catch (Exception e) {
            LogUtil.Companion.e(TAG, "打开浏览器失败: " + e.getMessage());
            sendResult(STATUS_FAILED);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        hasBeenPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 只有当 Activity 经历过 onPause（或重建、由回调链接启动）后才处理（用户可能离开过）
        if (hasBeenPaused && !resultSent) {
            Intent intent = getIntent();
            Uri data = intent != null ? intent.getData() : null;

            // Example: a return link ending in ?status=cancel goes to the handler and yields
            // STATUS_CANCEL; a return with no data or no status posts STATUS_NONE.
            if (data != null && data.getQueryParameter("status") != null) {
                handleAppLinksCallback(intent);
            } else {
                LogUtil.Companion.i(TAG, "用户手动返回，未收到 App Links 回调");
                sendResult(STATUS_NONE);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent in onResume would still return the launch intent, which
        // lacks the return link.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.Companion.i(TAG, "onDestroy");
    }

    /**
     * 处理 App Links 回调
     */
    private void handleAppLinksCallback(Intent intent) {
        Uri data = intent.getData();
        if (data == null || resultSent) {
            return;
        }

        // 从 URL 参数中获取支付状态
        String status = data.getQueryParameter("status");
        int paymentStatus;

        // Unknown values such as "pending" map to STATUS_NONE, the same as a missing status.
        if (status == null) {
            paymentStatus = STATUS_NONE;
        } else {
            switch (status) {
                case "success":
                    paymentStatus = STATUS_SUCCESS;
                    break;
                case "failed":
                    paymentStatus = STATUS_FAILED;
                    break;
                case "cancel":
                    paymentStatus = STATUS_CANCEL;
                    break;
                default:
                    paymentStatus = STATUS_NONE;
                    break;
            }
        }

        LogUtil.Companion.i(TAG, "收到 App Links 回调, status: " + paymentStatus);
        sendResult(paymentStatus);
    }

    /**
     * 发送支付结果事件
     */
    private void sendResult(int status) {
        if (resultSent) {
            return; // 防止重复发送
        }
        resultSent = true;

        LogUtil.Companion.i(TAG, "发送支付结果: " + status);

        // The gateway is always CHECKOUT, and the status travels in the event's Google Pay status
        // field.
        PaySDKResultEvent event = new PaySDKResultEvent(
                AviaPaymentMethod.GOOGLE_PAY,
                AviaPaymentGateway.CHECKOUT
        );
        event.setGooglePayStatus(status);
        EventBus.getDefault().post(event);

        // Finishing right after posting leaves no screen open to post a second result.
        finish();
    }
}
