package app.functions

import kotlin.Function

/**
 * Inputs are contravariant and the result is covariant, so implementations can widen or narrow.
 */
interface Function3<in P1, in P2, in P3, out R> : Function<R> {
    /** Invokes the function with the specified arguments. */
    fun invoke(p1: P1, p2: P2, p3: P3): R
}
