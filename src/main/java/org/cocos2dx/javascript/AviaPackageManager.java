/*
 * Supplies two fixed support identifiers through one lazily created shared instance; Get builds
 * that instance on its first call and returns the same one afterwards.
 */
package org.cocos2dx.javascript;

public class AviaPackageManager {

    public static String TAG = "AviaPackageManager";
    private static AviaPackageManager mInstace;


    public static AviaPackageManager Get() {
        if (mInstace == null) {
            mInstace = new AviaPackageManager();
        }
        return mInstace;
    }

    public AviaPackageManager(){

    }

    public String Avia_getZendeskFAQListID() {
        return "360002291239";
    }

    public String Avia_getZendeskVIPSupportSection() {
    
        return "solitaireclashapptags_android";
    }
}
