/* Stand-in for Braintree's device data result (payment risk SDK, not rebuilt): data or an error. */
package com.braintreepayments.api.datacollector;

public abstract class DeviceDataResult {

    public static class Success extends DeviceDataResult {
        private final String deviceData;

        Success(String deviceData) {
            this.deviceData = deviceData;
        }

        public String getDeviceData() {
            return deviceData;
        }
    }

    public static class Failure extends DeviceDataResult {
        private final Exception error;

        Failure(Exception error) {
            this.error = error;
        }

        public Exception getError() {
            return error;
        }
    }
}
