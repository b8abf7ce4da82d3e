/*
 * Stand-in for the Cocos2d-x engine's script bridge: evalString is how native code answers the
 * game's scripts. The stand-in prints each script it is handed and keeps it in evaluated.
 */
package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> evaluated = new CopyOnWriteArrayList<>();

    public static int evalString(String value) {
        evaluated.add(value);
        System.out.println("[engine] " + value);
        return 1;
    }
}
