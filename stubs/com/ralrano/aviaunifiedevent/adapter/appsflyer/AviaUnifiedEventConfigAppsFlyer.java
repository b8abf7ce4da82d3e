/* Stand-in for the unified event SDK's AppsFlyer config. */
package com.ralrano.aviaunifiedevent.adapter.appsflyer;

import com.appsflyer.AppsFlyerConversionListener;
import com.ralrano.aviaunifiedevent.core.publics.AviaUnifiedEventConfig;
import com.ralrano.aviaunifiedevent.core.publics.constant.AviaUnifiedEventConstant;

public class AviaUnifiedEventConfigAppsFlyer extends AviaUnifiedEventConfig {
    public String appsFlyerDevKey;
    public AppsFlyerConversionListener appsFlyerConversionListener;

    @Override
    public AviaUnifiedEventConstant.AviaUnifiedEventPlatform getPlatform() {
        return AviaUnifiedEventConstant.AviaUnifiedEventPlatform.AppsFlyer;
    }
}
