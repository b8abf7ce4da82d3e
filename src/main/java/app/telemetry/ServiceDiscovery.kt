/*
 * Starts DNS-SD discovery that feeds a producer scope and keeps it running until the scope closes,
 * then runs a close action.
 */
package app.telemetry

import android.net.nsd.NsdManager
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

internal class ServiceDiscovery(private val discovery: NsdDiscovery) {

    internal suspend fun discover(scope: ProducerScope<Any?>) {
        // The lock is acquired only when it is not already held, and a null lock skips this step.
        if (discovery.multicastLock?.isHeld != true) {
            discovery.multicastLock?.acquire()
        }

        val discoveryListener = NsdDiscoveryListener(discovery, scope)

        discovery.nsdManager.discoverServices(discovery.serviceType, NsdManager.PROTOCOL_DNS_SD, discoveryListener)

        // Suspends until the channel closes, then runs the close action built with the same
        // discovery and listener.
        scope.awaitClose(DiscoveryCloseAction(discovery, discoveryListener))
    }
}
