/*
 * Stand-in for Riskified's beacon SDK (payment risk service, not rebuilt): it keeps the shop and
 * session it is started with and the requests it is told of, which the real beacon reports to
 * Riskified.
 */
package com.riskified.android_sdk

import android.content.Context
import android.util.Log

interface RiskifiedBeaconMainInterface {
    fun startBeacon(shopName: String, sessionToken: String, debugInfo: Boolean, context: Context)

    fun updateSessionToken(sessionToken: String)

    fun logRequest(requestUrl: String)
}

class RiskifiedBeaconMain : RiskifiedBeaconMainInterface {
    var shopName: String? = null
        private set
    var sessionToken: String? = null
        private set
    val loggedRequests = mutableListOf<String>()

    override fun startBeacon(shopName: String, sessionToken: String, debugInfo: Boolean, context: Context) {
        this.shopName = shopName
        this.sessionToken = sessionToken
    }

    override fun updateSessionToken(sessionToken: String) {
        this.sessionToken = sessionToken
    }

    override fun logRequest(requestUrl: String) {
        loggedRequests.add(requestUrl)
        Log.d("RXBeacon", "$shopName $sessionToken $requestUrl")
    }
}
