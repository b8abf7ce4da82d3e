package sdk.info;

import androidx.annotation.Nullable;

import versions.SdkVersions;

public final class VersionInfo {
  // Returns null when the versions class is missing at runtime.
  @Nullable
  public static String getVersionString() {
    // The class reference resolves here, so its absence surfaces as this error.
    try {
      return SdkVersions.CURRENT.toString();
    } catch (NoClassDefFoundError e) {
      return null;
    }
  }
}
