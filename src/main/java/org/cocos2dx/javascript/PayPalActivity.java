/*
 * Runs one PayPal payment through the Braintree PayPal client and hands the outcome back to the
 * game. onCreate reads the client token, amount, fast-pay flag and currency from the launching
 * intent, builds the clients and requests a payment auth request, which PayPalLauncher starts and
 * which is kept as pendingRequest. When the user comes back, onNewIntent or onResume passes the
 * intent to handleReturnToApp; a success is tokenized, device data is collected and the nonce is
 * posted, while every failure, cancel or empty return goes to sendError, which finishes the
 * activity. startCurActivity is the game's entry point and sets Cocos2dxActivity._skipPause, which
 * onDestroy resets.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.braintreepayments.api.paypal.PayPalAccountNonce;
import com.braintreepayments.api.paypal.PayPalCheckoutRequest;
import com.braintreepayments.api.paypal.PayPalPaymentIntent;
import com.braintreepayments.api.paypal.PayPalPaymentUserAction;
import com.braintreepayments.api.paypal.PayPalRequest;
import com.braintreepayments.api.paypal.PayPalVaultRequest;
import com.ralrano.rn.payment.utils.PaymentConfig;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.utils.Logger;

import com.braintreepayments.api.datacollector.DataCollector;
import com.braintreepayments.api.datacollector.DataCollectorRequest;
import com.braintreepayments.api.datacollector.DataCollectorResult;

import com.braintreepayments.api.paypal.PayPalClient;
import com.braintreepayments.api.paypal.PayPalLauncher;
import com.braintreepayments.api.paypal.PayPalPaymentAuthRequest;
import com.braintreepayments.api.paypal.PayPalPaymentAuthResult;
import com.braintreepayments.api.paypal.PayPalPendingRequest;
import com.braintreepayments.api.paypal.PayPalResult;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONException;
import org.json.JSONObject;

public class PayPalActivity extends AppCompatActivity {
    private String TAG = "PayPalActivity";
    /**
     * True selects a vault request; false selects a one-time checkout for amount.
     */
    private Boolean is_fast_pay = true;
    private String amount = "";
    private String currencyCode = "USD";
    /**
     * startCurActivity falls back to this when the JSON has no currencyCode; onCreate replaces
     * currencyCode only with a non-empty extra.
     */
    private static String kDefaultCurrencyCode = "USD";

    private PayPalClient payPalClient;
    private DataCollector dataCollector;
    private PayPalLauncher payPalLauncher;
    /**
     * Non-null only from a Started launch until the next handled return; handleReturnToApp treats
     * null as "no flow in progress".
     */
    private PayPalPendingRequest.Started pendingRequest;

    /**
     * The nonce is posted and the activity finished only when both tokenizing and device-data
     * collection succeed; each other outcome, including a user cancel, is reported through
     * sendError.
     */
    private void completePayPalFlow(PayPalPaymentAuthResult.Success completed) {
        Log.d(TAG, "completePayPalFlow");

        payPalClient.tokenize(completed, authResult -> {
            if (authResult instanceof PayPalResult.Success) {
                PayPalResult.Success success = (PayPalResult.Success) authResult;
                DataCollectorRequest options = new DataCollectorRequest(true);

                dataCollector.collectDeviceData(this, options, dataResult -> {
                    if (dataResult instanceof DataCollectorResult.Success) {
                        DataCollectorResult.Success dataSuccess = (DataCollectorResult.Success) dataResult;
                        postNonceToServer(success.getNonce(), dataSuccess.getDeviceData());
                        finish();
                    } else if (dataResult instanceof DataCollectorResult.Failure) {
                        sendError(((DataCollectorResult.Failure) dataResult).getError());
                    }
                });
            } else if (authResult instanceof PayPalResult.Failure) {
                sendError(((PayPalResult.Failure) authResult).getError());
            } else if (authResult instanceof PayPalResult.Cancel) {
                sendError(new RuntimeException("User cancelled PayPal payment"));
            }
        });
    }

    /**
     * Called from both onResume and onNewIntent, so one return can reach it twice; every branch
     * clears pendingRequest, which makes the second call return at the null check.
     */
    private void handleReturnToApp(Intent intent) {
        if (pendingRequest == null)
            return;

        PayPalPaymentAuthResult result = payPalLauncher.handleReturnToApp(pendingRequest, intent);

        if (result instanceof PayPalPaymentAuthResult.Success) {
            completePayPalFlow((PayPalPaymentAuthResult.Success) result);
            pendingRequest = null;
        } else if (result instanceof PayPalPaymentAuthResult.NoResult) {
            pendingRequest = null;
            sendError(new RuntimeException("User returned without completing PayPal flow"));
        } else if (result instanceof PayPalPaymentAuthResult.Failure) {
            PayPalPaymentAuthResult.Failure failed = (PayPalPaymentAuthResult.Failure) result;
            pendingRequest = null;
            sendError(failed.getError());
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a client token no client can be built, so the activity closes at once and
        // nothing is reported to the game.
        if (getIntent().getStringExtra("clientToken") == null) {
            finish();
            return;
        }

        is_fast_pay = getIntent().getBooleanExtra("is_fast_pay", true);
        // May be null if the extra is missing; it is only used for the checkout request and the
        // posted JSON.
        amount = getIntent().getStringExtra("amount");

        String token = getIntent().getStringExtra("clientToken");
        String curCode = getIntent().getStringExtra("currencyCode");
        if (curCode != null && !curCode.isEmpty())
            currencyCode = curCode;

        String env = PaymentConfig.getPaymentHost(this);
        payPalLauncher = new PayPalLauncher();
        payPalClient = new PayPalClient(
                this,
                token,
                Uri.parse("https://" + env + "/pc/v1/flux/payment/braintree/paypal"),
                getPackageName() + ".pc.braintree.paypal");
        dataCollector = new DataCollector(this, token);
        myTokenizePayPalAccountWithVaultMethod();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Resets the flag that startCurActivity set before launching this screen.
        Cocos2dxActivity._skipPause = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleReturnToApp(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Also runs right after onCreate, while the auth request is still pending and
        // pendingRequest is null, so that first call returns at once.
        handleReturnToApp(getIntent());
    }

    private void myTokenizePayPalAccountWithVaultMethod() {
        Log.d(TAG, "myTokenizePayPalAccountWithVaultMethod");

        // The vault request is the default and is kept for fast pay; otherwise it is replaced by
        // the checkout request below.
        PayPalRequest request = new PayPalVaultRequest(true);
        request.j(false);

        if (!is_fast_pay) {
            // A checkout charges amount in currencyCode with the SALE intent.
            PayPalCheckoutRequest checkoutRequest = new PayPalCheckoutRequest(amount, true);
            request = checkoutRequest;
            checkoutRequest.setCurrencyCode(currencyCode);
            checkoutRequest.setUserAction(PayPalPaymentUserAction.USER_ACTION_DEFAULT);
            checkoutRequest.setIntent(PayPalPaymentIntent.SALE);
        }

        // Asynchronous: only a ReadyToLaunch result is launched, and only a Started launch is
        // stored for handleReturnToApp; failures at either step go to sendError.
        payPalClient.createPaymentAuthRequest(this, request, tokenResult -> {
            if (tokenResult instanceof PayPalPaymentAuthRequest.ReadyToLaunch) {
                PayPalPaymentAuthRequest.ReadyToLaunch success = (PayPalPaymentAuthRequest.ReadyToLaunch) tokenResult;
                PayPalPendingRequest launchResult = payPalLauncher.launch(this, success);

                if (launchResult instanceof PayPalPendingRequest.Started) {
                    pendingRequest = (PayPalPendingRequest.Started) launchResult;
                } else if (launchResult instanceof PayPalPendingRequest.Failure) {
                    sendError(((PayPalPendingRequest.Failure) launchResult).getError());
                }
            } else if (tokenResult instanceof PayPalPaymentAuthRequest.Failure) {
                sendError(((PayPalPaymentAuthRequest.Failure) tokenResult).getError());
            }
        });
    }

    /**
     * If the game bridge has an activity, the JSON is delivered at once under the
     * "postNonceToServer" callback; otherwise it is stored in Cocos2dx local storage under
     * "nonceData". The amount is read again from the intent extras.
     */
    private void postNonceToServer(PayPalAccountNonce nonce, String deviceData) {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("nonce", nonce.getString());
            jsonObject.put("amount", getIntent().getStringExtra("amount"));
            jsonObject.put("email", nonce.getEmail());
            jsonObject.put("payerId", nonce.getPayerId());
            jsonObject.put("deviceData", deviceData);

            if (BridgeJS.appActivity != null) {
                BridgeJS.getInstance(null).customerCallBack("postNonceToServer", jsonObject);
            } else {
                Cocos2dxLocalStorage.init(PayPalActivity.this);
                Cocos2dxLocalStorage.setItem("nonceData", jsonObject.toString());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the same callback name as a success but with an "error" key in place of "nonce", so the
     * receiver tells the outcomes apart by key.
     */
    private void sendError(Exception error) {
        Log.e(TAG, "paypal sendError: " + error.getMessage());

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("error", error.getMessage());
            BridgeJS.getInstance(null).customerCallBack("postNonceToServer", jsonObject);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        finish();
    }

    /**
     * clientToken, amount and is_fast_pay are required; a missing one makes getString or
     * getBoolean throw JSONException, which is printed, and the activity is not started. Because
     * _skipPause is set after these reads, such a failure leaves it unchanged.
     */
    public static void startCurActivity(final AppActivity activity, JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("clientToken");
            String amount = jsonObject.getString("amount");
            boolean is_fast_pay = jsonObject.getBoolean("is_fast_pay");
            String curCode = PayPalActivity.kDefaultCurrencyCode;
            if (jsonObject.has("currencyCode"))
                curCode = jsonObject.getString("currencyCode");
            // Set before the launch; PayPalActivity.onDestroy sets it back to false.
            Cocos2dxActivity._skipPause = true;
            Intent intent = new Intent(activity, PayPalActivity.class);

            intent.putExtra("clientToken", token);
            intent.putExtra("amount", amount);
            intent.putExtra("is_fast_pay", is_fast_pay);
            intent.putExtra("currencyCode", curCode);
            safedkStartActivity(activity, intent);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    // Starts the activity after reporting the launch to SafeDK
    public static void safedkStartActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "org.coco2dx");
        activity.startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Each touch is reported to DetectTouchUtils first; normal dispatch and its return value
        // are unchanged.
        DetectTouchUtils.activityOnTouch(this, "org.coco2dx", event);
        return super.dispatchTouchEvent(event);
    }
}
