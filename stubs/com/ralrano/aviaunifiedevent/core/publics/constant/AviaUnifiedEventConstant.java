/* Stand-in for the unified event SDK's constants. */
package com.ralrano.aviaunifiedevent.core.publics.constant;

public class AviaUnifiedEventConstant {
    public enum AviaUnifiedEventPlatform { AppsFlyer, Facebook }
}
