package com.ralrano.rn.payment.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager

class NetworkUtil {
    companion object {
        /** WIFI, CELLULAR, ETHERNET, or NONE without a network. */
        fun getNetworkType(context: Context): String {
            return try {
                val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return "NONE"
                when {
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "CELLULAR"
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ETHERNET"
                    else -> "UNKNOWN"
                }
            } catch (e: Exception) {
                "UNKNOWN"
            }
        }

        /** The connected Wi-Fi network's name without quotes, or "" when it can't be read. */
        fun getWifiName(context: Context): String {
            return try {
                val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                val ssid = wifi.connectionInfo?.ssid ?: return ""
                if (ssid == WifiManager.UNKNOWN_SSID) "" else ssid.removeSurrounding("\"")
            } catch (e: Exception) {
                ""
            }
        }
    }
}
