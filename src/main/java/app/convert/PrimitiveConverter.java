/*
 * Exposes NumberConverter's sign and rounding helpers as public static methods, each passing its
 * argument unchanged to the matching NumberConverter overload.
 */
package app.convert;

public final class PrimitiveConverter extends NumberConverter {

    /**
     * Private, so no instance can be made outside this class.
     */
    private PrimitiveConverter() {
    }

    public static int getSign(int value) {
        return NumberConverter.getSign(value);
    }

    public static int getSign(long value) {
        return NumberConverter.getSign(value);
    }

    public static int roundToInt(double value) {
        return NumberConverter.roundToInt(value);
    }

    public static int roundToInt(float value) {
        return NumberConverter.roundToInt(value);
    }

    public static long roundToLong(double value) {
        return NumberConverter.roundToLong(value);
    }

}
