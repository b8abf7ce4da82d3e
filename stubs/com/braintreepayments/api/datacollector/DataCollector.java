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

public class DataCollector {
    private final String authorization;

    public DataCollector(Context context, String authorization) {
        this.authorization = authorization;
    }

    public void collectDeviceData(Context context, DataCollectorRequest request, DataCollectorCallback callback) {
        if (authorization == null || authorization.isEmpty()) {
            callback.onDataCollectorResult(new DataCollectorResult.Failure(new Exception("Authorization required")));
            return;
        }
        try {
            String id = UUID.randomUUID().toString().replace("-", "");
            callback.onDataCollectorResult(new DataCollectorResult.Success(new JSONObject().put("correlation_id", id).toString()));
        } catch (JSONException e) {
            callback.onDataCollectorResult(new DataCollectorResult.Failure(e));
        }
    }
}
