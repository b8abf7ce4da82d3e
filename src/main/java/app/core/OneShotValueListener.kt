package app.core

import app.listener.StateListener

/**
 * Runs block once, when the owner's value reaches value.
 */
class OneShotValueListener<T>(
    private val value: T,
    private val block: () -> Any,
    private val owner: MutableState<T>
) : StateListener<T> {
    override fun onChanged(value: T?) {
        if (value == this.value) {
            owner.removeListener(this)
            block()
        }
    }
}
