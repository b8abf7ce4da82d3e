/* Stand-in for React Native's permission result listener (host program, not rebuilt here). */
package com.facebook.react.modules.core;

public interface PermissionListener {
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
