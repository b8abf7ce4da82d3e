package com.ralrano.rn.payment.eventbus

import com.ralrano.rn.payment.api.enums.AviaPaymentGateway
import com.ralrano.rn.payment.api.enums.AviaPaymentMethod
import com.braintreepayments.api.paypal.PayPalAccountNonce
import com.braintreepayments.api.venmo.VenmoAccountNonce

// event通用实体类
class PaySDKResultEvent(val paymentMethod: AviaPaymentMethod, val paymentGateway: AviaPaymentGateway) {

    /**
     * 类型
     */
    var errorType: PaySDKResultEventType = PaySDKResultEventType.ERROR

    /**
     * paypal
     */
    var paypalResultBT: PayPalAccountNonce? = null

    /**
     * venmo
     */
    var venmoResultBT: VenmoAccountNonce? = null

    /**
     * 异常数据
     */
    var errorThrowable: Throwable? = null

    /**
     * 设备数据
     */
    var deviceData: String? = null

    /**
     * google pay
     */
    var googlePayStatus = 1

}
