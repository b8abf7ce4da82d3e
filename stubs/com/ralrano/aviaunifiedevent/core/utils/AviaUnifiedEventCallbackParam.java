/* Stand-in for the unified event SDK's init result. */
package com.ralrano.aviaunifiedevent.core.utils;

public class AviaUnifiedEventCallbackParam {
    public boolean isInitSuccess;
}
