/*
 * Calls the helper that starts a suspending extension block with a receiver, one argument and a
 * completion. It checks that the block runs on the calling thread, that suspension is reported
 * through the helper's marker, and that the block later completes. The block is a Function3 that
 * casts the suspend lambda to a plain function taking the continuation as its third parameter, the
 * shape the helper invokes.
 */
package coroutines

import app.functions.Function3
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class CoroutineHelpersKtTest {
    @Test
    fun startsSuspendingBlockUninterceptedAndResumesIt() {
        var paused: Continuation<Int>? = null
        val thread = Thread.currentThread()
        val body: suspend String.(Int) -> String = { n ->
            assertSame(thread, Thread.currentThread())
            this + (n + suspendCoroutine<Int> { paused = it })
        }
        @Suppress("UNCHECKED_CAST")
        val block = object : Function3<String, Int, Continuation<String>, Any?> {
            override fun invoke(p1: String, p2: Int, p3: Continuation<String>): Any? =
                (body as (String, Int, Continuation<String>) -> Any?)(p1, p2, p3)
        }
        var result: Result<String>? = null
        val completion = Continuation<String>(EmptyCoroutineContext) { result = it }

        // The body suspends inside suspendCoroutine, so the call returns the marker instead of a
        // value and the completion is not yet invoked.
        val started = CoroutineHelpersKt.invokeSuspendBlock(block, "n=", 2, completion)

        assertSame(CoroutineHelpersKt.getSuspendedMarker(), started)
        assertNull(result)
        // Resuming with 40 finishes the body: "n=" + (2 + 40) gives "n=42", which is delivered to
        // the completion.
        paused!!.resume(40)
        assertEquals("n=42", result!!.getOrThrow())
    }
}
