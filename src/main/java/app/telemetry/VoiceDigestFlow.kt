/*
 * Turns each incoming request into a hex SHA-256 digest of the installed text-to-speech voices and
 * emits that string to the wrapped collector; the request itself is never read.
 */
package app.telemetry

import app.core.CertRequest
import kotlinx.coroutines.flow.FlowCollector
import java.security.MessageDigest

class VoiceDigestFlow(
    private val upstream: FlowCollector<String>,
    private val ttsHolder: TtsCollector
) : FlowCollector<CertRequest> {
    override suspend fun emit(value: CertRequest) {
        val tts = ttsHolder.textToSpeech
        val voices = tts.voices
        // No voices, or any exception while hashing, yields an empty string instead.
        val digest = if (voices.isNullOrEmpty()) "" else runCatching {
            val messageDigest = MessageDigest.getInstance("SHA-256")
            // Sorting first keeps the digest independent of the order in which the engine lists
            // voices.
            voices.sortedWith(VoiceNameComparator()).forEach { voice ->
                messageDigest.update(voice.name.toByteArray())
                messageDigest.update(voice.locale.toString().toByteArray())
                messageDigest.update(voice.quality.toString().toByteArray())
                messageDigest.update(voice.isNetworkConnectionRequired.toString().toByteArray())
                (voice.features?.sorted() ?: emptyList()).forEach { feature -> messageDigest.update(feature.toByteArray()) }
            }
            messageDigest.digest().joinToString("") { "%02x".format(it) }
        }.getOrDefault("")
        upstream.emit(digest)
    }
}
