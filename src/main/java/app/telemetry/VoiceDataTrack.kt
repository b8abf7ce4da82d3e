/*
 * A special speech-data event that, when built, adds the voice hash to its properties under the
 * hash key.
 */
package app.telemetry

import android.content.Context

internal class VoiceDataTrack(
    private val voiceHash: String,
) : BaseEvent(DataType.SPEECH_DATA), Collector {
    override val isSpecial: Boolean
        get() = true

    override suspend fun buildPayload(context: Context) {
        properties.put("hash", voiceHash)
    }
}
