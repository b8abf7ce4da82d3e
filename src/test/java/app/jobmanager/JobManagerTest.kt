/*
 * Drives the shared JobManager under Robolectric. The cases are: a job waits for a registered
 * dependency; a failing job is retried only after a delay; a dependency with no registration is
 * rejected when the job is built; and a job with a timeout waits for the network and fails with
 * DependencyNotSatisfiedException if none comes. The manager is a singleton, so each test marks it
 * started before it runs and stopped after it ends.
 */
package app.jobmanager

import android.net.ConnectivityManager
import app.core.Callback
import app.core.NetworkState
import app.core.NetworkStateData
import app.core.NetworkStateMonitor
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class JobManagerTest {
    private val manager = JobManager.sharedInstance

    @Before
    fun start() {
        manager.started = true
    }

    @After
    fun stop() {
        manager.started = false
    }

    @Test
    fun runsAfterDependencyHoldsRetriesWithBackoffFailsOnUnregistered(): Unit = runBlocking {
        val waiting = CompletableDeferred<Unit>()
        // isSatisfied suspends until the deferred completes and then reports true, so the job's
        // start is held under the test's control.
        manager.register(object : Dependency {
            override val identifier = "waiting"
            override suspend fun isSatisfied(options: Map<String, Any?>): Boolean = waiting.await().let { true }
        })
        val done = CompletableDeferred<String>()
        val builder = Job.Builder<String>().suspendExecutable { "ran" }
        builder.addDependency(Job.DependencyRequirement("waiting"))
        manager.launch(builder.build(), null, Callback { done.complete(it) })
        // After 300 ms the job must still be waiting for its dependency.
        delay(300)
        assertFalse(done.isCompleted)
        waiting.complete(Unit)
        assertEquals("ran", done.await())

        var calls = 0
        val startedAt = System.currentTimeMillis()
        // With retryCount(1) the first call throws and the second returns 2. The elapsed time of
        // at least 2000 ms shows that the retry waited before running.
        val flaky = Job.Builder<Int>().retryCount(1).executable { if (++calls == 1) throw IOException("flaky") else calls }
        assertEquals(2, asyncJob(flaky.build()).getOrThrow())
        assertTrue(System.currentTimeMillis() - startedAt >= 2_000)

        val orphan = Job.Builder<Int>().executable { 1 }
        orphan.addDependency(Job.DependencyRequirement("never_registered"))
        // An unregistered dependency is caught when build runs, not when the job is launched.
        assertThrows(JobException.MissingDependency::class.java) { orphan.build() }
    }

    @Test
    fun connectivityJobRunsOnceNetworkIsAvailableAndTimesOutWithout(): Unit = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val connectivity = shadowOf(context.getSystemService(ConnectivityManager::class.java))
        // Resetting the shared network flow to UNKNOWN keeps a state left by another test from
        // counting as connected.
        NetworkStateMonitor.asFlow().value = NetworkStateData(NetworkState.UNKNOWN, null)
        // Registration adds a callback to the ConnectivityManager, and the shadow exposes it
        // through networkCallbacks.
        assertTrue(NetworkStateMonitor.tryRegister(context))

        // No dependency is added here, yet the job still waits for the network, as the check after
        // the delay shows.
        val job = Job.Builder<String>().withTimeout(10_000).retryCount(0).executable { "sent" }.build()
        // Running on Default keeps runBlocking's thread free to delay and deliver the network
        // callbacks.
        val result = async(Dispatchers.Default) { asyncJob(job) }
        delay(300)
        assertFalse(result.isCompleted)
        connectivity.networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        assertEquals("sent", result.await().getOrThrow())

        connectivity.networkCallbacks.forEach { it.onLost(ShadowNetwork.newInstance(1)) }
        val offline = Job.Builder<String>().withTimeout(500).retryCount(0).executable { "sent" }.build()
        // After the network is lost, the 500 ms timeout expires and the failure comes back as a
        // Result rather than being thrown.
        assertTrue(asyncJob(offline).exceptionOrNull() is DependencyNotSatisfiedException)
    }
}
