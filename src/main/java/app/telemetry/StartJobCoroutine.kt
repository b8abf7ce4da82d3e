/*
 * Launches InitAction for an event inside a caller-supplied scope.
 */
package app.telemetry

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Coroutine which starts [BaseEvent.collectionJob].
 */
internal class StartJobCoroutine(private val event: BaseEvent, private val context: Context) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // launch returns at once, so invoke does not wait for InitAction. The stored Job is the
        // event's handle on that work.
        event.collectionJob = scope.launch {
            InitAction(event, context).run()
        }
    }
}
