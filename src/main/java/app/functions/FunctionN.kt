package app.functions

import kotlin.jvm.internal.FunctionBase
import kotlin.Function

/**
 * Any arity goes through vararg, so argument count and types are not checked at compile time.
 */
interface FunctionN<out R> : Function<R>, FunctionBase<R> {
    /** Invokes the function with the specified arguments. */
    fun invoke(vararg args: Any?): R
}
