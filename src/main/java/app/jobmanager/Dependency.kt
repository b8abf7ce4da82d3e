/*
 * Contract for a named, suspending check of a job's precondition, given options.
 */
package app.jobmanager

interface Dependency {
    val identifier: String
    suspend fun isSatisfied(options: Map<String, Any?>): Boolean
}
