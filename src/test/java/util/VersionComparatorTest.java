/*
 * Checks that versions compare part by part as numbers, so 1.10 ranks above 1.9, and that a
 * trailing zero part changes nothing.
 */
package util;

import org.junit.Test;

import static org.junit.Assert.*;

public class VersionComparatorTest {
    @Test
    public void comparesDottedVersionsNumericallyByPart() {
        assertTrue(VersionComparator.compare("1.10", "1.9") > 0);
        assertTrue(VersionComparator.compare("1.1.1.149", "1.1.2") < 0);
        assertEquals(0, VersionComparator.compare("1.2", "1.2.0"));
    }
}
