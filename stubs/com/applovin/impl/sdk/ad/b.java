/*
 * Stand-in for AppLovin's internal ad object (an ad service, not rebuilt; the SDK's obfuscated
 * name, as the ad-click hook reads it): one served ad, its click link and whether a click
 * downloads the app directly.
 */
package com.applovin.impl.sdk.ad;

import com.applovin.mediation.MaxAd;

public class b implements MaxAd {
    private final String networkName;
    private final String networkPlacement;
    private final String creativeId;
    private final String clickUrl;
    private final boolean directDownload;

    public b(String networkName, String networkPlacement, String creativeId, String clickUrl, boolean directDownload) {
        this.networkName = networkName;
        this.networkPlacement = networkPlacement;
        this.creativeId = creativeId;
        this.clickUrl = clickUrl;
        this.directDownload = directDownload;
    }

    public boolean isDirectDownloadEnabled() {
        return directDownload;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    @Override
    public String getNetworkName() {
        return networkName;
    }

    @Override
    public String getNetworkPlacement() {
        return networkPlacement;
    }

    @Override
    public String getAdReviewCreativeId() {
        return creativeId;
    }
}
