/* Stand-in for the AWS Mobile SDK's BasicAWSCredentials (S3 is an outside server): an access key pair. */
package com.amazonaws.auth;

public class BasicAWSCredentials {
    final String accessKey;
    final String secretKey;

    public BasicAWSCredentials(String accessKey, String secretKey) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
    }
}
