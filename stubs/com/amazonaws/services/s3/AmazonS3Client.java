/* Stand-in for the AWS SDK's S3 client (S3 is an outside server): the credentials and region. */
package com.amazonaws.services.s3;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;

public class AmazonS3Client {
    private final BasicAWSCredentials credentials;
    private final Region region;

    public AmazonS3Client(BasicAWSCredentials credentials, Region region) {
        this.credentials = credentials;
        this.region = region;
    }

    public Region getRegion() {
        return region;
    }
}
