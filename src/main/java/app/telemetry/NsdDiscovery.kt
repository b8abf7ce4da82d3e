package app.telemetry

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.net.wifi.WifiManager
import app.core.Logger
import app.core.NetworkStateMonitor
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import java.net.InetAddress
import java.util.Collections

/**
 * The local-network scan of the "app/nsd" config: which service types, for how long, and how many
 * hosts at most.
 */
data class NsdSettings(
    val services: List<String>,
    val deadlineMs: Long,
    val maxResults: Int,
    val lockMisconfigured: Boolean,
)

/**
 * One scan per service type in the settings.
 */
class NsdServiceRegistrar(context: Context, settings: NsdSettings, networkStateMonitor: NetworkStateMonitor) {
    val registeredServices: Map<String, NsdDiscovery> = settings.services.associateWith { NsdDiscovery(context, it, settings) }
}

/**
 * Scans for one service type until the deadline and emits each service resolved on a new host.
 */
class NsdDiscovery(context: Context, val serviceType: String, private val settings: NsdSettings) {
    val nsdManager = context.getSystemService(Context.NSD_SERVICE) as NsdManager
    val multicastLock: WifiManager.MulticastLock? =
        context.applicationContext.getSystemService(WifiManager::class.java)?.createMulticastLock(serviceType)
    val maxHosts = settings.maxResults
    val resolvedHosts: MutableSet<InetAddress> = Collections.synchronizedSet(HashSet())

    suspend fun run(collector: FlowCollector<Any?>) {
        withTimeoutOrNull(settings.deadlineMs) {
            collector.emitAll(callbackFlow { ServiceDiscovery(this@NsdDiscovery).discover(this) })
        }
    }
}

/**
 * Resolves each service found and hands it to NsdHostResolver.
 */
internal class NsdDiscoveryListener(private val discovery: NsdDiscovery, private val scope: ProducerScope<Any?>) :
    NsdManager.DiscoveryListener {
    override fun onServiceFound(serviceInfo: NsdServiceInfo) {
        discovery.nsdManager.resolveService(serviceInfo, object : NsdManager.ResolveListener {
            override fun onServiceResolved(resolved: NsdServiceInfo) {
                scope.launch { NsdHostResolver(discovery, resolved, scope).resolve() }
            }

            override fun onResolveFailed(failed: NsdServiceInfo, errorCode: Int) {}
        })
    }

    override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
        scope.close(IllegalStateException("NSD discovery of $serviceType failed: $errorCode"))
    }

    override fun onDiscoveryStarted(serviceType: String) {}
    override fun onServiceLost(serviceInfo: NsdServiceInfo) {}
    override fun onDiscoveryStopped(serviceType: String) {}
    override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {}
}

/**
 * Stops the scan and lets go of the multicast lock.
 */
internal class DiscoveryCloseAction(private val discovery: NsdDiscovery, private val listener: NsdDiscoveryListener) : () -> Unit {
    override fun invoke() {
        runCatching { discovery.nsdManager.stopServiceDiscovery(listener) }
        discovery.multicastLock?.takeIf { it.isHeld }?.release()
    }
}

/**
 * Logs each service the scan found.
 */
internal class NsdServiceFoundHandler : suspend (Any?) -> Unit {
    override suspend fun invoke(service: Any?) {
        Logger.info("NsdDiscovery", "found $service")
    }
}
