/*
 * Stand-in for the AWS Mobile SDK's AWSMobileClient (S3 is an outside server): it holds the
 * configuration, none until the app initializes it, which this app does not.
 */
package com.amazonaws.mobile.client;

import com.amazonaws.mobile.config.AWSConfiguration;

public class AWSMobileClient {
    private static final AWSMobileClient instance = new AWSMobileClient();
    private AWSConfiguration configuration;

    public static AWSMobileClient getInstance() {
        return instance;
    }

    public AWSConfiguration getConfiguration() {
        return configuration;
    }
}
