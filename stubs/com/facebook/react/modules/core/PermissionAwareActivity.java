/* Stand-in for React Native's permission-asking activity type (host program, not rebuilt here). */
package com.facebook.react.modules.core;

public interface PermissionAwareActivity {
    void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);
}
