/* Stand-in for AppLovin MAX's reward (an ad service, not rebuilt): the reward a watched ad earns. */
package com.applovin.mediation;

public interface MaxReward {
}
