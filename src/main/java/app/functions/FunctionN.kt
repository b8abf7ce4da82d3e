package app.functions

import kotlin.jvm.internal.FunctionBase
import kotlin.Function as g_2

/**
 * Any arity goes through vararg, so argument count and types are not checked at compile time.
 */
interface FunctionN<out R> : g_2<R>, FunctionBase<R> {
    /** Invokes the function with the specified arguments. */
    fun invoke(vararg args: Any?): R
}
