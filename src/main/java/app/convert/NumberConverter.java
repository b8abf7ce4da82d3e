package app.convert;

import kotlin.math.MathKt;

/**
 * The JVM part of the kotlin.math facade (the stdlib's package-private MathKt__MathJVMKt), handing
 * on to the public MathKt. The roundings round halves up.
 */
class NumberConverter {
    static int getSign(int value) {
        return MathKt.getSign(value);
    }

    static int getSign(long value) {
        return MathKt.getSign(value);
    }

    static int roundToInt(double value) {
        return MathKt.roundToInt(value);
    }

    static int roundToInt(float value) {
        return MathKt.roundToInt(value);
    }

    static long roundToLong(double value) {
        return MathKt.roundToLong(value);
    }
}
