/*
 * Job setup errors; DependencyNotSatisfiedException sits outside the sealed type, so catching
 * JobException misses it.
 */
package app.jobmanager

sealed class JobException(message: String) : Exception(message) {
    object MissingExecutable : JobException("The job has no executable")

    class MissingDependency(identifier: String) : JobException("Dependency $identifier is not registered")
}

class DependencyNotSatisfiedException(identifier: String) : Exception("Dependency $identifier is not satisfied")
