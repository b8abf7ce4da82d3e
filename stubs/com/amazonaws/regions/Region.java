/* Stand-in for the AWS SDK's Region (S3 is an outside server). */
package com.amazonaws.regions;

public class Region {
    private final String name;

    private Region(String name) {
        this.name = name;
    }

    public static Region getRegion(Regions region) {
        return new Region(region.name);
    }

    public String getName() {
        return name;
    }
}
