/*
 * Contract for anything that exposes its state only as a Flow.
 */
package app.core

import kotlinx.coroutines.flow.Flow

interface StateProvider<T> {

    fun asFlow(): Flow<T>
}
