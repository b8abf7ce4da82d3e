/* Stand-in for Braintree's device data request (payment risk SDK, not rebuilt). */
package com.braintreepayments.api.datacollector;

public class DataCollectorRequest {
    final boolean hasUserLocationConsent;

    public DataCollectorRequest(boolean hasUserLocationConsent) {
        this.hasUserLocationConsent = hasUserLocationConsent;
    }
}
