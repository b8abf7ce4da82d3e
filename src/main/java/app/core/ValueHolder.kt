/*
 * A mutable box for one nullable value, volatile for cross-thread reads.
 */
package app.core

class ValueHolder<T>(@Volatile var value: T? = null)
