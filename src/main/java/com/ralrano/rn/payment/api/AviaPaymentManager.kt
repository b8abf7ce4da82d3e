/*
 * Runs the payment SDK's session as a singleton: start checks the config, copies its keys, token
 * and modes into helper singletons, then initialises BundleManager and asks it to load a bundle
 * from a URL built for the current environment. presentPayment may only follow a successful start;
 * it rejects calls before init or with an empty token, reporting each through the delegate and a
 * tracking event. Otherwise it posts presentPaymentRN to the main thread. presentPaymentRN stores
 * the request state and opens the React Native page, at most one at a time. requestPayment and
 * dismissPayment act only after presentPaymentRN has switched VersionHelper to ReactNative.
 */
package com.ralrano.rn.payment.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.ralrano.rn.payment.R
import com.ralrano.rn.payment.api.enums.AviaPaymentEnvironment
import com.ralrano.rn.payment.api.model.AviaException
import com.ralrano.rn.payment.api.model.AviaPaymentConfig
import com.ralrano.rn.payment.api.model.AviaPaymentMainProduct
import com.ralrano.rn.payment.api.model.AviaPaymentProtocol
import com.ralrano.rn.payment.api.model.AviaPaymentRequest
import com.ralrano.rn.payment.bridge.BridgeMgr
import com.ralrano.rn.payment.bridge.BridgeModule
import com.ralrano.rn.payment.eventbus.CreateOrderRspEvent
import com.ralrano.rn.payment.helper.BridgeHelper
import com.ralrano.rn.payment.helper.EnvironmentHelper
import com.ralrano.rn.payment.helper.GameConfigHelper
import com.ralrano.rn.payment.helper.TokenHelper
import com.ralrano.rn.payment.helper.TrackHelper
import com.ralrano.rn.payment.helper.VersionHelper
import com.ralrano.rn.payment.hotfix.BundleManager
import com.ralrano.rn.payment.ui.PaymentRnActivity
import java.util.Locale
import java.util.UUID
import org.json.JSONObject
import com.riskified.android_sdk.RiskifiedBeaconMain
import com.riskified.android_sdk.RiskifiedBeaconMainInterface
import org.greenrobot.eventbus.EventBus
import url.UrlBuilder

object AviaPaymentManager {

    private val TAG = "AviaPaymentManager"

    /**
     * Becomes true only as the last step of a start that did not throw, and no shown code sets it
     * back to false.
     */
    var isInit = false

    val RXBeacon: RiskifiedBeaconMainInterface = RiskifiedBeaconMain()

    /**
     * Bound to the main looper, so presentPaymentRN runs on the UI thread whatever thread
     * presentPayment was called from.
     */
    private var mainHandler = Handler(Looper.getMainLooper())

    /**
     * Copied from the config in start; presentPayment reports its early failures here, and nothing
     * is reported while it is null.
     */
    var delegate: AviaPaymentProtocol? = null

    /**
     * Throws before storing anything if appID, accessKey, secretKey or userToken is null or empty,
     * or if delegate is null, so earlier settings and isInit stay as they were.
     */
    @Throws(ParamWrongException::class)
    fun start(context: Context, config: AviaPaymentConfig) {
        if (TextUtils.isEmpty(config.appID) || config.delegate == null || TextUtils.isEmpty(
                config.accessKey
            ) || TextUtils.isEmpty(config.secretKey) || TextUtils.isEmpty(config.userToken)
        ) {
            throw ParamWrongException()
        }
        // The when is exhaustive over the environments: Test and Sandbox share one org id, and
        // Staging and Prod share another. This value goes only to startCyberSource;
        // config.sourceFlag is stored separately below.
        val sourceFlag: String = when (config.environment) {
            AviaPaymentEnvironment.AviaPaymentEnvironmentTest,
            AviaPaymentEnvironment.AviaPaymentEnvironmentSandbox -> {
                "YOUR_TEST_ORG_ID"
            }
            AviaPaymentEnvironment.AviaPaymentEnvironmentStaging,
            AviaPaymentEnvironment.AviaPaymentEnvironmentProd -> {
                "YOUR_PROD_ORG_ID"
            }
        }
        startCyberSource(context, sourceFlag)
        // Locale.ROOT makes lowercasing independent of the device language, so "GAME" becomes
        // "game" even under a Turkish locale.
        GameConfigHelper.sourceFlag = config.sourceFlag.lowercase(Locale.ROOT)
        GameConfigHelper.appId = config.appID
        TokenHelper.setBizToken(config.userToken)
        GameConfigHelper.paymentMode = config.environment
        GameConfigHelper.logMode = config.logMode
        GameConfigHelper.ak = config.accessKey
        GameConfigHelper.sk = config.secretKey
        delegate = config.delegate
        val env = context.getString(R.string.payment_bundle_base_url)
        BundleManager.getInstance().init(context)
        var bundle = BundleManager.getInstance().getCurrentBundle()
        // Uses the current bundle's version, or the built-in rnVersion when BundleManager has no
        // current bundle.
        VersionHelper.rnLastVersion = bundle?.getVersion() ?: VersionHelper.rnVersion
        // Reads sourceFlag back through gameConfig rather than from config, so it relies on the
        // assignment above having been made first.
        var loadUrl = UrlBuilder.build(
            env,
            VersionHelper.SDK_NAME,
            EnvironmentHelper.getEnv(),
            GameConfigHelper.gameConfig.sourceFlag,
            "2"
        )
        BundleManager.getInstance().loadBundle(loadUrl)
        // Set last, so any exception from the bundle or URL steps leaves the SDK marked
        // uninitialised.
        isInit = true
    }

    val version: String
        get() = "2.1.2"

    val bundleVersion: String
        get() = VersionHelper.rnLastVersion.ifEmpty {
            VersionHelper.rnVersion
        }

    fun requestPayment(context: Context, data: JSONObject) {
        // Wraps data in a CreateOrderRspEvent on the default EventBus, but only once
        // presentPaymentRN has set the ReactNative version; before that the data is dropped
        // without notice.
        when (VersionHelper.version) {
            VersionHelper.Version.ReactNative -> {
                val event = CreateOrderRspEvent()
                event.setData(data)
                EventBus.getDefault().post(event)
            }
            else -> {
            }
        }
    }

    /** 关闭支付页面 */
    fun dismissPayment() {
        when (VersionHelper.version) {
            VersionHelper.Version.ReactNative -> {
                // Does nothing when no bridge module is registered.
                BridgeMgr.getBridgeModule()?.sendCloseRnPageMessage()
            }
            else -> {
            }
        }
    }

    /** 更新玩家的用户 Token */
    fun updateUserToken(token: String?) {
        // Ignores a null or empty token and a token equal to the stored one, so a token can't be
        // cleared through this method.
        if (token.isNullOrEmpty()) return
        if (TokenHelper.getBizToken() == token) return
        TokenHelper.setBizToken(token)
        // The token is always stored, but it is pushed to the bridge only after React Native has
        // started.
        if (BridgeModule.rnStarted) {
            BridgeMgr.getBridgeModule()?.updateUserToken()
        }
    }

    /** 支付入口 */
    fun presentPayment(
        activity: Activity,
        product: AviaPaymentMainProduct,
        request: AviaPaymentRequest
    ) {
        if (isInit == false) {
            // Reports an open failure with null results and the OpenFailed code, then tracks it.
            // Any exception from building or sending the tracking JSON is caught, so the delegate
            // call is the only outcome the caller sees.
            delegate?.paymentManagerDidComplete(
                null, null, AviaException(
                    "payment not init",
                    AviaException.AviaPaymentErrorCodeOpenFailed
                )
            )
            try {
                val json = JSONObject()
                json.put("payment_msg", "not init")
                TrackHelper.track(activity, "deposit_payment_page_show_fail", json)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return
        }

        // Checks the token as stored at call time, so a token set through start or updateUserToken
        // passes.
        if (TokenHelper.getBizToken().isEmpty()) {
            delegate?.paymentManagerDidComplete(
                null, null, AviaException(
                    "token is empty",
                    AviaException.AviaPaymentErrorCodeOpenFailed
                )
            )
            try {
                val json = JSONObject()
                json.put("payment_msg", "token is empty")
                TrackHelper.track(activity, "deposit_payment_page_show_fail", json)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return
        }


        // The post returns at once, so the page opens only after the current main-thread work has
        // finished.
        mainHandler.post {
            presentPaymentRN(activity, product, request)
        }
    }

    /**
     * Synchronized together with the isShow flag, so repeated or concurrent calls open only one
     * page. isShow is set before the launch, and while it stays true every later call returns
     * immediately.
     */
    @Synchronized
    fun presentPaymentRN(
        activity: Activity,
        product: AviaPaymentMainProduct,
        request: AviaPaymentRequest
    ) {
        if (PaymentRnActivity.isShow) return

        PaymentRnActivity.isShow = true

        // Each presented page gets a fresh session id, such as "Sid_" followed by a random UUID.
        TrackHelper.sessionId = "Sid_${UUID.randomUUID()}"

        // Switching to ReactNative here is what enables requestPayment and dismissPayment.
        VersionHelper.version = VersionHelper.Version.ReactNative
        BridgeHelper.gameProduct = product
        BridgeHelper.setPayRequest(request)
        GameConfigHelper.countryCode = request.countryCode
        GameConfigHelper.currencyCode = request.currencyCode
        // A null language is stored as an empty string.
        GameConfigHelper.lang = request.lang ?: ""

        // Product, request and country, currency and language settings are stored before the
        // activity starts, so the page can read them. Extend data is handed to the bridge after
        // the launch.
        PaymentRnActivity.startActivity(activity)
        BridgeModule.setInitExtendData(request.extendData)
        BridgeModule.presentPaymentReactViewWrap()

        // If React Native still hasn't started after the wrap call, a bundle load failure is
        // tracked, but the page launch is not undone.
        if (!BridgeModule.rnStarted) {
            try {
                val json = JSONObject()
                json.put("payment_msg", "RN unload complete")
                TrackHelper.track(activity, "deposit_bundle_load_fail", json)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
