/* Stand-in for AppLovin MAX's ad (an ad service, not rebuilt): what a served ad tells about itself. */
package com.applovin.mediation;

public interface MaxAd {
    String getNetworkName();

    String getNetworkPlacement();

    String getAdReviewCreativeId();
}
