/* Stand-in for the unified event SDK's Facebook config. */
package com.ralrano.aviaunifiedevent.adapter.facebook;

import com.ralrano.aviaunifiedevent.core.publics.AviaUnifiedEventConfig;
import com.ralrano.aviaunifiedevent.core.publics.constant.AviaUnifiedEventConstant;

public class AviaUnifiedEventConfigFacebook extends AviaUnifiedEventConfig {
    @Override
    public AviaUnifiedEventConstant.AviaUnifiedEventPlatform getPlatform() {
        return AviaUnifiedEventConstant.AviaUnifiedEventPlatform.Facebook;
    }
}
