/*
 * Pins PrimitiveConverter's sign and rounding rules: halves round up toward positive infinity for
 * both double and float, doubles beyond int range clamp to Integer.MAX_VALUE, and NaN is refused.
 */
package app.convert;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PrimitiveConverterTest {
    @Test
    public void signsAndRoundings() {
        assertEquals(-1, PrimitiveConverter.getSign(-7));
        assertEquals(0, PrimitiveConverter.getSign(0));
        assertEquals(1, PrimitiveConverter.getSign(Long.MAX_VALUE));
        // Long.MIN_VALUE has no positive counterpart, so its expected -1 rules out taking the sign
        // through negation.
        assertEquals(-1, PrimitiveConverter.getSign(Long.MIN_VALUE));
        assertEquals(3, PrimitiveConverter.roundToInt(2.5));
        assertEquals(-2, PrimitiveConverter.roundToInt(-2.5));
        assertEquals(-3, PrimitiveConverter.roundToInt(-2.51));
        assertEquals(Integer.MAX_VALUE, PrimitiveConverter.roundToInt(1e12));
        assertEquals(2, PrimitiveConverter.roundToInt(1.5f));
        assertEquals(-1, PrimitiveConverter.roundToInt(-1.5f));
        assertEquals(0L, PrimitiveConverter.roundToLong(-0.5));
        // This value is beyond int range but exact as a double, so roundToLong must not pass
        // through int.
        assertEquals(5_000_000_001L, PrimitiveConverter.roundToLong(5_000_000_000.5));
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesToRoundNaN() {
        PrimitiveConverter.roundToInt(Double.NaN);
    }
}
