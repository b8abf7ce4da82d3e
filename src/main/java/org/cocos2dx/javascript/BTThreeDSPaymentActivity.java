/*
 * Runs a Braintree 3-D Secure card check in its own activity and reports the outcome to the game
 * through BridgeJS's "postNonceToServer" callback. onCreate reads the client token, the amount,
 * and either an existing payment-method nonce or a card JSON from the intent. requestPayment
 * tokenizes the card if needed, and handlePaymentMethodNonceCreated shows a progress dialog and
 * asks ThreeDSecureClient for an auth request. A challenge runs through threeDSecureLauncher,
 * whose callback tokenizes the result, while a frictionless answer goes straight to
 * onThreeDSecureSuccess. That method collects device data and sends either the nonce or an error.
 * Failure paths call handleError, which reports an error with openType "3ds" and finishes.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.braintreepayments.api.card.Card;
import com.braintreepayments.api.card.CardClient;
import com.braintreepayments.api.card.CardResult;
import com.braintreepayments.api.threedsecure.ThreeDSecureClient;
import com.braintreepayments.api.threedsecure.ThreeDSecureInfo;
import com.braintreepayments.api.threedsecure.ThreeDSecureLauncher;
import com.braintreepayments.api.threedsecure.ThreeDSecureNonce;
import com.braintreepayments.api.threedsecure.ThreeDSecurePaymentAuthRequest;
import com.braintreepayments.api.threedsecure.ThreeDSecureRequest;
import com.braintreepayments.api.threedsecure.ThreeDSecureResult;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.utils.Logger;

import com.braintreepayments.api.datacollector.DataCollector;
import com.braintreepayments.api.datacollector.DataCollectorRequest;
import com.braintreepayments.api.datacollector.DataCollectorResult;

import org.json.JSONException;
import org.json.JSONObject;

public class BTThreeDSPaymentActivity extends AppCompatActivity {

  private String TAG = BTThreeDSPaymentActivity.class.getSimpleName();
  private String clientToken;
  private String paymentMethodNonce;
  private String amount;
  private ThreeDSecureClient threeDSecureClient;
  private CardClient cardClient;
  private DataCollector dataCollector;
  private ThreeDSecureLauncher threeDSecureLauncher;

  /**
   * Null when the activity was finishing at show time, and set back to null once closed.
   */
  private ProgressDialog loading;

  /**
   * Runs on the UI thread so any SDK callback can call it. Dismiss is skipped when the dialog is
   * not showing or the activity is going away. The field is cleared either way, so a second call
   * does nothing.
   */
  private void safelyCloseLoadingView() {
    runOnUiThread(() -> {
      if (loading != null && loading.isShowing() && !isFinishing() && !isDestroyed()) {
        loading.dismiss();
      }
      loading = null;
    });
  }


  /**
   * cardInfo is stored as a JSON string, and only when it is non-null. A non-empty
   * paymentMethodNonce takes precedence over the card in requestPayment.
   */
  public static void startCurActivity(Activity curActivity, String clientToken, String amount, JSONObject cardInfo, String paymentMethodNonce) {
    Intent intent = new Intent(curActivity, BTThreeDSPaymentActivity.class);
    intent.putExtra("clientToken", clientToken);
    intent.putExtra("amount", amount);
    intent.putExtra("paymentMethodNonce", paymentMethodNonce);
    if (cardInfo != null) {
      intent.putExtra("cardInfo", cardInfo.toString());
    }
    safedkStartActivity(curActivity, intent);

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    clientToken = getIntent().getStringExtra("clientToken");
    amount = getIntent().getStringExtra("amount");
    paymentMethodNonce = getIntent().getStringExtra("paymentMethodNonce");
    // The challenge outcome is passed to threeDSecureClient.tokenize. That field is read when the
    // callback fires, after onCreate has assigned it. Success closes the dialog and continues;
    // Failure gives the generic error; Cancel reports "User Cancelled".
    threeDSecureLauncher = new ThreeDSecureLauncher(this, threeDSecureResult -> {
      threeDSecureClient.tokenize(threeDSecureResult, result -> {
        if (result instanceof ThreeDSecureResult.Success) {
          safelyCloseLoadingView();
          ThreeDSecureNonce threeDSecureNonce = ((ThreeDSecureResult.Success) result).getNonce();
          onThreeDSecureSuccess(threeDSecureNonce);
        } else if (result instanceof ThreeDSecureResult.Failure) {
          ThreeDSecureResult.Failure failure = ((ThreeDSecureResult.Failure) result);
          Log.e(TAG, "3DS tokenize failed: " + failure.getError());
          handleError();
        } else if (result instanceof ThreeDSecureResult.Cancel) {
          Log.d(TAG, "User cancelled 3DS authentication");
          handleError("User Cancelled");
        }
      });
    });
    // Without a token none of the Braintree clients can be built, so the activity closes without
    // reporting anything to the game.
    if (clientToken == null || clientToken.isEmpty()) {
      finish();
      return;
    }
    threeDSecureClient = new ThreeDSecureClient(this, clientToken);
    cardClient = new CardClient(this, clientToken);
    dataCollector = new DataCollector(this, clientToken);
    // requestPayment throws JSONException when the cardInfo extra is not valid JSON; that case is
    // reported through handleError.
    try {
      requestPayment();
    } catch (JSONException e) {
      e.printStackTrace();
      handleError();
    }

  }

  /**
   * Reached from both the challenge and the frictionless paths. A device-data failure does not
   * stop the flow: deviceDat stays null and the deviceData key is left out.
   */
  public void onThreeDSecureSuccess(ThreeDSecureNonce threeDSecureNonce) {
    DataCollectorRequest request = new DataCollectorRequest(true);

    dataCollector.collectDeviceData(this, request, result -> {
      final String deviceDat;
      if (result instanceof DataCollectorResult.Success) {
        deviceDat = ((DataCollectorResult.Success) result).getDeviceData();
        Log.d(TAG, "collectDeviceData success");
      } else {
        if (result instanceof DataCollectorResult.Failure) {
          DataCollectorResult.Failure failure = (DataCollectorResult.Failure) result;
          Log.e(TAG, "collectDeviceData failed: " + failure.getError());
        }
        deviceDat = null;
      }
      String nonce = threeDSecureNonce.getString();
      String lastFour = threeDSecureNonce.getLastFour();
      String month = threeDSecureNonce.getExpirationMonth();
      String year = threeDSecureNonce.getExpirationYear();
      String bin = threeDSecureNonce.getBin();

      ThreeDSecureInfo info = threeDSecureNonce.getThreeDSecureInfo();
      // Without ThreeDSecureInfo there is no liability data to judge, so the result is treated as
      // a failure.
      if (info == null) {
        handleError();
        return;
      }

      JSONObject successBack = new JSONObject();
      JSONObject threeDInfo = new JSONObject();
      try {
        threeDInfo.put("cavv", info.getCavv());
        threeDInfo.put("dsTransactionId", info.getDsTransactionId());
        threeDInfo.put("eciFlag", info.getEciFlag());
        threeDInfo.put("threeDSecureCode", info.getEnrolled());
        threeDInfo.put("liabilityShifted", info.getLiabilityShifted());
        threeDInfo.put("liabilityShiftPossible", info.getLiabilityShiftPossible());
        threeDInfo.put("threeDSecureStatus", info.getStatus());
        threeDInfo.put("threeDSecureVersion", info.getThreeDSecureVersion());
        threeDInfo.put("wasVerified", info.getWasVerified());
        threeDInfo.put("xid", info.getXid());
        threeDInfo.put("acsTransactionId", info.getAcsTransactionId());
        threeDInfo.put("threeDSecureAuthenticationId", info.getThreeDSecureAuthenticationId());
        threeDInfo.put("threeDSecureServerTransactionId", info.getThreeDSecureServerTransactionId());
        threeDInfo.put("paresStatus", info.getParesStatus());
        threeDInfo.put("authenticationTransactionStatus", info.getAuthenticationTransactionStatus());
        threeDInfo.put("authenticationTransactionStatusReason", info.getAuthenticationTransactionStatusReason());
        threeDInfo.put("lookupTransactionStatus", info.getLookupTransactionStatus());
        threeDInfo.put("lookupTransactionStatusReason", info.getLookupTransactionStatusReason());
        threeDInfo.put("bin", bin);
        threeDInfo.put("lastFourDigits", lastFour);
        threeDInfo.put("expirationMonth", month);
        threeDInfo.put("expirationYear", year);
        successBack.put("threeDSecureInfo", threeDInfo);

        // The nonce is sent only when liability both could shift and did. For example,
        // possible=true with shifted=false sends the generic error with openType "3ds" instead,
        // while still including threeDSecureInfo.
        if (info.getLiabilityShifted() && info.getLiabilityShiftPossible()) {
          successBack.put("nonce", nonce);
          if (deviceDat != null) {
            // deviceDat is parsed and sent as a nested JSON object rather than as text.
            JSONObject deviceDataJson = BridgeJS.convertToJSONObjectWithJSONString(deviceDat);
            successBack.put("deviceData", deviceDataJson);
          }

        } else {
          successBack.put("error", "Please try again later or choose another card.");
          successBack.put("openType", "3ds");
        }
        // The same callback name is used for errors, so the game tells outcomes apart by the
        // "nonce" or "error" key.
        BridgeJS.getInstance(null).customerCallBack("postNonceToServer", successBack);
        finish();
      } catch (JSONException e) {
        e.printStackTrace();
      }

    });
  }

  public void requestPayment() throws JSONException {
    String cardInfoJsonString = getIntent().getStringExtra("cardInfo");
    // The nonce path wins when paymentMethodNonce is non-empty. Otherwise "" + cardInfoJsonString
    // turns a missing extra into "null". So a card is built only when startCurActivity was given a
    // non-null cardInfo; otherwise handleError runs.
    if (paymentMethodNonce != null && !paymentMethodNonce.equalsIgnoreCase("")) {
      handlePaymentMethodNonceCreated(paymentMethodNonce);
    } else if (!"null".equalsIgnoreCase("" + cardInfoJsonString)) {
      JSONObject cardInfo = new JSONObject(cardInfoJsonString);
      Card card = new Card();
      // Each card field is set only when present. String.valueOf lets a numeric month such as 12
      // arrive as "12".
      if (cardInfo.has("number")) {
        card.setNumber(String.valueOf(cardInfo.get("number")));
      }
      if (cardInfo.has("expirationMonth")) {
        card.setExpirationMonth(String.valueOf(cardInfo.get("expirationMonth")));
      }
      if (cardInfo.has("expirationYear")) {
        card.setExpirationYear(String.valueOf(cardInfo.get("expirationYear")));
      }
      if (cardInfo.has("cvv")) {
        card.setCvv(String.valueOf(cardInfo.get("cvv")));
      }
      if (cardInfo.has("postalCode")) {
        card.setPostalCode(String.valueOf(cardInfo.get("postalCode")));
      }
      // A tokenized card continues into the same 3DS step as a supplied nonce.
      cardClient.tokenize(card, result -> {
        if (result instanceof CardResult.Success) {
          String nonce = ((CardResult.Success) result).getNonce().getString();
          handlePaymentMethodNonceCreated(nonce);
        } else if (result instanceof CardResult.Failure) {
          handleError();
        }
      });
    } else {
      handleError();
    }

  }

  public void handlePaymentMethodNonceCreated(String nonce) {
    // Shown on the UI thread and skipped while finishing. The dialog is indeterminate and not
    // cancelable, so the user cannot dismiss it while 3DS runs.
    runOnUiThread(() -> {
      if (!isFinishing() && !isDestroyed()) {
        loading = ProgressDialog.show(this, "Loading…",
                "Loading…", true, false);
      }
    });
    ThreeDSecureRequest threeDSecureRequest = new ThreeDSecureRequest();
    threeDSecureRequest.setAmount(amount);
    threeDSecureRequest.setNonce(nonce);
    // Three outcomes: ReadyToLaunch needs a challenge screen, Failure is reported, and
    // LaunchNotRequired already carries the final nonce.
    threeDSecureClient.createPaymentAuthRequest(this, threeDSecureRequest, result -> {
      if (result instanceof ThreeDSecurePaymentAuthRequest.ReadyToLaunch) {
        ThreeDSecurePaymentAuthRequest.ReadyToLaunch authRequestResult = (ThreeDSecurePaymentAuthRequest.ReadyToLaunch) result;
        // Launching from a finishing or destroyed activity is avoided and reported as an error. An
        // IllegalStateException from launch is reported the same way.
        if (!isFinishing() && !isDestroyed()) {
          try {
            threeDSecureLauncher.launch(authRequestResult);
          } catch (IllegalStateException e) {
            Log.e(TAG, "Failed to launch 3DS: " + e.getMessage());
            handleError();
          }
        } else {
          Log.w(TAG, "Activity already finishing, skip 3DS launch");
          handleError();
        }
      } else if (result instanceof ThreeDSecurePaymentAuthRequest.Failure) {
        ThreeDSecurePaymentAuthRequest.Failure requestResult = ((ThreeDSecurePaymentAuthRequest.Failure) result);
        Log.e(TAG, "Create 3DS PaymentAuthRequest failed: " + requestResult.getError());
        handleError();
      } else if (result instanceof ThreeDSecurePaymentAuthRequest.LaunchNotRequired) {
        // Frictionless case: no challenge screen, so the dialog closes here before success
        // handling.
        safelyCloseLoadingView();
        ThreeDSecurePaymentAuthRequest.LaunchNotRequired requestResult = ((ThreeDSecurePaymentAuthRequest.LaunchNotRequired) result);
        ThreeDSecureNonce threeDSecureNonce = requestResult.getNonce();
        onThreeDSecureSuccess(threeDSecureNonce);
      }
    });

  }

  /**
   * Passes null so the generic card message is used.
   */
  public void handleError() {
    this.handleError(null);
  }

  /**
   * A null or empty msg becomes the generic card message, and the game receives {"error": msg,
   * "openType": "3ds"}. finish runs even if building that JSON throws.
   */
  public void handleError(String msg) {
    safelyCloseLoadingView();
    if (msg == null || msg.isEmpty()) {
      msg = "Please try again later or choose another card.";
    }
    JSONObject failBack = new JSONObject();
    try {
      failBack.put("error", msg);
      failBack.put("openType", "3ds");
      BridgeJS.getInstance(null).customerCallBack("postNonceToServer", failBack);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    finish();
  }

  /**
   * Logs, returns without starting anything on a null intent, and passes the intent to
   * BrandSafetyUtils.detectAdClick with a fixed package string before starting it.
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
    // Each touch is reported to DetectTouchUtils first; the super result is returned, so normal
    // touch handling is unchanged.
    DetectTouchUtils.activityOnTouch(this, "org.coco2dx", motionEvent);
    return super.dispatchTouchEvent(motionEvent);
  }
}
