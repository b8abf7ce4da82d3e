package com.ralrano.rn.payment.api

import android.app.Application
import android.location.Location
import forter.ForterAccountIdType
import forter.ForterAction

// TEMP
fun AviaPaymentManager.startForter(application: Application, merchantId: String, siteId: String) {}
fun AviaPaymentManager.trackAction(action: ForterAction) {}
fun AviaPaymentManager.trackAction(action: ForterAction, payload: String) {}
fun AviaPaymentManager.forterUpdateLocationLatitude(location: Location) {}
fun AviaPaymentManager.setForterAccountID(accountId: String, type: ForterAccountIdType) {}
