package testsupport;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Tests reach no outside host: an https request to a routed host goes to a local server over plain
 * http, any other https request fails. The routes live in system properties, which every test's
 * class loader shares.
 */
public final class HttpsRoutes {
    private static final String PREFIX = "test.https.route.";

    /** Sends https requests for hosts ending in hostSuffix to base, an http://127.0.0.1:port address. */
    public static synchronized void route(String hostSuffix, String base) {
        System.setProperty(PREFIX + hostSuffix, base);
        if (System.getProperty("test.https.routes") != null) return;
        System.setProperty("test.https.routes", "installed");
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                for (String key : System.getProperties().stringPropertyNames()) {
                    if (key.startsWith(PREFIX) && url.getHost().endsWith(key.substring(PREFIX.length()))) {
                        return new URL(System.getProperty(key) + url.getFile()).openConnection();
                    }
                }
                throw new IOException("tests reach no outside host: " + url);
            }
        });
    }
}
