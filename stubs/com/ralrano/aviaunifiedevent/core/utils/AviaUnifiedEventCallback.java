/* Stand-in for the unified event SDK's callbacks. */
package com.ralrano.aviaunifiedevent.core.utils;

public class AviaUnifiedEventCallback {
    public interface InitCompleteCallback {
        void onInitCompleted(AviaUnifiedEventCallbackParam callbackParam);
    }
}
