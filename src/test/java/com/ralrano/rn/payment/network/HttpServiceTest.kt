/*
 * Starts a one-route HTTP server on a free port for each gray() call and routes the sandbox
 * payment host to it. It then sets the sandbox mode, the game's ak and sk, and a biz token before
 * calling the service. The handler records the request's headers, keyed by lower-cased name with
 * the first value of each, and the request body. It answers with whatever JSON the test put in
 * answer. The server is stopped in a finally block, so a throwing call leaves no server running.
 */
package com.ralrano.rn.payment.network

import com.ralrano.rn.payment.api.enums.AviaPaymentEnvironment
import com.ralrano.rn.payment.helper.GameConfigHelper
import com.ralrano.rn.payment.helper.TokenHelper
import com.ralrano.rn.payment.network.rsp.GrayRsp
import com.ralrano.rn.payment.utils.ShaUtil
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testsupport.HttpsRoutes
import java.net.InetSocketAddress

/** The payment server's gray switch, signed with the game's keys, against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class HttpServiceTest {
    private var answer = ""
    private val headers = mutableMapOf<String, String>()
    private var body = ""

    private fun gray(): ApiResponse<GrayRsp> {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/pc/payment/sdkVersion/gray") { exchange ->
            exchange.requestHeaders.forEach { (k, v) -> headers[k.lowercase()] = v[0] }
            body = exchange.requestBody.readBytes().decodeToString()
            val bytes = answer.toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        HttpsRoutes.route("sandbox-payments.example", "http://127.0.0.1:${server.address.port}")
        GameConfigHelper.paymentMode = AviaPaymentEnvironment.AviaPaymentEnvironmentSandbox
        GameConfigHelper.ak = "ak1"
        GameConfigHelper.sk = "sk1"
        TokenHelper.setBizToken("tok1")
        try {
            return HttpService.gray(RuntimeEnvironment.getApplication())
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun grayIsSignedAndReadsTheHitGroupOrThrowsTheServersError() {
        answer = """{"code":200,"message":"ok","traceId":"t1","data":{"hitGroup":"RN_CASHDESK","hitMessage":"rn"}}"""
        assertEquals(GrayRsp.CASHDESK.RN, gray().data!!.hitGroup)
        assertEquals("{}", body)
        // The token is ak, a colon, then the hash of the body, sk and the security-data header
        // joined in that order. With body "{}" the hashed text is "{}sk1" followed by the header
        // value.
        assertEquals("ak1:" + ShaUtil.shaEncode(body + "sk1" + headers["security-data"]), headers["security-token"])
        assertEquals("tok1", headers["biz-token"])

        // A body with a non-200 code and no data must surface as an ApiException carrying the
        // server's code and trace id.
        answer = """{"code":401,"message":"bad token","traceId":"t2"}"""
        try {
            gray()
            // Reached only if gray returns normally, which fails the test.
            fail()
        } catch (e: ApiException) {
            assertEquals(401, e.code)
            assertEquals("t2", e.traceId)
        }
    }
}
