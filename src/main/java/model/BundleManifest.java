/*
 * Parses the config.json inside a bundle archive into file name, MD5 and version. parse throws
 * JSONException if any of the three keys is missing, so no manifest is built from a partial file.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * bundle 压缩包里的 config.json：bundle 文件名、bundle 的 MD5、版本号
 */
public class BundleManifest {
    private final String fileName;
    private final String md5;
    private final String version;

    private BundleManifest(String fileName, String md5, String version) {
        this.fileName = fileName;
        this.md5 = md5;
        this.version = version;
    }

    public static BundleManifest parse(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        return new BundleManifest(object.getString("fileName"), object.getString("md5"),
                object.getString("version"));
    }

    public String fileName() {
        return fileName;
    }

    public String md5() {
        return md5;
    }

    public String version() {
        return version;
    }
}
