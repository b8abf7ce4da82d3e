/*
 * Network availability states and a callback that writes each connectivity report into
 * NetworkStateMonitor's flow, the newest report replacing the last.
 */
package app.core

import android.net.ConnectivityManager
import android.net.Network

enum class NetworkState { UNKNOWN, AVAILABLE, UNAVAILABLE }

data class NetworkStateData(val status: NetworkState, val network: Network?)

/**
 * Feeds the ConnectivityManager's reports into NetworkStateMonitor.
 */
class NetworkChangeCallback : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        NetworkStateMonitor.asFlow().value = NetworkStateData(NetworkState.AVAILABLE, network)
    }

    override fun onLost(network: Network) {
        NetworkStateMonitor.asFlow().value = NetworkStateData(NetworkState.UNAVAILABLE, network)
    }

    override fun onUnavailable() {
        // This report comes with no network, so the network field is null.
        NetworkStateMonitor.asFlow().value = NetworkStateData(NetworkState.UNAVAILABLE, null)
    }
}
