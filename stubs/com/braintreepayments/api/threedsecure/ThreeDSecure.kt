/*
 * Stand-in for Braintree's 3-D Secure client and launcher (payment service, not rebuilt; no
 * gateway or card issuer is reached). A lookup of a nonce and amount always asks for the issuer's
 * challenge, which the launcher starts as an activity for a result; the card holder's answer, in
 * the result's "actionCode" extra (SUCCESS, FAILURE, CANCEL or ERROR), decides the verified nonce.
 * Nothing is paid.
 */
package com.braintreepayments.api.threedsecure

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import com.braintreepayments.api.core.BraintreeException
import java.util.UUID

class ThreeDSecureRequest {
    var amount: String? = null
    var nonce: String? = null
}

/** enrolled is whether the card is enrolled, status the authentication status. */
class ThreeDSecureInfo(
    val liabilityShifted: Boolean,
    val liabilityShiftPossible: Boolean,
    val enrolled: String,
    val status: String,
    val threeDSecureVersion: String? = "2.2.0",
    val wasVerified: Boolean = true,
    val cavv: String? = null,
    val dsTransactionId: String? = null,
    val eciFlag: String? = null,
    val xid: String? = null,
    val acsTransactionId: String? = null,
    val threeDSecureAuthenticationId: String? = null,
    val threeDSecureServerTransactionId: String? = null,
    val paresStatus: String? = null,
    val authenticationTransactionStatus: String? = null,
    val authenticationTransactionStatusReason: String? = null,
    val lookupTransactionStatus: String? = null,
    val lookupTransactionStatusReason: String? = null,
)

class ThreeDSecureNonce(
    val string: String,
    val threeDSecureInfo: ThreeDSecureInfo?,
    val bin: String? = null,
    val lastFour: String? = null,
    val expirationMonth: String? = null,
    val expirationYear: String? = null,
)

sealed class ThreeDSecurePaymentAuthRequest {
    class ReadyToLaunch(val request: ThreeDSecureRequest) : ThreeDSecurePaymentAuthRequest()

    class LaunchNotRequired(val nonce: ThreeDSecureNonce) : ThreeDSecurePaymentAuthRequest()

    class Failure(val error: Exception) : ThreeDSecurePaymentAuthRequest()
}

/** The challenge's outcome: the activity result of the issuer's page. */
class ThreeDSecurePaymentAuthResult(val request: ThreeDSecureRequest?, val resultCode: Int, val data: Intent?)

sealed class ThreeDSecureResult {
    class Success(val nonce: ThreeDSecureNonce) : ThreeDSecureResult()

    class Failure(val error: Exception) : ThreeDSecureResult()

    object Cancel : ThreeDSecureResult()
}

fun interface ThreeDSecurePaymentAuthRequestCallback {
    fun onThreeDSecurePaymentAuthRequest(result: ThreeDSecurePaymentAuthRequest)
}

fun interface ThreeDSecureTokenizeCallback {
    fun onThreeDSecureResult(result: ThreeDSecureResult)
}

fun interface ThreeDSecureLauncherCallback {
    fun onThreeDSecurePaymentAuthResult(result: ThreeDSecurePaymentAuthResult)
}

class ThreeDSecureClient(context: Context, private val authorization: String?) {
    private val main = Handler(Looper.getMainLooper())

    /** The lookup: answers later on the main thread, as the gateway would. */
    fun createPaymentAuthRequest(context: Context, request: ThreeDSecureRequest, callback: ThreeDSecurePaymentAuthRequestCallback) {
        // Braintree's lookup can end as LaunchNotRequired with no challenge; this stub never
        // returns it and checks only the authorization, the nonce and a positive amount, so "0" or
        // "abc" fails.
        main.post {
            val amount = request.amount?.toBigDecimalOrNull()
            callback.onThreeDSecurePaymentAuthRequest(
                when {
                    authorization.isNullOrEmpty() -> ThreeDSecurePaymentAuthRequest.Failure(BraintreeException("Authorization required"))
                    request.nonce.isNullOrEmpty() -> ThreeDSecurePaymentAuthRequest.Failure(BraintreeException("A nonce is required"))
                    amount == null || amount.signum() <= 0 -> ThreeDSecurePaymentAuthRequest.Failure(BraintreeException("The amount is invalid"))
                    else -> ThreeDSecurePaymentAuthRequest.ReadyToLaunch(request)
                }
            )
        }
    }

    fun tokenize(paymentAuthResult: ThreeDSecurePaymentAuthResult, callback: ThreeDSecureTokenizeCallback) {
        // Unlike the lookup, and unlike Braintree, this reaches no gateway and answers at once on
        // the caller's thread; RESULT_CANCELED wins over any action code, and FAILURE still gives
        // a nonce, with liability not shifted.
        val action = paymentAuthResult.data?.getStringExtra("actionCode")
        val shifted = action == "SUCCESS"
        callback.onThreeDSecureResult(
            when {
                paymentAuthResult.resultCode == Activity.RESULT_CANCELED || action == "CANCEL" -> ThreeDSecureResult.Cancel
                shifted || action == "FAILURE" -> ThreeDSecureResult.Success(
                    ThreeDSecureNonce(
                        "tokencc_" + UUID.randomUUID().toString().replace("-", ""),
                        ThreeDSecureInfo(shifted, true, "Y", if (shifted) "authenticate_successful" else "authenticate_failed"),
                    )
                )
                else -> ThreeDSecureResult.Failure(BraintreeException("3-D Secure authentication failed: $action"))
            }
        )
    }
}

class ThreeDSecureLauncher(activity: ComponentActivity, callback: ThreeDSecureLauncherCallback) {
    private var pending: ThreeDSecureRequest? = null
    private val launcher = activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        callback.onThreeDSecurePaymentAuthResult(ThreeDSecurePaymentAuthResult(pending, it.resultCode, it.data))
    }

    /** Opens the issuer's challenge. */
    fun launch(request: ThreeDSecurePaymentAuthRequest.ReadyToLaunch) {
        pending = request.request
        // Braintree shows the challenge through the card issuer's SDK; this stub starts an
        // activity for the CHALLENGE action, passing the amount and nonce as extras.
        launcher.launch(Intent(CHALLENGE).putExtra("amount", request.request.amount).putExtra("nonce", request.request.nonce))
    }

    companion object {
        const val CHALLENGE = "com.braintreepayments.api.threedsecure.CHALLENGE"
    }
}
