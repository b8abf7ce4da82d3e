/* Stand-in for the AWS SDK's region names (S3 is an outside server). */
package com.amazonaws.regions;

public enum Regions {
    US_EAST_1("us-east-1"),
    US_WEST_2("us-west-2");

    final String name;

    Regions(String name) {
        this.name = name;
    }
}
