/* Stand-in for Braintree's device data request (payment risk SDK, not rebuilt). */
package com.braintreepayments.api.datacollector;

public class DeviceDataRequest {
    final boolean hasUserLocationConsent;

    public DeviceDataRequest(boolean hasUserLocationConsent) {
        this.hasUserLocationConsent = hasUserLocationConsent;
    }
}
