/*
 * Continuation that stores the resumed result and calls SdkStateDependency.isSatisfied again,
 * passing itself so the suspended call can continue.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.telemetry

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

internal class RetryContinuation(
    private val receiver: SdkStateDependency,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var label = 0 // Continuation label
    var result: Any? = null // Stores the result

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Setting the sign bit marks this as a resumption, which the receiver can test and clear
        // before it reads label.
        label = label or Int.MIN_VALUE
        return receiver.isSatisfied(null, this)
    }
}

/**
 * The continuation-passing form of isSatisfied that the state machine calls.
 */
private fun SdkStateDependency.isSatisfied(options: Map<String, Any?>?, continuation: Continuation<Any?>): Any? {
    val call: suspend () -> Any? = { isSatisfied(options.orEmpty()) }
    return call.startCoroutineUninterceptedOrReturn(continuation)
}
