package app.functions

import kotlin.Function

/**
 * Inputs are contravariant and the result is covariant, so implementations can widen or narrow.
 */
interface Function5<in P1, in P2, in P3, in P4, in P5, out R> : Function<R> {
    /** Invokes the function with the specified arguments. */
    fun invoke(p1: P1, p2: P2, p3: P3, p4: P4, P5: P5): R
}
