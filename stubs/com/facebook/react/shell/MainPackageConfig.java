/* Stand-in for React Native's core package settings (host program, not rebuilt here). */
package com.facebook.react.shell;

public class MainPackageConfig {
}
