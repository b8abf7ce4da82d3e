/*
 * Bridges card payments from the JavaScript side to the Braintree SDK and reports results back
 * through BridgeJS callbacks. One shared instance keeps the activity given on first access, and
 * every SDK client here is built against it. getBraintreeDeviceData only collects device data and
 * sends it as ppDeviceDataCallBack. tokenizeCard collects device data first and then tokenizes the
 * card inside that callback, so the final postNonceToServer payload can carry both the nonce and
 * the device data. Each call builds fresh clients from the clientToken it receives and overwrites
 * the previous ones.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.braintreepayments.api.card.Card;
import com.braintreepayments.api.card.CardClient;
import com.braintreepayments.api.card.CardResult;

import com.braintreepayments.api.datacollector.DataCollector;
import com.braintreepayments.api.datacollector.DataCollectorRequest;
import com.braintreepayments.api.datacollector.DataCollectorResult;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditCardPay {
    /**
     * Set only when the instance is first created; later getInstance arguments do not replace it.
     */
    private static AppActivity appActivity;
    private static CreditCardPay mInstance;
    private DataCollector dataCollector;
    private CardClient cardClient;
    private String TAG = "CreditCardPay";

    /**
     * Lazy singleton: the activity passed on the first call is kept and any activity passed later
     * is ignored, so the first caller must supply a usable one.
     */
    public static CreditCardPay getInstance(AppActivity appActivity) {
        if (mInstance == null) {
            mInstance = new CreditCardPay();
            CreditCardPay.appActivity = appActivity;
        }
        return mInstance;
    }

    public CreditCardPay() {

    }

    /**
     * Requires a clientToken string in the argument; a missing key throws JSONException to the
     * caller before collection starts. The result arrives asynchronously, so nothing is returned
     * here.
     */
    public void getBraintreeDeviceData(JSONObject jsonObject) throws JSONException {
        String clientToken = jsonObject.getString("clientToken");
        Log.d(TAG, "clientToken: " + clientToken);
        // 创建 DataCollector 实例
        dataCollector = new DataCollector(appActivity, clientToken);
        // 创建 DataCollectorRequest（包含收集配置选项）
        DataCollectorRequest request = new DataCollectorRequest(true);
        dataCollector.collectDeviceData(appActivity, request, result -> {
            try {
                if (result instanceof DataCollectorResult.Success) {
                    // 成功收集设备数据
                    DataCollectorResult.Success success = (DataCollectorResult.Success) result;
                    final String deviceData = success.getDeviceData();
                    Log.d(TAG, "deviceData: " + deviceData);
                    // A success with null device data sends no callback at all, so JS gets no
                    // reply in that case.
                    if (deviceData != null) {
                        BridgeJS.getInstance(null).customerCallBack("ppDeviceDataCallBack", BridgeJS.convertToJSONObjectWithJSONString(deviceData));
                    }
                } else if (result instanceof DataCollectorResult.Failure) {
                    // 处理收集失败的情况
                    DataCollectorResult.Failure failure = (DataCollectorResult.Failure) result;
                    Log.e(TAG, "collectDeviceData failed: " + failure.getError());
                    JSONObject errorJson = new JSONObject();
                    errorJson.put("error", failure.getError().getMessage());
                    // Failures are sent on the postNonceToServer channel with an error key, not on
                    // ppDeviceDataCallBack, so the JS listener there must tell error payloads
                    // apart from nonce payloads.
                    BridgeJS.getInstance(null).customerCallBack("postNonceToServer", errorJson);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        });
    }

    /**
     * Expects cardInfo with number, cvv, expirationMonth and expirationYear as strings, plus an
     * optional postalCode; any missing required key throws JSONException here, before the SDK is
     * used.
     */
    public void tokenizeCard(JSONObject jsonObject) throws JSONException {
        JSONObject cardObject = jsonObject.getJSONObject("cardInfo");
        String clientToken = jsonObject.getString("clientToken");
        cardClient = new CardClient(appActivity, clientToken);
        dataCollector = new DataCollector(appActivity,  clientToken);
        Card card = new Card();
        card.setNumber(cardObject.getString("number"));
        card.setCvv(cardObject.getString("cvv"));

        if (cardObject.has("postalCode")) {
            card.setPostalCode(cardObject.getString("postalCode"));
        } else {
            card.setPostalCode(null);
        }
        card.setExpirationMonth(cardObject.getString("expirationMonth"));
        card.setExpirationYear(cardObject.getString("expirationYear"));
        // 1. 首先收集设备数据
        DataCollectorRequest request = new DataCollectorRequest(true);

        dataCollector.collectDeviceData(appActivity, request, result -> {
            // A one-element array, because a plain local assigned inside a branch would not be
            // effectively final and could not be read by the tokenize lambda below.
            final String[] deviceData = {null};

            // Whatever the outcome of collection, tokenization below still runs, so it never
            // depends on device data being available.
            if (result instanceof DataCollectorResult.Success) {
                DataCollectorResult.Success success = (DataCollectorResult.Success) result;
                deviceData[0] = success.getDeviceData();
                Log.d(TAG, "collectDeviceData success");
            } else if (result instanceof DataCollectorResult.Failure) {
                DataCollectorResult.Failure failure = (DataCollectorResult.Failure) result;
                Log.e(TAG, "collectDeviceData failed: " + failure.getError());
                // This error is sent and tokenization still follows, so JS can receive two
                // postNonceToServer callbacks here: first the error, then the card result without
                // deviceData.
                try {
                    JSONObject errorJson = new JSONObject();
                    errorJson.put("error", failure.getError().getMessage());
                    BridgeJS.getInstance(null).customerCallBack("postNonceToServer", errorJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // 2. 收集完设备数据后，进行卡片tokenize
            cardClient.tokenize(card, cardResult -> {
                if (cardResult instanceof CardResult.Success) {
                    CardResult.Success success = (CardResult.Success) cardResult;
                    String nonce = success.getNonce().getString();
                    String cardType = success.getNonce().getCardType();
                    Boolean isDefault = success.getNonce().isDefault();

                    // 3. 一起返回nonce、cardType和deviceData
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("nonce", nonce);
                        jsonObj.put("type", cardType);
                        jsonObj.put("isDefault", isDefault);
                        // deviceData is parsed into a JSON object rather than passed as the raw
                        // string, and the key is left out entirely when collection failed.
                        if (deviceData[0] != null) {
                            jsonObj.put("deviceData", BridgeJS.convertToJSONObjectWithJSONString(deviceData[0]));
                        }
                        BridgeJS.getInstance(null).customerCallBack("postNonceToServer", jsonObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (cardResult instanceof CardResult.Failure) {
                    CardResult.Failure failure = (CardResult.Failure) cardResult;
                    Log.e(TAG, "Card tokenize failed: " + failure.getError());
                    try {
                        JSONObject errorJson = new JSONObject();
                        errorJson.put("error", failure.getError().getMessage());
                        BridgeJS.getInstance(null).customerCallBack("postNonceToServer", errorJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        });
    }
}
