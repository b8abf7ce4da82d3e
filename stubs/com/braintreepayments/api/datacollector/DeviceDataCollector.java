/*
 * Stand-in for Braintree's device data collector (payment risk SDK, not rebuilt). It makes the
 * device data JSON, {"correlation_id": <a new id>}, for a given authorization, and fails without
 * one.
 */
package com.braintreepayments.api.datacollector;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class DeviceDataCollector {
    private final String authorization;

    public interface Callback {
        void onDeviceDataResult(DeviceDataResult result);
    }

    public DeviceDataCollector(Context context, String authorization) {
        this.authorization = authorization;
    }

    public void collectDeviceData(Context context, DeviceDataRequest request, Callback callback) {
        if (authorization == null || authorization.isEmpty()) {
            callback.onDeviceDataResult(new DeviceDataResult.Failure(new Exception("Authorization required")));
            return;
        }
        try {
            String id = UUID.randomUUID().toString().replace("-", "");
            callback.onDeviceDataResult(new DeviceDataResult.Success(new JSONObject().put("correlation_id", id).toString()));
        } catch (JSONException e) {
            callback.onDeviceDataResult(new DeviceDataResult.Failure(e));
        }
    }
}
