/*
 * A single-method listener told each new, possibly null, state value.
 */
package app.listener

fun interface StateListener<T> {
    fun onChanged(value: T?)
}
