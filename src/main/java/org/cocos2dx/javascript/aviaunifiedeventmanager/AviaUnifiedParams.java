package org.cocos2dx.javascript.aviaunifiedeventmanager;

/**
 * What the unified event SDK is started with.
 */
public class AviaUnifiedParams {
    public String appId;
    public String deviceId;
    public String appsflyerDevKey;
}
