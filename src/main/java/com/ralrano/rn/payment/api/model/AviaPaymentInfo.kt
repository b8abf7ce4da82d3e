/*
 * Holds the mutable payment payload: order, contact, chosen method, saved-instrument, card,
 * billing address and device risk data, which toJson serializes as one nested JSON tree. Callers
 * fill the public properties first and then call toJson, since the output reflects only what was
 * set by then. @Keep stops shrinkers from removing or renaming these classes and fields, so the
 * field names stay as the JSON keys.
 */
package com.ralrano.rn.payment.api.model

import androidx.annotation.Keep

import com.ralrano.rn.payment.api.enums.AviaPaymentMethod
import com.ralrano.rn.payment.utils.DeviceUtil
import com.ralrano.rn.payment.utils.GsonUtil

@Keep
class AviaPaymentInfo {

    var orderType: Int = 0
    var category: String = ""
    /**
     * A new object starts with VENMO as its method until a caller sets another.
     */
    var paymentMethod: AviaPaymentMethod = AviaPaymentMethod.VENMO
    var email: String = ""
    var phoneNumber: String = ""

    var paymentInstrumentId: Long? = null
    var paymentMethodId: String? = null
    var cardInfo: AviaPaymentCardInfo? = null
    var addressInfo: AviaPaymentAddressInfo? = null
    var maskedInstrument: String? = null
    /**
     * Built eagerly, so each new AviaPaymentInfo also queries DeviceUtil for the model and brand.
     */
    var riskInfo: AviaPaymentRiskInfo = AviaPaymentRiskInfo()
    /**
     * String-to-string map that becomes a nested JSON object of extra keys.
     */
    var extendData: HashMap<String, String> = HashMap()
    var saveCard: Boolean = false

    @Keep
    class AviaPaymentCardInfo {
        var useType: Int = 0
        var cardNum: String = ""
        var cvv: String = ""
        var bin: String = ""
        var lastFour: String = ""
        var expireYear: String = ""
        var expireMonth: String = ""
        var holderName: String = ""
        var nickName: String = ""
    }

    @Keep
    class AviaPaymentAddressInfo {
        var strAddrLine1: String = ""
        var strAddrLine2: String = ""
        var city: String = ""
        var billingZipCode: String = ""
        var countryCode: String = ""
        var stateOrProvince: String = ""
        var postalCode: String = ""
    }

    /**
     * Delegates to GsonUtil on the whole object, so the nested card, address and risk objects are
     * included in the JSON.
     */
    fun toJson(): String {
        return GsonUtil.toJson(this)
    }

    @Keep
    class AviaPaymentRiskInfo {
        var forterMobileUid: String = ""
        var riskifiedSessionId: String = ""
        var cybsSessionId: String = ""
        /**
         * Fixed default, since this payload is built on an Android device.
         */
        var mobileOsType: String = "Android"
        /**
         * Read once when the risk object is constructed, not when it is serialized.
         */
        var mobileDeviceModel: String = DeviceUtil.getMobileDeviceModel()
        var mobileDeviceBrand: String = DeviceUtil.getMobileDeviceBrand()
        var riskInfoReqCustomParams: RiskInfoReqCustomParams = RiskInfoReqCustomParams()

        @Keep
        class RiskInfoReqCustomParams {
            var gps: String = ""
            var ip: String = ""
            var deviceId: String = ""
            var uniqueDeviceId: String = ""
            var appVersion: String = ""
            var mobileOsLanguage: String = ""
            var root: String = ""
            var simulate: String = ""
            var mobileOsVersion: String = ""
            var networkType: String = ""
            var wifiName: String = ""
            var userAgent: String = ""
            var pasteCardNum: String = ""
            var pasteCvv: String = ""
            var pasteExpireDate: String = ""
        }
    }

}
