/*
 * Checks two ReflectUtils helpers. A proxy from handlerFor(target) calls the target's method of
 * the same name and passes on the exception it throws. containsVariant matches a name carrying a
 * :dev suffix depending on the build type.
 */
package reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class ReflectUtilsTest {
    public interface Greeter {
        String greet(String name);
    }

    @Test
    public void proxyForwardsToTheTargetsSameNamedMethod() {
        Greeter target = name -> {
            if (name.isEmpty()) {
                throw new IllegalArgumentException("no name");
            }
            return "hello " + name;
        };
        Greeter proxy = ReflectUtils.newProxy(Greeter.class, ReflectUtils.handlerFor(target));

        assertEquals("hello pay", proxy.greet("pay"));
        try {
            // An empty name makes the target throw; the caller gets that same
            // IllegalArgumentException with its message, not a wrapping exception.
            proxy.greet("");
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("no name", expected.getMessage());
        }
    }

    @Test
    public void devVariantMatchesOnlyOnDebugBuilds() {
        Set<String> names = Collections.singleton("pay:dev");
        ShadowBuild.setType("user");
        // pay:dev does not match pay on a user build, but does on userdebug; a different base name
        // never matches.
        assertFalse(ReflectUtils.containsVariant(names, "pay"));
        ShadowBuild.setType("userdebug");
        assertTrue(ReflectUtils.containsVariant(names, "pay"));
        assertFalse(ReflectUtils.containsVariant(names, "card"));
    }
}
