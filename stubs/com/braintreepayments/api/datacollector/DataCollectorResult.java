/* Stand-in for Braintree's device data result (payment risk SDK, not rebuilt): data or an error. */
package com.braintreepayments.api.datacollector;

public abstract class DataCollectorResult {

    public static class Success extends DataCollectorResult {
        private final String deviceData;

        Success(String deviceData) {
            this.deviceData = deviceData;
        }

        public String getDeviceData() {
            return deviceData;
        }
    }

    public static class Failure extends DataCollectorResult {
        private final Exception error;

        Failure(Exception error) {
            this.error = error;
        }

        public Exception getError() {
            return error;
        }
    }
}
