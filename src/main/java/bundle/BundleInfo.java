/*
 * Holds an installed bundle's version string and file path, both fixed at construction and
 * read-only afterwards.
 */
package bundle;

/**
 * 已安装的 bundle：版本号和 bundle 文件路径
 */
public class BundleInfo {
    private final String version;
    private final String path;

    public BundleInfo(String version, String path) {
        this.version = version;
        this.path = path;
    }

    public String getVersion() {
        return version;
    }

    public String getPath() {
        return path;
    }
}
