/*
 * Readable state: a possibly null current value plus a flow of updates.
 */
package app.core

import kotlinx.coroutines.flow.Flow

interface StateHolder<T> {

    fun asFlow(): Flow<T>

    val value: T?
}
