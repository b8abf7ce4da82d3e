/*
 * Continuation that stores the resumed result and calls PairFirstFlowCollector.emit again, passing
 * itself so the suspended emit can continue.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.telemetry

import kotlin.coroutines.Continuation
import app.core.ForegroundInfo
import app.core.ForegroundState
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

internal class SharedEmitContinuation(
    private val receiver: PairFirstFlowCollector,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var label = 0 // Continuation label
    var result: Any? = null // Stores the result

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Setting the sign bit marks this as a resumption, which the receiver can test and clear
        // before it reads label.
        label = label or Int.MIN_VALUE
        return receiver.emit(null, this)
    }
}

/**
 * The continuation-passing form of emit that the state machine calls.
 */
private fun PairFirstFlowCollector.emit(value: Pair<ForegroundState, ForegroundInfo>?, continuation: Continuation<Any?>): Any? {
    val call: suspend () -> Any? = { emit(value!!) }
    return call.startCoroutineUninterceptedOrReturn(continuation)
}
