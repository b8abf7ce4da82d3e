package org.cocos2dx.javascript;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * String settings a test points elsewhere, such as a server address at its own local server. It
 * shadows every test (robolectric.properties), so that all share one shadow of Resources.
 */
@Implements(Resources.class)
public class LocalSettings extends ShadowResources {
    public static final Map<Integer, String> values = new ConcurrentHashMap<>();

    @RealObject Resources real;

    @Implementation
    protected String getString(int id) {
        String value = values.get(id);
        return value != null ? value : reflector(RealResources.class, real).getString(id);
    }

    @ForType(Resources.class)
    interface RealResources {
        @Direct
        String getString(int id);
    }
}
