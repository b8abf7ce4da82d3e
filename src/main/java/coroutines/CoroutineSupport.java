package coroutines;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * The common part of the coroutine intrinsics facade (the stdlib's package-private
 * IntrinsicsKt__IntrinsicsKt), handing on to the public IntrinsicsKt.
 */
class CoroutineSupport extends CoroutineUtils {
    static Object getCoroutineSuspended() {
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }
}
