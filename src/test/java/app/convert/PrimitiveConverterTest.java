package app.convert;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PrimitiveConverterTest {
    @Test
    public void signsAndRoundings() {
        assertEquals(-1, PrimitiveConverter.toInt(-7));
        assertEquals(0, PrimitiveConverter.toInt(0));
        assertEquals(1, PrimitiveConverter.toInt(Long.MAX_VALUE));
        assertEquals(-1, PrimitiveConverter.toInt(Long.MIN_VALUE));
        assertEquals(3, PrimitiveConverter.toInt(2.5));
        assertEquals(-2, PrimitiveConverter.toInt(-2.5));
        assertEquals(-3, PrimitiveConverter.toInt(-2.51));
        assertEquals(Integer.MAX_VALUE, PrimitiveConverter.toInt(1e12));
        assertEquals(2, PrimitiveConverter.toInt(1.5f));
        assertEquals(-1, PrimitiveConverter.toInt(-1.5f));
        assertEquals(0L, PrimitiveConverter.toLong(-0.5));
        assertEquals(5_000_000_001L, PrimitiveConverter.toLong(5_000_000_000.5));
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesToRoundNaN() {
        PrimitiveConverter.toInt(Double.NaN);
    }
}
