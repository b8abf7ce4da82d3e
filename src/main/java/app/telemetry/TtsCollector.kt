package app.telemetry

import android.speech.tts.TextToSpeech
import android.speech.tts.Voice

/**
 * The text-to-speech engine whose installed voices are digested.
 */
class TtsCollector(val textToSpeech: TextToSpeech)

/**
 * Orders voices by name, so the digest does not depend on the engine's order.
 */
class VoiceNameComparator : Comparator<Voice> {
    override fun compare(first: Voice, second: Voice): Int = first.name.compareTo(second.name)
}
