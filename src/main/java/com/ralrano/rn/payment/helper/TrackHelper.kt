/*
 * Sends payment analytics events through OneAnalyticsSDK and attaches shared context to each.
 * Callers pass a JSONObject of event data, and either track overload adds a freshly built block
 * from getCommon with SDK, app, plugin and game-config details, plus the current sessionId, before
 * forwarding the event. The string constants hold event names for callers to pass in.
 */
package com.ralrano.rn.payment.helper

import android.content.Context
import android.os.Build
import com.ralrano.rn.payment.api.AviaPaymentManager
import com.ralrano.rn.payment.utils.VersionUtil
import com.aviagames.onedata.android.OneAnalyticsSDK
import org.json.JSONException
import org.json.JSONObject

object TrackHelper {

    const val DEPOSIT_BUNDLE_VERIFY_FAIL = "deposit_bundle_verify_fail"
    const val DEPOSIT_BUNDLE_VERIFY_SUCCESS = "deposit_bundle_verify_success"
    const val DEPOSIT_CHANNEL_EXTERNAL_JUMP = "deposit_channel_external_jump"
    const val DEPOSIT_HOT_UPDATE_CHECK_FAIL = "deposit_hot_update_check_fail"
    const val DEPOSIT_HOT_UPDATE_CHECK_START = "deposit_hot_update_check_start"
    const val DEPOSIT_HOT_UPDATE_CHECK_SUCCESS = "deposit_hot_update_check_success"
    const val DEPOSIT_HOT_UPDATE_DOWNLOAD_FAIL = "deposit_hot_update_download_fail"
    const val DEPOSIT_HOT_UPDATE_DOWNLOAD_START = "deposit_hot_update_download_start"
    const val DEPOSIT_HOT_UPDATE_DOWNLOAD_SUCCESS = "deposit_hot_update_download_success"
    /**
     * The three LOAD constants send names with a bundle_load prefix rather than hot_update, so
     * analytics queries must match on these string values, not on the constant names.
     */
    const val DEPOSIT_HOT_UPDATE_LOAD_FAIL = "deposit_bundle_load_fail"
    const val DEPOSIT_HOT_UPDATE_LOAD_START = "deposit_bundle_load_start"
    const val DEPOSIT_HOT_UPDATE_LOAD_SUCCESS = "deposit_bundle_load_success"
    const val DEPOSIT_PAYMENT_PAGE_SHOW_FAIL = "deposit_payment_page_show_fail"
    const val DEPOSIT_SYSTEM_LOCATION_APPROVE = "deposit_system_location_approve"
    const val DEPOSIT_SYSTEM_LOCATION_REJECT = "deposit_system_location_reject"
    const val DEPOSIT_SYSTEM_LOCATION_SHOW = "deposit_system_location_show"
    const val DEPOSIT_WEBVIEW_CLOSE = "deposit_webview_close"
    const val DEPOSIT_WEBVIEW_OPEN = "deposit_webview_open"

    val TAG = "TrackHelper"
    /**
     * Mutable shared state: each track call reads it at call time, so an event carries whichever
     * session id was assigned most recently.
     */
    var sessionId: String = ""

    // 所有埋点共用的SDK信息
    @Throws(JSONException::class)
    private fun getCommon(context: Context): JSONObject {
        // Built anew on every call, so a version or config change made between events shows up in
        // the next event; values come from AviaPaymentManager, VersionUtil, GameConfigHelper,
        // VersionHelper and the OS SDK level.
        val jsonObject = JSONObject()
        jsonObject.put("sdk_version", AviaPaymentManager.version)
        jsonObject.put("app_version", VersionUtil.getVersionName(context))
        val helper = GameConfigHelper
        jsonObject.put("app_id", helper.appId)
        jsonObject.put("app_hot_version", helper.hotVersion)
        jsonObject.put("sdk_hot_version", VersionHelper.rnLastVersion)
        jsonObject.put("sdk_plugin_platform", helper.pluginPlatform)
        jsonObject.put("sdk_plugin_version", helper.pluginVersion)
        jsonObject.put("sdk_build_version", Build.VERSION.SDK_INT)
        jsonObject.put("source_flag", helper.gameConfig.sourceFlag)
        jsonObject.put("cashier_type", 2)
        return jsonObject
    }

    @Throws(JSONException::class)
    fun track(context: Context, eventName: String, eventType: String, dataJO: JSONObject) {
        // Writes into the caller's object: any existing avia_payment_sdk or session_id keys are
        // overwritten, and passing the same object again replaces them again.
        dataJO.put("avia_payment_sdk", getCommon(context))
        dataJO.put("session_id", sessionId)
        OneAnalyticsSDK.sharedInstance().track(eventName, eventType, dataJO)
    }

    fun track(context: Context, eventName: String, dataJO: JSONObject) {
        dataJO.put("avia_payment_sdk", getCommon(context))
        dataJO.put("session_id", sessionId)
        // Same as the overload above, but with the event type fixed to deposit.
        OneAnalyticsSDK.sharedInstance().track(eventName, "deposit", dataJO)
    }

}
