/*
 * Forwards a discovered service to the channel only the first time its host is added, and only
 * while fewer than maxHosts hosts are recorded.
 */
package app.telemetry

import android.net.nsd.NsdServiceInfo
import kotlinx.coroutines.channels.SendChannel

internal class NsdHostResolver(
    private val discovery: NsdDiscovery,
    private val serviceInfo: NsdServiceInfo,
    private val channel: SendChannel<NsdServiceInfo>,
) {
    suspend fun resolve() {
         // trySend does not suspend, so if the channel cannot take the value it is dropped while
         // the host stays recorded.
         if((discovery.resolvedHosts.size < discovery.maxHosts)
            && discovery.resolvedHosts.add(serviceInfo.host)) channel.trySend(serviceInfo)
        }
}
