/*
 * Runs one Venmo payment for the host app and reports the outcome to the JavaScript side through
 * BridgeJS. startVenmoActivity packs the extras into an Intent. onCreate builds the Braintree
 * clients from the client token and immediately asks for an auth request, which opens the Venmo
 * app. When the user comes back, onNewIntent or onResume passes the intent to handleReturnToApp,
 * which consumes the stored pending request. A successful result is then tokenized, device data is
 * collected and the nonce is posted as "postNonceToServer". The failure paths go to sendError,
 * which sends "hiddenPayLoading" and closes the activity.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.braintreepayments.api.venmo.VenmoAccountNonce;
import com.braintreepayments.api.venmo.VenmoClient;
import com.braintreepayments.api.venmo.VenmoLauncher;
import com.braintreepayments.api.venmo.VenmoPaymentAuthRequest;
import com.braintreepayments.api.venmo.VenmoPaymentAuthResult;
import com.braintreepayments.api.venmo.VenmoPaymentMethodUsage;
import com.braintreepayments.api.venmo.VenmoPendingRequest;
import com.braintreepayments.api.venmo.VenmoRequest;
import com.braintreepayments.api.venmo.VenmoResult;
import com.ralrano.rn.payment.utils.PaymentConfig;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.utils.Logger;

import com.braintreepayments.api.datacollector.DataCollector;
import com.braintreepayments.api.datacollector.DataCollectorRequest;
import com.braintreepayments.api.datacollector.DataCollectorResult;

import org.json.JSONObject;

public class VenmoActivity extends AppCompatActivity {

    private VenmoLauncher venmoLauncher;
    private VenmoClient venmoClient;
    private DataCollector dataCollector;
    /**
     * Set only when the launch reports Started. handleReturnToApp works only while this is
     * non-null and clears it on each result it handles, so a later resume does not process the
     * same return twice.
     */
    private VenmoPendingRequest.Started pendingRequest;

    /**
     * Entry point for the game side. onCreate reads clientToken back, and tokenizeVenmoAccount
     * reads profileID back.
     */
    public static void startVenmoActivity(AppActivity context, String clientToken, String amount, String profileID) {
        Intent intent = new Intent(context, VenmoActivity.class);
        intent.putExtra("clientToken", clientToken);
        intent.putExtra("amount", amount);
        intent.putExtra("profileID", profileID);
        safedkStartActivity(context, intent);
    }

    // 经 SafeDK 检测广告点击后启动 Activity
    public static void safedkStartActivity(Activity activity, Intent intent) {
        // A null intent returns after logging, before the ad-click check and before anything is
        // started.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "org.coco2dx");
        activity.startActivity(intent);
    }

    /**
     * Installation is checked by asking PackageManager for the application info with no flags;
     * NameNotFoundException is taken to mean the app is not installed.
     */
    public boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing or empty token closes the activity before any client is created, and no bridge
        // callback is sent on this path.
        String clientToken = getIntent().getStringExtra("clientToken");
        if (TextUtils.isEmpty(clientToken)) {
            finish();
            return;
        }

        venmoLauncher = new VenmoLauncher();
        String venmoDomain = PaymentConfig.getPaymentHost(this);
        venmoClient = new VenmoClient(
                this,
                clientToken,
                Uri.parse("https://" + venmoDomain + "/pc/v1/flux/payment/braintree/venmo"),
                getPackageName() + ".pc.braintree.venmo"
        );
        // Uses the same token and is called only after tokenization succeeds.
        dataCollector = new DataCollector(this, clientToken);

        tokenizeVenmoAccount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent() is not replaced here because setIntent is never called, so this is the only
        // place that sees the newly delivered intent.
        handleReturnToApp(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume after onCreate normally finds pendingRequest still null, so nothing
        // happens until a launch has started.
        handleReturnToApp(getIntent());
    }

    public void tokenizeVenmoAccount() {
        // Without the Venmo app, the Play Store page is opened, any failure there is only printed,
        // and the flow still ends through sendError.
        if (!isAppInstalled(this, "com.venmo")) {

            try {
                venmoLauncher.showVenmoInGooglePlayStore(this);
            } catch (Exception e){
                e.printStackTrace();
            }
            sendError(new RuntimeException("Venmo not installed"));
            return;
        }

        // Multi-use usage together with vaulting asks for a reusable Venmo account.
        VenmoRequest request = new VenmoRequest(VenmoPaymentMethodUsage.MULTI_USE);
        
        // 设置 profileID（如果 Intent 中传入）
        String profileID = getIntent().getStringExtra("profileID");
        if (!TextUtils.isEmpty(profileID)) {
            request.setProfileId(profileID);
        }
        
        request.setShouldVault(true);

        // ReadyToLaunch opens Venmo and stores a Started request. Either Failure type ends the
        // flow, and any other result type is ignored.
        venmoClient.createPaymentAuthRequest(this, request, result -> {
            if (result instanceof VenmoPaymentAuthRequest.ReadyToLaunch) {
                VenmoPaymentAuthRequest.ReadyToLaunch params = ((VenmoPaymentAuthRequest.ReadyToLaunch) result);
                VenmoPendingRequest launchResult = venmoLauncher.launch(VenmoActivity.this, params);
                if (launchResult instanceof VenmoPendingRequest.Started) {
                    pendingRequest = ((VenmoPendingRequest.Started) launchResult);
                } else if (launchResult instanceof VenmoPendingRequest.Failure) {
                    Exception error = ((VenmoPendingRequest.Failure) launchResult).getError();
                    sendError(error);
                }
            } else if (result instanceof VenmoPaymentAuthRequest.Failure) {
                Exception error = ((VenmoPaymentAuthRequest.Failure) result).getError();
                sendError(error);
            }
        });
    }

    private void handleReturnToApp(Intent intent) {
        if (pendingRequest != null) {
            // NoResult is treated as the user returning without finishing. Result types not
            // matched here leave pendingRequest set for the next resume.
            VenmoPaymentAuthResult result = venmoLauncher.handleReturnToApp(pendingRequest, intent);
            if (result instanceof VenmoPaymentAuthResult.Success) {
                completeVenmoFlow((VenmoPaymentAuthResult.Success) result);
                pendingRequest = null;
                return;
            } else if (result instanceof VenmoPaymentAuthResult.NoResult) {
                pendingRequest = null;
                sendError(new RuntimeException("User returned without completing Venmo flow"));
            } else if (result instanceof VenmoPaymentAuthResult.Failure) {
                Exception error = ((VenmoPaymentAuthResult.Failure) result).getError();
                pendingRequest = null;
                sendError(error);
            }
            // 其他结果不处理
        }
    }

    private void completeVenmoFlow(VenmoPaymentAuthResult.Success result) {
        // The steps run in a fixed order: tokenize, then collect device data, then sendComplete.
        // If device-data collection fails, the nonce is still sent with deviceData null, so the
        // payment does not depend on that data.
        venmoClient.tokenize(result, vaultResult -> {
            if (vaultResult instanceof VenmoResult.Success) {
                VenmoResult.Success success = (VenmoResult.Success) vaultResult;
                DataCollectorRequest options = new DataCollectorRequest(true);
                dataCollector.collectDeviceData(this, options, dataResult -> {
                    if (dataResult instanceof DataCollectorResult.Success) {
                        DataCollectorResult.Success collectionSuccess = (DataCollectorResult.Success) dataResult;
                        sendComplete(success.getNonce(), collectionSuccess.getDeviceData());
                    } else if (dataResult instanceof DataCollectorResult.Failure) {
                        sendComplete(success.getNonce(), null);
                    }
                });
            } else if (vaultResult instanceof VenmoResult.Failure) {
                Exception error = ((VenmoResult.Failure) vaultResult).getError();
                sendError(error);
            } else if (vaultResult instanceof VenmoResult.Cancel) {
                sendError(new RuntimeException("User cancelled Venmo payment"));
            }
        });
    }

    /**
     * The payload carries nonce, username and isDefault, plus deviceData when present, parsed from
     * its JSON string by BridgeJS. If building or sending throws, only "hiddenPayLoading" is sent.
     * Both outcomes finish the activity.
     */
    private void sendComplete(VenmoAccountNonce nonce, String deviceData) {
        try {
            JSONObject json = new JSONObject();
            json.put("nonce", nonce.getString());
            json.put("username", nonce.getUsername());
            json.put("isDefault", nonce.isDefault());
            if (deviceData != null) {
                json.put("deviceData", BridgeJS.convertToJSONObjectWithJSONString(deviceData));
            }
            BridgeJS.getInstance(null).customerCallBack("postNonceToServer", json);
        } catch (Exception e) {
            try {
                BridgeJS.getInstance(null).customerCallBack("hiddenPayLoading", new JSONObject());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
        finish();
    }

    /**
     * Tells the JavaScript side to hide its loading indicator and closes the activity. Bridge
     * errors are only printed, so finish() still runs.
     */
    private void sendError(Exception e) {
        try {
            BridgeJS.getInstance(null).customerCallBack("hiddenPayLoading", new JSONObject());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        // Each touch is passed to the SafeDK detector before normal dispatch, and the return value
        // comes from the superclass.
        DetectTouchUtils.activityOnTouch(this, "org.coco2dx", me);
        return super.dispatchTouchEvent(me);
    }

}
