/*
 * Runs one Venmo payment through the Braintree SDK and reports the outcome to subscribers as a
 * PaySDKResultEvent on EventBus. A caller starts it with startVenmoActivity. onCreate builds the
 * Venmo and device-data clients, then calls tokenizeVenmoAccount, which checks that the Venmo app
 * is present, creates an auth request and launches Venmo, keeping the started request in
 * pendingRequest. When the user comes back, onNewIntent and onResume both hand an intent to
 * handleReturnToApp, which passes a success to completeVenmoFlow to tokenize the result and
 * collect device data. Each outcome the code handles ends with a posted event and finish().
 */
package com.ralrano.rn.payment.paysdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.braintreepayments.api.core.UserCanceledException;

import com.ralrano.rn.payment.api.enums.AviaPaymentGateway;
import com.ralrano.rn.payment.api.enums.AviaPaymentMethod;
import com.ralrano.rn.payment.eventbus.PaySDKResultEvent;
import com.ralrano.rn.payment.eventbus.PaySDKResultEventType;
import com.ralrano.rn.payment.helper.TrackHelper;
import com.ralrano.rn.payment.utils.LogUtil;
import com.ralrano.rn.payment.utils.PaymentConfig;
import com.braintreepayments.api.venmo.VenmoAccountNonce;
import com.braintreepayments.api.venmo.VenmoClient;
import com.braintreepayments.api.venmo.VenmoLauncher;
import com.braintreepayments.api.venmo.VenmoPaymentAuthRequest;
import com.braintreepayments.api.venmo.VenmoPaymentAuthResult;
import com.braintreepayments.api.venmo.VenmoPaymentMethodUsage;
import com.braintreepayments.api.venmo.VenmoPendingRequest;
import com.braintreepayments.api.venmo.VenmoRequest;
import com.braintreepayments.api.venmo.VenmoResult;
import com.safedk.android.utils.Logger;

import com.braintreepayments.api.datacollector.DataCollector;
import com.braintreepayments.api.datacollector.DataCollectorRequest;
import com.braintreepayments.api.datacollector.DataCollectorResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;

public class VenmoActivity extends AppCompatActivity {

    private String TAG = "VenmoActivity";

    /**
     * Static, so it is shared by every instance and outlives each activity. tokenizeVenmoAccount
     * overwrites only the "destination" key, and the whole map, including any keys other code has
     * put, is sent as the tracking payload.
     */
    public static Map<String, String> reportMap = new HashMap<>();

    private VenmoLauncher venmoLauncher;
    /**
     * Set only after Venmo has actually been launched, and cleared once its return is handled.
     * While it is null, handleReturnToApp does nothing, so any resume before a launch has been
     * recorded is ignored.
     */
    private VenmoPendingRequest.Started pendingRequest;
    private String merchantId;
    private DataCollector dataCollector;
    private VenmoClient venmoClient;

    /**
     * Asking PackageManager for the package's ApplicationInfo is the test: NameNotFoundException
     * means the package is not visible as installed.
     */
    public boolean isAppInstalled(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            pm.getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The error type is set to CANCEL only when the exception is a UserCanceledException; other failures leave it
     * unset here. The activity finishes after posting.
     */
    private void sendError(Exception e){
        LogUtil.Companion.e(TAG,"流程 5,venmo sendError:"+e.getMessage());
        PaySDKResultEvent paySDKResultEvent = new PaySDKResultEvent(AviaPaymentMethod.VENMO, AviaPaymentGateway.EE);
        // 检查错误类型，判断用户是否取消
        if (e instanceof UserCanceledException) {
            paySDKResultEvent.setErrorType(PaySDKResultEventType.CANCEL);
        }
        paySDKResultEvent.setErrorThrowable(e);
        EventBus.getDefault().post(paySDKResultEvent);
        finish();
    }

    /**
     * Unlike sendError and sendCancel, this does not finish the activity, so the caller must call
     * finish() after it. The event carries the nonce and the device-data string and has no error
     * type.
     */
    private void sendComplete(VenmoAccountNonce result,String dataCollector){
        LogUtil.Companion.w(TAG,"流程 5,venmo sendComplete");
        PaySDKResultEvent paySDKResultEvent = new PaySDKResultEvent(AviaPaymentMethod.VENMO, AviaPaymentGateway.EE);
        paySDKResultEvent.setVenmoResultBT(result);
        paySDKResultEvent.setDeviceData(dataCollector);
        EventBus.getDefault().post(paySDKResultEvent);
    }

    /**
     * The event always has type CANCEL and a plain Exception("cancel"), so subscribers also get a
     * non-null throwable on a cancel.
     */
    private void sendCancel(){
        LogUtil.Companion.i(TAG,"用户取消了 Venmo 支付");
        PaySDKResultEvent paySDKResultEvent = new PaySDKResultEvent(AviaPaymentMethod.VENMO, AviaPaymentGateway.EE);
        paySDKResultEvent.setErrorType(PaySDKResultEventType.CANCEL);
        paySDKResultEvent.setErrorThrowable(new Exception("cancel"));
        EventBus.getDefault().post(paySDKResultEvent);
        finish();
    }

    /**
     * All three values travel as string extras, and onCreate reads them back by these same keys.
     */
    public static void startVenmoActivity(Context activity,String clientToken,String amount,String merchantId) {
        Intent intent = new Intent(activity, VenmoActivity.class);
        intent.putExtra("clientToken",clientToken);
        intent.putExtra("amount",amount);
        intent.putExtra("merchantId",merchantId);
        safedkStartActivity(activity, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        merchantId = getIntent().getStringExtra("merchantId");
        String clientToken = getIntent().getStringExtra("clientToken");
        LogUtil.Companion.d(TAG,"流程 5,VenmoActivity onCreate,merchantId为:"+merchantId);
        // A missing or empty merchant id stops here, before any client is built. sendError posts
        // the error and finishes the activity.
        if(TextUtils.isEmpty(merchantId)){
            sendError(new RuntimeException("商户号为空"));
            return;
        }
        venmoLauncher = new VenmoLauncher();
        String host = PaymentConfig.getPaymentHost(this);
        // The URI and the package-derived scheme are the addresses Venmo uses to hand control back
        // to this app. That return arrives through onNewIntent.
        venmoClient = new VenmoClient(this, clientToken,
                Uri.parse("https://"+host+"/1002/v1/flux/payment/braintree/venmo"),
                getPackageName()+".braintree.venmo");
        // Uses the same client token as the Venmo client. It is used only after tokenize succeeds.
        dataCollector = new DataCollector(this,clientToken);
        tokenizeVenmoAccount();
    }

    public void tokenizeVenmoAccount() {
        boolean venmoInstalled = isAppInstalled(this, "com.venmo");
        // Without the app, the store page is opened, the tracking destination is recorded as
        // AppStore and an error is posted. The flow cannot continue here.
        if (!venmoInstalled) {
            venmoLauncher.showVenmoInGooglePlayStore(this);
            reportMap.put("destination", "AppStore");
            sendError(new RuntimeException("未安装Venmo客户端"));
            finish();
            return;
        }

        reportMap.put("destination", "VenmoApp");
        // The jump is tracked only on the installed path, after destination has been set to
        // VenmoApp.
        TrackHelper.INSTANCE.track(this,"deposit_channel_external_jump",new JSONObject(reportMap));

        // A multi-use request with shouldVault set asks for a Venmo account that can be stored and
        // reused. The merchant id becomes the profile id.
        VenmoRequest paymentRequest = new VenmoRequest(VenmoPaymentMethodUsage.MULTI_USE);
        paymentRequest.setProfileId(merchantId);
        paymentRequest.setShouldVault(true);
        // 2. 使用 VenmoClient 创建支付授权请求
        venmoClient.createPaymentAuthRequest(this, paymentRequest, authRequestResult -> {
            if (authRequestResult instanceof VenmoPaymentAuthRequest.ReadyToLaunch) {
                VenmoPaymentAuthRequest.ReadyToLaunch authSuccess = (VenmoPaymentAuthRequest.ReadyToLaunch) authRequestResult;
                // 3. 启动 Venmo 支付流程
                VenmoPendingRequest launchResult = venmoLauncher.launch(this, authSuccess);
                if (launchResult instanceof VenmoPendingRequest.Started) {
                    // Storing the Started request is what lets handleReturnToApp act when the user
                    // comes back from Venmo.
                    pendingRequest = (VenmoPendingRequest.Started) launchResult;
                    LogUtil.Companion.d(TAG,"Venmo 支付流程已启动");
                } else if (launchResult instanceof VenmoPendingRequest.Failure) {
                    VenmoPendingRequest.Failure failure = (VenmoPendingRequest.Failure) launchResult;
                    LogUtil.Companion.e(TAG,"启动 Venmo 失败: " + failure.getError());
                    sendError(failure.getError());
                }
            } else if (authRequestResult instanceof VenmoPaymentAuthRequest.Failure) {
                VenmoPaymentAuthRequest.Failure failure = (VenmoPaymentAuthRequest.Failure) authRequestResult;
                LogUtil.Companion.e(TAG,"创建 PaymentAuthRequest 失败: " + failure.getError());
                sendError(failure.getError());
                // 处理创建失败情况
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.Companion.d(TAG,"流程 5,venmo onResume");
        // Reads the activity's current intent, so an onResume right after creation also passes
        // through here. pendingRequest being null keeps that pass from doing anything.
        handleReturnToApp(getIntent());  // 检查是否从 Venmo 返回
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.Companion.d(TAG,"流程 5,venmo onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.Companion.d(TAG,"流程 5,venmo onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.Companion.d(TAG,"流程 5,venmo onDestroy");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onResume follows this call, so handleReturnToApp runs twice per return. Clearing
        // pendingRequest after success, cancel or failure keeps the second pass from handling the
        // same result again.
        handleReturnToApp(intent);  // 从 venmo 支付完成时，通过 deep link 返回，这里处理 intent 数据
    }

    // 处理返回流程
    private void handleReturnToApp(Intent intent) {
        LogUtil.Companion.d(TAG,"handleReturnToApp, pendingRequest为 "+pendingRequest);
        if (pendingRequest != null) {
            // The launcher matches the returned intent against the stored pending request. It
            // yields Success, NoResult or Failure.
            VenmoPaymentAuthResult returnResult = venmoLauncher.handleReturnToApp(pendingRequest, intent);
            LogUtil.Companion.d(TAG,"paymentAuthResult: "+returnResult);
            if (returnResult instanceof VenmoPaymentAuthResult.Success) {
                VenmoPaymentAuthResult.Success success = (VenmoPaymentAuthResult.Success) returnResult;
                completeVenmoFlow(success);
                pendingRequest = null;  // 完成支付后清除请求
            } else if (returnResult instanceof VenmoPaymentAuthResult.NoResult) {
                // 处理用户取消支付
                LogUtil.Companion.d(TAG,"用户返回应用但没有完成 Venmo 流程");
                sendCancel();
                pendingRequest = null;
            } else if (returnResult instanceof VenmoPaymentAuthResult.Failure) {
                VenmoPaymentAuthResult.Failure failure = (VenmoPaymentAuthResult.Failure) returnResult;
                sendError(failure.getError());
                pendingRequest = null;
            }
        }
    }

    /**
     * Two asynchronous steps in a row: tokenize turns the auth result into a VenmoAccountNonce,
     * then device data is collected. The complete event is posted only when both succeed, so a
     * device-data failure is reported as an error even though tokenize succeeded.
     */
    private void completeVenmoFlow(VenmoPaymentAuthResult.Success success) {
        LogUtil.Companion.d(TAG,"completeVenmoFlow");
        // 5. 使用 VenmoClient 完成 Venmo 支付
        venmoClient.tokenize(success, tokenizeResult -> {
            if (tokenizeResult instanceof VenmoResult.Success) {
                VenmoResult.Success success1 = (VenmoResult.Success) tokenizeResult;
                LogUtil.Companion.d(TAG, "Venmo tokenize 成功");
                DataCollectorRequest request = new DataCollectorRequest(true);
                dataCollector.collectDeviceData(this,request,(dataCollectorResult) -> {
                    if (dataCollectorResult instanceof DataCollectorResult.Success) {
                        DataCollectorResult.Success success2 = (DataCollectorResult.Success) dataCollectorResult;
                        LogUtil.Companion.d(TAG,"dataCollector.collectDeviceData: " + success2.getDeviceData()); // deviceData
                        // 你可以在这里使用 deviceData 继续支付流程
                        sendComplete(success1.getNonce(),success2.getDeviceData());
                        finish();
                    } else if (dataCollectorResult instanceof DataCollectorResult.Failure) {
                        DataCollectorResult.Failure failure = (DataCollectorResult.Failure) dataCollectorResult;
                        LogUtil.Companion.e(TAG,"收集设备数据失败: " + failure.getError()); // 错误信息
                        sendError(failure.getError());
                    }
                });
            } else if (tokenizeResult instanceof VenmoResult.Failure) {
                VenmoResult.Failure failure = (VenmoResult.Failure) tokenizeResult;
                LogUtil.Companion.e(TAG, "Venmo tokenize 失败: " + failure.getError());
                // 处理 tokenize 失败情况
                sendError(failure.getError());
            } else if (tokenizeResult instanceof VenmoResult.Cancel){
                LogUtil.Companion.d(TAG,"用户取消了 Venmo 支付");
                sendCancel();
            }
        });
    }

    /**
     * A null intent is ignored. Otherwise the activity is started with the given context.
     */
    public static void safedkStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
