/* Stand-in for the AWS Mobile SDK's AWSConfiguration (S3 is an outside server). */
package com.amazonaws.mobile.config;

public class AWSConfiguration {
}
