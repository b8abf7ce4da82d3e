/*
 * Defines the suspendable unit of work that every job's executable runs.
 */
package app.jobmanager

interface Executable<T> {
    suspend operator fun invoke(): T
}
