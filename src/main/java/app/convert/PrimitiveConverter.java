package app.convert;

/**
 * Static-only facade with a private constructor; each overload forwards to the NumberConverter
 * method taking the same parameter type.
 */
public final class PrimitiveConverter extends NumberConverter {

    private PrimitiveConverter() {
    }

    public static int toInt(int value) {
        return NumberConverter.toInt(value);
    }

    public static int toInt(long value) {
        return NumberConverter.toInt(value);
    }

    public static int toInt(double value) {
        return NumberConverter.toInt(value);
    }

    public static int toInt(float value) {
        return NumberConverter.toInt(value);
    }

    public static long toLong(double value) {
        return NumberConverter.toLong(value);
    }

}
