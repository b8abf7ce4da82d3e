/*
 * Shows the Checkout card form and sends the resulting token or error back to the game through
 * BridgeJS's "postNonceToServer" callback, then closes. startCheckoutActivity passes the public
 * key and sandbox flag by intent and keeps the launching activity in a static field. onCreate
 * picks the SANDBOX or LIVE environment from that flag and configures the form for Visa and
 * Mastercard. The form's callbacks drive a spinner dialog: onFormSubmit shows it, and the token,
 * error and network callbacks dismiss it before reporting.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import org.cocos2dx.javascript.R;

import com.checkout.android_sdk.PaymentForm;
import com.checkout.android_sdk.Response.CardTokenisationFail;
import com.checkout.android_sdk.Response.CardTokenisationResponse;
import com.checkout.android_sdk.Utils.CardUtils;
import com.checkout.android_sdk.Utils.Environment;
import com.checkout.android_sdk.network.NetworkError;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutPaymentActivity extends AppCompatActivity {
    private PaymentForm mPaymentForm;
    private static AppActivity curActivity;
    private ProgressDialog mProgressDialog;

    public static void startCheckoutActivity(AppActivity activity,String pubKey,Boolean isSandbox){
        Intent intent=new Intent(activity,CheckoutPaymentActivity.class);
        intent.putExtra("pubKey", pubKey);
        intent.putExtra("isSandbox", isSandbox);
        curActivity=activity;
        CheckoutPaymentActivity.safedkStartActivity(activity, intent);

    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        // The dialog is created before the key check and is reused for every submit of this form.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Without a public key the form cannot tokenise, so the activity closes without reporting
        // to the game.
        if (getIntent().getStringExtra("pubKey")==null){
            finish();
            return;
        }
        String pubKey=getIntent().getStringExtra("pubKey");
        // A missing flag reads as false, which selects LIVE.
        Boolean isSandbox=getIntent().getBooleanExtra("isSandbox",false);
        Environment environment = Environment.SANDBOX;
        if (!isSandbox){
            environment = Environment.LIVE;
        }
        mPaymentForm = findViewById(R.id.checkout_card_form);
        // Only Visa and Mastercard numbers are accepted; the other calls set the form's visible
        // labels and button text.
        mPaymentForm.setFormListener(mFormListener)
                .setEnvironment(environment)
                .setKey(pubKey)
                .setAcceptedCard(new CardUtils.Cards[]{CardUtils.Cards.VISA, CardUtils.Cards.MASTERCARD})
                .setAcceptedCardsLabel("We accept this card types")
                .setCardHolderLabel("Name on Card")
                .setCardLabel("Card Number")
                .setDateLabel("Expiration Date")
                .setCvvLabel("Security Code")
                .setPayButtonText("Pay Now");
    }


    /**
     * Each terminal callback sends a one-key JSON, {"nonce": token} or {"error": text}, and
     * finishes whether or not the put succeeds.
     */
    PaymentForm.PaymentFormCallback mFormListener = new PaymentForm.PaymentFormCallback() {
        @Override
        public void onTokenGenerated(CardTokenisationResponse cardToken) {
            mProgressDialog.dismiss();
            // The entered card data is cleared once a token exists, before reporting.
            mPaymentForm.clearForm();
            JSONObject paymentCallBack=new JSONObject();
            try {
                paymentCallBack.put("nonce",cardToken.getToken());
                BridgeJS.getInstance(null).customerCallBack("postNonceToServer",paymentCallBack);
                finish();
            } catch (JSONException e) {
                finish();
            }
        }

        @Override
        public void onError(CardTokenisationFail error) {
            mProgressDialog.dismiss();
            JSONObject paymentCallBack=new JSONObject();
            try {
                // The game receives the SDK's error type, while a network failure is reported as
                // the fixed text "network error".
                paymentCallBack.put("error",error.getErrorType());
                BridgeJS.getInstance(null).customerCallBack("postNonceToServer",paymentCallBack);
                finish();
            } catch (JSONException e) {
                finish();
            }
        }

        @Override
        public void onFormSubmit() {
            mProgressDialog.show();
        }

        @Override
        public void onNetworkError(NetworkError networkError) {
            mProgressDialog.dismiss();
            JSONObject paymentCallBack=new JSONObject();
            try {
                paymentCallBack.put("error","network error");
                BridgeJS.getInstance(null).customerCallBack("postNonceToServer",paymentCallBack);
                finish();
            } catch (JSONException e) {
                finish();
            }
        }

        @Override
        public void onBackPressed() {
            mPaymentForm.clearForm();
            JSONObject paymentCallBack=new JSONObject();
            try {
                paymentCallBack.put("error","User Cancelled");
                BridgeJS.getInstance(null).customerCallBack("postNonceToServer",paymentCallBack);
                finish();
            } catch (JSONException e) {
                finish();
            }
        }
    };

    /**
     * Logs, ignores a null intent, and passes the intent to BrandSafetyUtils.detectAdClick before
     * starting it from the given activity.
     */
    public static void safedkStartActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "org.coco2dx");
        activity.startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Reports each touch to DetectTouchUtils, then dispatches it normally.
        DetectTouchUtils.activityOnTouch(this, "org.coco2dx", motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }
}
