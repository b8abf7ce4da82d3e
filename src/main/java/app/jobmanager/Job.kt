/*
 * Describes a job and builds it with a fluent builder. A job carries an executable, a tag, an
 * optional scope, retry settings and named dependency requirements. Builder gathers the settings,
 * and build() checks them against JobManager's registered dependencies. toMap flattens the
 * parameters into the string-keyed map that JobManager.async hands to FTRJob. While the manager is
 * not started, build() returns a reduced job instead.
 */
package app.jobmanager

import kotlinx.coroutines.CoroutineScope
import java.util.UUID
import kotlin.reflect.KClass

/**
 * Instances come only from Builder.build(), which applies defaults and checks dependencies first.
 */
class Job<T> private constructor (
    val tag: String,
    val debugTag: String,
    val executable: Executable<T>,
    val coroutineScope: CoroutineScope?,
    private val retryCount: Int,
    private val retryErrors: Set<KClass<out Throwable>>,
    private val dependenciesRequirements: Map<String, DependencyRequirement> // name to requirement map
): JobParams {
    /**
     * These keys are the contract read by FTRJob through JobManager.async; coroutineScope is left
     * out and is used only by JobManager.launch.
     */
    override fun toMap(): Map<String, Any> {
        return mapOf<String, Any>(
            "tag" to tag,
            "debugTag" to debugTag,
            "executable" to executable,
            "retryCount" to retryCount,
            "retryErrors" to retryErrors,
            "dependenciesRequirements" to dependenciesRequirements
        )
    }

    /**
     * The identifier must match a key in JobManager's registry once the manager is started, or
     * build() throws MissingDependency.
     */
    data class DependencyRequirement(
        val identifier: String,
        val options: Map<String, Any?> = mapOf()
    )

    class Builder<T> {
        companion object

        /**
         * Adapts a plain lambda so it can be called through the suspend invoke.
         */
        class Function0Executable<T>(private val function: () -> T): Executable<T> {
            override suspend fun invoke(): T {
                return function()
            }
        }
        class SuspendFunctionExecutable<T>(private val function: suspend () -> T): Executable<T> {
            override suspend fun invoke(): T {
                return function()
            }
        }
        private var tag: String? = null
        private var debugTag: String? = null
        private var executable: Executable<T>? = null
        private var scope: CoroutineScope? = null
        /**
         * Defaults to 1 and is passed to the job unchanged.
         */
        private var retryCount: Int = 1
        private val retryErrors: MutableSet<KClass<out Throwable>> = mutableSetOf()
        private val dependencies: MutableMap<String, DependencyRequirement> = mutableMapOf()

        @Throws(JobException.MissingExecutable::class, JobException.MissingDependency::class)
        fun build(): Job<T> {
            val jobExecutable = executable ?: throw JobException.MissingExecutable
            // An unset or empty tag becomes a random UUID, which is also stored back so later
            // build() calls on this builder reuse the same tag.
            val jobTag = tag?.takeIf { it.isNotEmpty() } ?: UUID.randomUUID().toString().also { tag = it }
            val jobDebugTag = debugTag?.takeIf { it.isNotEmpty() } ?: ""

            // Before the manager starts, the job keeps only its tag, executable and retryCount;
            // the scope, debugTag, retryErrors and dependencies are dropped, and dependencies are
            // not checked.
            if (!JobManager.sharedInstance.started) {
                return Job(
                    tag = jobTag,
                    debugTag = "",
                    executable = jobExecutable,
                    coroutineScope = null,
                    retryCount = retryCount,
                    retryErrors = setOf(),
                    dependenciesRequirements = mapOf()
                )
            }

            // Each required identifier must already be registered, and the first one missing
            // aborts the build.
            for (entry in dependencies) {
                if (!JobManager.sharedInstance.getDependencies().containsKey(entry.key)) {
                    throw JobException.MissingDependency(entry.key)
                }
            }

            return Job(
                tag = jobTag,
                debugTag = jobDebugTag,
                executable = jobExecutable,
                coroutineScope = scope,
                retryCount = retryCount,
                retryErrors = retryErrors,
                dependenciesRequirements = dependencies
            )
        }

        fun scope(scope: CoroutineScope): Builder<T> {
            this.scope = scope
            return this
        }

        /**
         * Any later executable or suspendExecutable call replaces this one.
         */
        fun executable(executable: () -> T): Builder<T> {
            this.executable = Function0Executable<T>(executable)
            return this
        }
        fun retryCount(retryCount: Int): Builder<T> {
            this.retryCount = retryCount
            return this
        }
        fun suspendExecutable(executable: suspend () -> T): Builder<T> {
            this.executable = SuspendFunctionExecutable(executable)
            return this
        }

        fun tag(tag: String): Builder<T> {
            // The tag is stored as a name-based UUID of its bytes, so the same string always
            // yields the same tag; UUID.fromString is tried only if that step throws.
            this.tag = kotlin.runCatching { UUID.nameUUIDFromBytes(tag.toByteArray()).toString() }.getOrElse {
                UUID.fromString(tag).toString()
            }
            return this
        }

        /**
         * A requirement with an identifier already added replaces the earlier one, and this call
         * returns nothing, so it cannot be chained.
         */
        fun addDependency(dependencyRequirement: DependencyRequirement) {
            this.dependencies[dependencyRequirement.identifier] = dependencyRequirement
        }
    }
}
