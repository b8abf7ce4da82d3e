/*
 * Builds an update-config address by appending the SDK name to the base, with env, flag and
 * version added as URL-encoded query parameters.
 */
package url;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 拼接更新配置的地址：base + sdkName，环境、来源标记和 sdk 版本作为参数
 */
public class UrlBuilder {
    public static String build(String base, String sdkName, String env, String flag, String version) {
        return base + sdkName + "?env=" + encode(env) + "&flag=" + encode(flag)
                + "&version=" + encode(version);
    }

    public static String encode(String value) {
        try {
            // Null is encoded as an empty string; UTF-8 is a charset every Java platform must
            // support, so this exception is not expected.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
