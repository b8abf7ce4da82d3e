package coroutines;

import app.functions.Function3;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * The JVM part of the coroutine intrinsics facade (the stdlib's package-private
 * IntrinsicsKt__IntrinsicsJvmKt), handing on to the public IntrinsicsKt. The start forms are inline
 * in the stdlib, so they invoke the suspending function with the completion here, unintercepted.
 */
class CoroutineUtils {
    static Continuation createCoroutine(Function1 block, Continuation completion) {
        return IntrinsicsKt.createCoroutineUnintercepted(block, completion);
    }

    static Continuation createCoroutineReceiver(Function2 block, Object receiver, Continuation completion) {
        return IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion);
    }

    static Continuation interceptContinuation(Continuation continuation) {
        return IntrinsicsKt.intercepted(continuation);
    }

    static Object invokeSuspendBlock(Function3 block, Object receiver, Object param, Continuation completion) {
        return block.invoke(receiver, param, completion);
    }

    static Object startCoroutineReceiver(Function2 block, Object receiver, Continuation completion) {
        return block.invoke(receiver, completion);
    }
}
