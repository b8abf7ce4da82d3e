/*
 * Immutable update config from the server, built only through parse. DownloadRequest takes its
 * version and url to derive the install path, zip path and download address.
 */
package download;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务端的更新配置：最新版本、本设备是否命中灰度、压缩包地址
 * 例：{"version":"1.2.0","gray":true,"url":"https://.../withdraw_1.2.0.zip"}
 */
public class BundleConfig {
    private final String version;
    private final boolean gray;
    private final String url;

    private BundleConfig(String version, boolean gray, String url) {
        this.version = version;
        this.gray = gray;
        this.url = url;
    }

    /**
     * getString and getBoolean throw JSONException when a key is missing or can't be converted, so
     * a config without all three fields is never built.
     */
    public static BundleConfig parse(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        return new BundleConfig(object.getString("version"), object.getBoolean("gray"),
                object.getString("url"));
    }

    public String version() {
        return version;
    }

    public boolean gray() {
        return gray;
    }

    public String url() {
        return url;
    }
}
