/* Stand-in for the maker's unified event SDK (not to be had here): a platform's start config. */
package com.ralrano.aviaunifiedevent.core.publics;

import com.ralrano.aviaunifiedevent.core.publics.constant.AviaUnifiedEventConstant;

public abstract class AviaUnifiedEventConfig {
    public abstract AviaUnifiedEventConstant.AviaUnifiedEventPlatform getPlatform();
}
