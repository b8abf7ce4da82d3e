package app.convert;

import kotlin.math.MathKt;

/**
 * The JVM part of the kotlin.math facade (the stdlib's package-private MathKt__MathJVMKt), handing
 * on to the public MathKt: toInt of an int or long is its sign, of a double or float its rounding
 * (halves up); toLong of a double is its rounding.
 */
class NumberConverter {
    static int toInt(int value) {
        return MathKt.getSign(value);
    }

    static int toInt(long value) {
        return MathKt.getSign(value);
    }

    static int toInt(double value) {
        return MathKt.roundToInt(value);
    }

    static int toInt(float value) {
        return MathKt.roundToInt(value);
    }

    static long toLong(double value) {
        return MathKt.roundToLong(value);
    }
}
