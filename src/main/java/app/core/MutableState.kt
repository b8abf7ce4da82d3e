/*
 * Holds a nullable current value and a set of listeners. Every setValue pushes the new value to
 * each listener, and a newly added listener gets the current value replayed if it is non-null.
 * Mutators lock the instance, so callbacks run while the lock is held. asFlow turns this into a
 * Flow with one listener per collector.
 */
package app.core

import app.listener.StateListener
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow

class MutableState<T>(initialValue: T? = null) : StateHolder<T> {

    private val listeners = hashSetOf<StateListener<T>>()
    private var current: T? = initialValue

    override val value: T?
        get() = current

    @Synchronized
    fun update(blockValue: T, block: () -> Any) {
        // Since addListener replays a non-null current value, the new listener is invoked at once.
        addListener(OneShotValueListener(blockValue, block, this))
    }


    override fun asFlow(): Flow<T> = channelFlow {
        // Null values are never sent, and the listener is removed when collection stops.
        val listener = StateListener<T> { it?.let { trySend(it) } }
        addListener(listener)
        awaitClose { removeListener(listener) }
    }

    private fun notifyListeners() {
        // Iterating a copy lets a listener add or remove listeners during notification without
        // disturbing the loop.
        listeners.toList().forEach { listener -> listener.onChanged(value) }
    }

    @Synchronized
    fun addListener(listener: StateListener<T>) {
        // Adding a listener that is already registered returns false, so it gets no second replay.
        if (listeners.add(listener) && value != null) {
            listener.onChanged(value)
        }
    }

    @Synchronized
    fun setValue(newValue: T) {
        current = newValue
        notifyListeners()
    }

    @Synchronized
    fun removeListener(listener: StateListener<T>) {
        listeners.remove(listener)
    }
}
