/* Stand-in for Braintree's DataCollectorCallback (payment risk SDK, not rebuilt). */
package com.braintreepayments.api.datacollector;

public interface DataCollectorCallback {
    void onDataCollectorResult(DataCollectorResult result);
}
