/*
 * Exercises the mobile authenticator's certificate flow against a local server. A GET to /attest
 * hands out a challenge, and a POST to /attest/android returns the leaf of the submitted chain as
 * the certificate, with a token. A POST to /auth returns a fresh token. Every answered request is
 * logged in calls as its method, path and query, so the tests can check which endpoints each step
 * reached and in what order. Setup installs the key-store provider and deletes the attestation
 * keys so each test starts with nothing stored, and refuse turns the attestation answer into a
 * 403.
 */
package attestation

import androidkeystore.AndroidKeyStoreProvider
import app.tls.NetworkConfiguration
import app.tls.NetworkHelper
import app.tls.SslConfiguration
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class MobileAuthenticatorTest {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val calls = mutableListOf<String>()
    private var refuse = false
    private val params = AuthParams(mobileUid = "2abc", siteId = "site-1")

    private fun HttpExchange.answer(status: Int, json: JSONObject) {
        // trim drops the trailing space when the request has no query, giving entries such as
        // "POST /attest/android".
        calls += "$requestMethod ${requestURI.path} ${requestURI.query ?: ""}".trim()
        val bytes = json.toString().toByteArray()
        sendResponseHeaders(status, bytes.size.toLong())
        responseBody.use { it.write(bytes) }
    }

    @Before
    fun start() {
        AndroidKeyStoreProvider.install()
        // Keys left by an earlier test would let fetchCertificate skip attestation and change the
        // expected call list.
        AttestationKeyStore().deleteAttestationKeys()
        server.createContext("/attest") { it.answer(200, JSONObject().put("challenge", "c-1")) }
        // Issues the leaf of the chain it was sent, the attested key's own certificate.
        server.createContext("/attest/android") { exchange ->
            val request = JSONObject(exchange.requestBody.readBytes().decodeToString())
            // Index 0 of the submitted chain is taken as the leaf.
            val leaf = request.getJSONObject("data").getJSONArray("certificateChain").getString(0)
            if (refuse) exchange.answer(403, JSONObject()) else exchange.answer(200, JSONObject().put("certificate", leaf).put("token", "t-1"))
        }
        server.createContext("/auth") { it.answer(200, JSONObject().put("token", "t-2")) }
        server.start()
    }

    @After
    fun stop() = server.stop(0)

    /**
     * Points the authenticator at the local server through a plain-HTTP helper whose SSL
     * configuration yields null.
     */
    private fun authenticator() = MobileAuthenticator(
        NetworkHelper(NetworkConfiguration("http://127.0.0.1:${server.address.port}"), SslConfiguration { null })
    ).apply {
        setEventAuthEnabled(true)
        setSessionTokenEnabled(true)
    }

    @Test
    fun attestsWithoutCertificateThenReusesTheStoredOne(): Unit = runBlocking {
        val first = authenticator()
        val certificate = first.fetchCertificate(params).getOrThrow()
        assertEquals(certificate, AttestationKeyStore().getCertificate())
        assertEquals("t-1", first.challengeFlow().value)
        // The query carries the mobile uid as u and the site id as sn, both taken from params.
        assertEquals(listOf("GET /attest u=2abc&sn=site-1", "POST /attest/android"), calls)

        assertEquals(certificate, first.fetchCertificate(params).getOrThrow())
        // Still two calls: with a stored certificate and a token already held, the second fetch
        // makes no request.
        assertEquals(2, calls.size)

        // A new authenticator has no token yet: it keeps the stored certificate and asks for one.
        val second = authenticator()
        assertEquals(certificate, second.fetchCertificate(params).getOrThrow())
        assertEquals("t-2", second.challengeFlow().value)
        // No new attestation happens; /auth is the only endpoint this authenticator reached.
        assertEquals("POST /auth", calls.last())
    }

    @Test
    fun refusedAttestationFails(): Unit = runBlocking {
        refuse = true
        assertTrue(authenticator().fetchCertificate(params).isFailure)
        // After a 403 nothing is kept: there is no stored certificate and no key to sign with.
        assertNull(AttestationKeyStore().getCertificate())
        assertNull(AttestationKeyStore().createSignature())
    }
}
