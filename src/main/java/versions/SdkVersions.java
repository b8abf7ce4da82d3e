/*
 * Holds the SDK's version as one constant whose string form is its name, and the private
 * constructor allows no other instance.
 */
package versions;

/** The SDK's version, which sdk.info.VersionInfo reports. */
public final class SdkVersions {

    public static final SdkVersions CURRENT = new SdkVersions("1.0");

    private final String name;

    private SdkVersions(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
