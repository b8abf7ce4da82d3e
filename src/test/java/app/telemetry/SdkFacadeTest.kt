/*
 * Tests share one running SDK: started initialises it only when the state flow is not yet ACTIVE,
 * using a remote config served by LocalSdkServer, and then waits for ACTIVE. Requests the SDK
 * sends are read back by path from the server's queue. flushed checks that exactly one event is
 * buffered and that nothing has been sent yet, then flushes and returns the sent data. Tests h and
 * i build their own SdkClient or StateNotifier.
 */
package app.telemetry

import android.app.Application
import android.location.Location
import app.core.NetworkState
import app.core.NetworkStateData
import app.core.NetworkStateMonitor
import app.core.SdkState
import app.jobmanager.JobManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/**
 * The SDK's jobs through its facade, against its server on 127.0.0.1; the SDK is a singleton, so
 * the tests run in name order and the first one sees it before init.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class SdkFacadeTest {
    private val sdk = SdkFacade.getInstance()
    /**
     * Only latitude is allowed in the remote config, so the longitude set here shows that
     * disallowed keys are dropped.
     */
    private val location = Location("gps").apply { latitude = 32.5; longitude = 34.9 }

    private fun started() = runBlocking {
        val state = StateNotifier.shared.sdkState().stateFlow()
        if (state.value != SdkState.ACTIVE) {
            // The pixel URL is a template with #SID#, #MID# and #GID# placeholders, and collect
            // allows exactly four event keys.
            LocalSdkServer.remoteConfig = JSONObject("""{
                "features": {"analytics": {"type": "high", "overrides": {"pixel": "https://pixel.acme.example/p?s=#SID#&m=#MID#&g=#GID#"}}},
                "settings": {"collect": {"trackInfo": "high", "trackType": "high", "unique_ids": "high", "latitude": "high"}}}""")
            // The remote config is fetched from the local server, while events go to an https host
            // under acme.example, which LocalSdkServer also serves.
            ConfigStoreFactory.configServer = LocalSdkServer.address
            SdkFacade.init(RuntimeEnvironment.getApplication(), "site-1", "https://events.acme.example")
        }
        // If ACTIVE is not reached within 10 seconds, withTimeout throws and the test fails.
        withTimeout(10_000) { state.first { it == SdkState.ACTIVE } }
    }

    private fun data(path: String) = JSONObject(LocalSdkServer.next(path).body).getJSONObject("data")

    /** Events wait in the buffer until a batch (ten by default) is full or it is flushed. */
    private fun flushed(path: String): JSONObject {
        // The cast reaches the dispatcher's pending events, and it fails if core is another type.
        val buffer = (SdkClient.instance.core as DefaultEventPipeline).dispatcher.buffer.events
        val deadline = System.currentTimeMillis() + 5_000
        // Waits up to five seconds for the event to reach the buffer. Exactly one event there,
        // with no request yet sent on the path, shows that events are held until a flush.
        while (buffer.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals(1, buffer.size)
        assertTrue(LocalSdkServer.requests.none { it.path == path })
        SdkClient.instance.flushEventsBuffer()
        return data(path)
    }

    @Test
    fun a_locationBeforeInitIsDropped() {
        // Before init a location update must produce no request at all within 300 ms.
        sdk.onLocationChanged(location)
        Thread.sleep(300)
        assertTrue(LocalSdkServer.requests.isEmpty())
    }

    @Test
    fun b_initFetchesTheRemoteConfigAndGetsActive() {
        started()
        val fetch = LocalSdkServer.next("/config")
        // The config fetch identifies the site and the device's mobile UID in its query.
        assertTrue(fetch.query!!.startsWith("siteId=site-1&mobileUid="))
        assertEquals("https://events.acme.example", ApiClient.baseUrl)
    }

    @Test
    fun c_trackSendsTheEventWithItsAllowedKeys() {
        started()
        assertTrue(sdk.track(TrackType.ACCOUNT_ID_ADDED, "checkout"))
        val data = flushed("/v2")
        assertEquals("checkout", data.getString("trackInfo"))
        assertEquals("ACCOUNT_ID_ADDED", data.getString("trackType"))
    }

    @Test
    fun d_accountIdsGoWithTheAccountEvent() {
        started()
        assertTrue(sdk.addAccountInfo(AccountKey.USER_ID, "u-7"))
        // The user ID is sent in the event's unique_ids array under user_id.
        assertEquals("u-7", flushed("/v2").getJSONArray("unique_ids").getJSONObject(0).getString("user_id"))
        // A merchant account ID is still sent as an event, and it is also kept on the config.
        sdk.addAccountInfo(AccountKey.MERCHANT_ACCOUNT_ID, "m-1")
        flushed("/v2")
        assertEquals("m-1", SdkClient.instance.sdkConfig!!.merchantAccountId())
    }

    @Test
    fun e_locationAfterInitIsSentWithAllowedKeysOnly() {
        started()
        sdk.onLocationChanged(location)
        val data = flushed("/v2")
        // The latitude goes out as the string "32.5", while longitude is dropped because collect
        // does not allow it.
        assertEquals("32.5", data.getString("latitude"))
        assertFalse(data.has("longitude"))
    }

    @Test
    fun f_errorsGoToTheErrorUrlAtOnce() {
        started()
        // Errors skip the buffer, so the request is read without a flush.
        SdkClient.instance.logErrorEvent("boom", "at line 1")
        assertEquals("boom", data("/error").getString("message"))
    }

    @Test
    fun g_analyticsFillsItsTemplateAndIsThrottled() {
        started()
        // Clearing the queue means next finds this pixel request rather than an older one.
        LocalSdkServer.requests.clear()
        assertTrue(SdkClient.instance.sendAnalytics())
        // A second call straight after the first is refused by the throttle.
        assertFalse(SdkClient.instance.sendAnalytics())
        val query = LocalSdkServer.next("/p").query!!
        // The placeholders are filled in order with the site ID, the mobile UID and then a value
        // after g=.
        assertTrue(query, query.startsWith("s=site-1&m=${SdkClient.instance.sdkConfig!!.mobileUid()}&g="))
    }

    @Test
    fun h_configIsValidOnlyWithHttpsServersOfTheSdkAndNoNegativeValue() {
        val client = SdkClient()
        fun valid(url: String, values: String = "{}"): Boolean {
            client.sdkConfig = SdkConfigFactory.createConfig("site-1", url, "m-1").with(JSONObject(values))
            return client.isConfigValid()
        }
        assertTrue(valid("https://events.acme.example"))
        // A valid config needs https and a host under acme.example. eventsacme.example fails
        // because the suffix must start at a dot, and example.org and plain http fail too. A
        // negative batchSize fails, while a flushInterval of 0 passes because zero is not
        // negative.
        assertFalse(valid("http://events.acme.example"))
        assertFalse(valid("https://events.example.org"))
        assertFalse(valid("https://eventsacme.example"))
        assertFalse(valid("https://events.acme.example", """{"batchSize": -1}"""))
        assertTrue(valid("https://events.acme.example", """{"flushInterval": 0}"""))
    }

    @Test
    fun i_eventsWaitForActiveAndStartFailuresEndInTheirState() {
        val notifier = StateNotifier()
        var runs = 0
        // The handler runs on each ACTIVE until it returns true. The first ACTIVE makes runs 1 and
        // returns false, the second makes it 2 and returns true, and the third no longer calls it,
        // so ERROR and the third ACTIVE leave runs at 2.
        notifier.stateQueue.onState(SdkState.ACTIVE) { ++runs == 2 }
        notifier.setState(SdkState.ERROR)
        assertEquals(0, runs)
        notifier.setState(SdkState.ACTIVE)
        notifier.setState(SdkState.ACTIVE)
        notifier.setState(SdkState.ACTIVE)
        assertEquals(2, runs)

        val client = SdkClient()
        val app: Application = RuntimeEnvironment.getApplication()
        // Starting with a null configuration ends in INVALID_CONF.
        client.initWithJobs(null, app)
        assertEquals(SdkState.INVALID_CONF, client.stateNotifier.sdkState().stateFlow().value)
        // The socket takes a free local port and is closed by use, so the config URL points at a
        // port where nothing listens and the fetch fails, leaving the client DESTROYED.
        ConfigStoreFactory.configServer = java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))
            .use { "http://127.0.0.1:${it.localPort}" }
        assertFalse(client.fetchSdkConfiguration(SdkConfigFactory.createConfig("site-1", "https://events.acme.example", "m-1"), app))
        assertEquals(SdkState.DESTROYED, client.stateNotifier.sdkState().stateFlow().value)
    }

    @Test
    fun j_withTheJobQueueStartedEventsWaitForTheNetwork() {
        started()
        val network = NetworkStateMonitor.asFlow()
        // With the network UNAVAILABLE and the job queue started, the send waits. A second thread
        // makes the network available after 1.5 s, and the 1400 ms bound leaves a margin for
        // timing.
        network.value = NetworkStateData(NetworkState.UNAVAILABLE, null)
        JobManager.sharedInstance.started = true
        try {
            assertTrue(sdk.track(TrackType.ACCOUNT_ID_ADDED, "queued"))
            Thread { Thread.sleep(1_500); network.value = NetworkStateData(NetworkState.AVAILABLE, null) }.start()
            val start = System.currentTimeMillis()
            assertEquals("queued", flushed("/v2").getString("trackInfo"))
            assertTrue(System.currentTimeMillis() - start >= 1_400)
        } finally {
            // Stopping the queue again keeps later tests from waiting on the network.
            JobManager.sharedInstance.started = false
        }
    }

    @Test
    fun k_eachLeftoverEventIsSentByAFlushTimer() {
        started()
        // The host drops its loopers' messages between tests, so an earlier test's alarm is gone.
        SdkClient.instance.bufferFlushScheduled = false
        // Clearing the flag and the queue means the wait below sees only this test's timer and
        // data sees only this test's events.
        LocalSdkServer.requests.clear()
        // Each event is left in the buffer. Once its flush is scheduled, advancing the clock by 31
        // seconds fires the timer and sends the event without an explicit flush. The second round
        // shows that a new timer is scheduled after the first one has fired.
        for (label in listOf("first", "second")) {
            assertTrue(sdk.track(TrackType.ACCOUNT_ID_ADDED, label))
            val deadline = System.currentTimeMillis() + 5_000
            while (!SdkClient.instance.bufferFlushScheduled && System.currentTimeMillis() < deadline) Thread.sleep(20)
            Thread.sleep(100)
            ShadowSystemClock.advanceBy(Duration.ofSeconds(31))
            assertEquals(label, data("/v2").getString("trackInfo"))
        }
    }
}
