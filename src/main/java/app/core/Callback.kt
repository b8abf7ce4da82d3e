/*
 * A single-method callback that receives one result value of type T.
 */
package app.core

fun interface Callback<T> {
    fun onResult(value: T)
}
