/*
 * Runs a Braintree PayPal vault flow from an activity with no layout and posts the outcome as a
 * PaySDKResultEvent on the default EventBus. onCreate needs a non-empty client token. It builds
 * the launcher, a client whose server URL comes from the configured payment host and whose return
 * URL comes from the package name, and a DataCollector, then creates and launches an auth request
 * and keeps the started request in pendingRequest. While that request is pending, each onResume
 * and onNewIntent passes an intent to the launcher. On success the flow tokenizes, collects device
 * data, then posts nonce and device data and finishes; cancel, no result and failures post a
 * cancel or error event and finish.
 */
package com.ralrano.rn.payment.paysdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.braintreepayments.api.core.UserCanceledException;

import com.ralrano.rn.payment.api.enums.AviaPaymentGateway;
import com.ralrano.rn.payment.api.enums.AviaPaymentMethod;
import com.ralrano.rn.payment.eventbus.PaySDKResultEvent;
import com.ralrano.rn.payment.eventbus.PaySDKResultEventType;
import com.ralrano.rn.payment.helper.TrackHelper;
import com.ralrano.rn.payment.utils.LogUtil;
import com.ralrano.rn.payment.utils.PaymentConfig;
import com.braintreepayments.api.paypal.PayPalAccountNonce;
import com.braintreepayments.api.paypal.PayPalVaultRequest;

import com.braintreepayments.api.datacollector.DataCollector;
import com.braintreepayments.api.datacollector.DataCollectorRequest;
import com.braintreepayments.api.datacollector.DataCollectorResult;

import com.braintreepayments.api.paypal.PayPalClient;
import com.braintreepayments.api.paypal.PayPalLauncher;
import com.braintreepayments.api.paypal.PayPalPaymentAuthRequest;
import com.braintreepayments.api.paypal.PayPalPaymentAuthResult;
import com.braintreepayments.api.paypal.PayPalPendingRequest;
import com.braintreepayments.api.paypal.PayPalResult;

import java.util.HashMap;

import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;

public class PayPalActivity extends AppCompatActivity {
    private String TAG = "PayPalActivity";
    private PayPalClient payPalClient;
    private DataCollector dataCollector;
    private PayPalLauncher payPalLauncher;
    /**
     * Non-null only between a successful launch and the first handled return; handleReturnToApp
     * does nothing while it is null.
     */
    private PayPalPendingRequest.Started pendingRequest;

    public static void startActivity(Context context, String clientToken, String amount) {
        Intent intent = new Intent(context, PayPalActivity.class);
        intent.putExtra("clientToken", clientToken);
        intent.putExtra("amount", amount);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing or empty token closes the activity without posting any event, so no receiver
        // hears a result.
        if (getIntent().getStringExtra("clientToken") == null) {
            finish();
            return;
        }
        String clientToken = getIntent().getStringExtra("clientToken");
        if (TextUtils.isEmpty(clientToken)) {
            finish();
            return;
        }

        payPalLauncher = new PayPalLauncher();

        String paymentHost = PaymentConfig.getPaymentHost(this);
        String serverUrlString;
        serverUrlString = "https://" + paymentHost + "/1002/v1/flux/payment/braintree/paypal";
        Uri serverUrl = Uri.parse(serverUrlString);

        // The package name plus ".braintree.paypal" is passed to PayPalClient as the app's return
        // URL.
        String appReturnUrl = getPackageName() + ".braintree.paypal";
        payPalClient = new PayPalClient(this, clientToken, serverUrl, appReturnUrl);

        dataCollector = new DataCollector(this, clientToken);

        myTokenizePayPalAccountWithVaultMethod();

        // Pairs with the deposit_webview_close event sent from onDestroy.
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("page_type", "paypal");
        TrackHelper.INSTANCE.track(this, "deposit_webview_open", new JSONObject(dataMap));
    }

    private void myTokenizePayPalAccountWithVaultMethod() {
        Log.d(TAG, "myTokenizePayPalAccountWithVaultMethod");
        PayPalVaultRequest request = new PayPalVaultRequest(true);
        request.j(true);

        // Only two result types are handled: ReadyToLaunch starts the browser flow and Failure
        // posts an error; any other result does nothing.
        payPalClient.createPaymentAuthRequest(PayPalActivity.this, request, paymentAuthRequestResult -> {
            if (paymentAuthRequestResult instanceof PayPalPaymentAuthRequest.ReadyToLaunch) {
                PayPalPaymentAuthRequest.ReadyToLaunch successRequest = (PayPalPaymentAuthRequest.ReadyToLaunch) paymentAuthRequestResult;
                PayPalPendingRequest launchResult = payPalLauncher.launch(PayPalActivity.this, successRequest);

                if (launchResult instanceof PayPalPendingRequest.Started) {
                    // Kept so a later onResume or onNewIntent can resolve the return against it.
                    pendingRequest = (PayPalPendingRequest.Started) launchResult;
                    Log.d(TAG, "PayPal 支付流程已启动");
                } else if (launchResult instanceof PayPalPendingRequest.Failure) {
                    PayPalPendingRequest.Failure failed = (PayPalPendingRequest.Failure) launchResult;
                    Log.e(TAG, "启动 PayPal 失败: " + failed.getError());
                    sendError(failed.getError());
                }
            } else if (paymentAuthRequestResult instanceof PayPalPaymentAuthRequest.Failure) {
                PayPalPaymentAuthRequest.Failure failed = (PayPalPaymentAuthRequest.Failure) paymentAuthRequestResult;
                Log.e(TAG, "创建 PaymentAuthRequest 失败: " + failed.getError());
                sendError(failed.getError());
            }
        });
    }

    /**
     * Posts the tokenized account and device data as a PAYPAL/EE event; it makes no network call
     * itself and does not finish the activity.
     */
    private void postNonceToServer(PayPalAccountNonce paypalTokenizedResult, String deviceData) {
        PaySDKResultEvent result = new PaySDKResultEvent(AviaPaymentMethod.PAYPAL, AviaPaymentGateway.EE);
        result.setPaypalResultBT(paypalTokenizedResult);
        result.setDeviceData(deviceData);
        EventBus.getDefault().post(result);
    }

    private void sendCancel() {
        LogUtil.Companion.i(TAG, "用户取消了 PayPal 支付");
        PaySDKResultEvent result = new PaySDKResultEvent(AviaPaymentMethod.PAYPAL, AviaPaymentGateway.EE);
        // A cancel event carries the CANCEL type and a plain exception whose message is "cancel".
        result.setErrorType(PaySDKResultEventType.CANCEL);
        result.setErrorThrowable(new Exception("cancel"));
        EventBus.getDefault().post(result);
        finish();
    }

    private void sendError(Exception error) {
        // A null error posts nothing and leaves the activity open.
        if (error == null) return;
        LogUtil.Companion.e(TAG, "流程 6,sendError: " + error.getMessage());
        PaySDKResultEvent result = new PaySDKResultEvent(AviaPaymentMethod.PAYPAL, AviaPaymentGateway.EE);
        // Only UserCanceledException is tagged CANCEL; for any other error the type is not set
        // here and only the throwable is attached.
        if (error instanceof UserCanceledException) {
            result.setErrorType(PaySDKResultEventType.CANCEL);
        }
        result.setErrorThrowable(error);
        EventBus.getDefault().post(result);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, including an early finish for a missing token, so a close event
        // can come without a matching open event.
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("page_type", "paypal");
        TrackHelper.INSTANCE.track(this, "deposit_webview_close", new JSONObject(dataMap));
        LogUtil.Companion.i(TAG, "onDestroy调用");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent");
        // The new intent is not stored with setIntent, so the onResume that follows passes the
        // older intent; by then the first call has cleared pendingRequest, so that second pass
        // does nothing.
        handleReturnToApp(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        Intent intent = getIntent();

        // Runs on every resume, including the first one after onCreate, where it does nothing
        // unless the launch has already stored pendingRequest.
        handleReturnToApp(intent);
    }

    private void handleReturnToApp(Intent intent) {
        Log.d(TAG, "handleReturnToApp, pendingRequest为 " + pendingRequest);
        if (pendingRequest != null) {
            PayPalPaymentAuthResult paymentAuthResult = payPalLauncher.handleReturnToApp(
                    pendingRequest,
                    intent
            );
            Log.d(TAG, "paymentAuthResult: " + paymentAuthResult);
            if (paymentAuthResult instanceof PayPalPaymentAuthResult.Success) {
                completePayPalFlow((PayPalPaymentAuthResult.Success) paymentAuthResult);
                // Cleared after the result is handled so a later resume does not resolve the same
                // request again.
                pendingRequest = null;
            } else if (paymentAuthResult instanceof PayPalPaymentAuthResult.NoResult) {
                Log.d(TAG, "用户返回应用但没有完成 PayPal 流程");
                // Coming back without a PayPal result is reported as a cancel, not an error.
                sendCancel();
                pendingRequest = null;

            } else if (paymentAuthResult instanceof PayPalPaymentAuthResult.Failure) {
                PayPalPaymentAuthResult.Failure failed = (PayPalPaymentAuthResult.Failure) paymentAuthResult;
                sendError(failed.getError());
                pendingRequest = null;
            }
        }
    }

    private void completePayPalFlow(PayPalPaymentAuthResult.Success success) {
        Log.d(TAG, "completePayPalFlow");
        // Tokenizing and device-data collection run in sequence, so the nonce is posted only after
        // device data is available.
        payPalClient.tokenize(
                success,
                tokenizeResult -> {
                    if (tokenizeResult instanceof PayPalResult.Success) {
                        PayPalResult.Success success1 = (PayPalResult.Success) tokenizeResult;
                        // 完成 PayPal 流程
                        Log.d(TAG, "PayPal tokenize 成功");
                        DataCollectorRequest params = new DataCollectorRequest(true);
                        dataCollector.collectDeviceData(
                                PayPalActivity.this,
                                params,
                                result1 -> {
                                    if (result1 instanceof DataCollectorResult.Success) {
                                        DataCollectorResult.Success success2 = (DataCollectorResult.Success) result1;
                                        Log.d(TAG, "dataCollector.collectDeviceData: " + success2.getDeviceData());

                                        //发送 nonce 和设备数据
                                        postNonceToServer(success1.getNonce(), success2.getDeviceData());
                                        LogUtil.Companion.i(TAG, "关闭页面");
                                        // The success path finishes here because postNonceToServer
                                        // does not.
                                        finish();

                                    } else if (result1 instanceof DataCollectorResult.Failure) {
                                        DataCollectorResult.Failure failed = (DataCollectorResult.Failure) result1;
                                        Log.e(TAG, "收集设备数据失败: " + failed.getError());
                                        // A device-data failure posts an error even though
                                        // tokenizing succeeded, so no nonce is posted.
                                        sendError(failed.getError());
                                    }
                                }
                        );

                    } else if (tokenizeResult instanceof PayPalResult.Failure) {
                        PayPalResult.Failure failed = (PayPalResult.Failure) tokenizeResult;
                        Log.e(TAG, "PayPal tokenize 失败: " + failed.getError());
                        sendError(failed.getError());
                    } else if (tokenizeResult instanceof PayPalResult.Cancel) {
                        Log.d(TAG, "用户取消了 PayPal 支付");
                        // A Cancel from tokenize is reported the same way as the user leaving the
                        // flow.
                        sendCancel();
                    }
                }
        );
    }
}
