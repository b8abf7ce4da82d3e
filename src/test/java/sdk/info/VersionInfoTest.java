/*
 * Checks that VersionInfo.getVersionString returns 1.0.
 */
package sdk.info;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VersionInfoTest {
    @Test
    public void answersTheVersion() {
        assertEquals("1.0", VersionInfo.getVersionString());
    }
}
