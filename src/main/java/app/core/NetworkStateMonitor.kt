/*
 * Exposes network status as a state flow that starts at UNKNOWN. It registers for changes on
 * cellular, Wi-Fi or Ethernet networks that have internet capability. Suspend helpers poll the
 * status once a second until it becomes AVAILABLE.
 */
package app.core

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow

object NetworkStateMonitor : ConnectivityManager.NetworkCallback(), StateProvider<NetworkStateData> {

    private val state = MutableStateFlow(NetworkStateData(NetworkState.UNKNOWN, null))

    override fun asFlow(): MutableStateFlow<NetworkStateData> = state

    @JvmStatic
    fun tryRegister(context: Context): Boolean = runCatching {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val request = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        manager.registerNetworkCallback(request, NetworkChangeCallback())
        true
    }.getOrElse { false }

    suspend fun waitForAvailable(timeoutDurationMillis: Long): Boolean {
        val deadline = timeoutDurationMillis + System.currentTimeMillis()
        // Status is checked before the deadline, so a network that is available on the last poll
        // still returns true. A 5000 ms timeout allows about six status checks.
        while (asFlow().value.status != NetworkState.AVAILABLE) {
            if (System.currentTimeMillis() > deadline) return false
            delay(1_000L)
        }
        return true
    }

    suspend fun waitUntilAvailable(): Boolean {
        // It has no timeout: it suspends until AVAILABLE or cancellation and never returns false.
        while (asFlow().value.status != NetworkState.AVAILABLE) {
            delay(1_000L)
        }
        return true
    }
}
