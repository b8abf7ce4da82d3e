package com.ralrano.rn.payment.api

import android.app.Application
import android.location.Location
import app.core.SdkState
import app.telemetry.AccountKey
import app.telemetry.SdkFacade
import app.telemetry.SessionToken
import app.telemetry.StateNotifier
import app.telemetry.TrackType
import com.ralrano.rn.payment.R
import com.ralrano.rn.payment.helper.GameConfigHelper

// The device-risk SDK, whose mobile uid goes with each order's risk info.

fun AviaPaymentManager.startForter(application: Application, merchantId: String, siteId: String) {
    SdkFacade.init(application, siteId, application.getString(R.string.device_risk_server_url))
    // The SDK takes a merchant id only once it is ready.
    StateNotifier.shared.stateQueue.onState(SdkState.ACTIVE) { SdkFacade.addAccountInfo(AccountKey.MERCHANT_ACCOUNT_ID, merchantId) }
    GameConfigHelper.gameConfig.forterId = SessionToken.info.userId.orEmpty()
}

fun AviaPaymentManager.trackAction(action: TrackType) {
    SdkFacade.track(action)
}

fun AviaPaymentManager.trackAction(action: TrackType, payload: String) {
    SdkFacade.track(action, payload)
}

fun AviaPaymentManager.forterUpdateLocationLatitude(location: Location) {
    SdkFacade.onLocationChanged(location)
}

fun AviaPaymentManager.setForterAccountID(accountId: String, type: AccountKey) {
    SdkFacade.addAccountInfo(type, accountId)
}
