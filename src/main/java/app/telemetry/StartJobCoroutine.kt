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
internal class StartJobCoroutine(private val events: BaseEvent, private val context: Context) {
    suspend operator fun invoke(entity: CoroutineScope) {
        // launch returns at once, so invoke does not wait for InitAction. The stored Job is the
        // event's handle on that work.
        events.collectionJob = entity.launch {
            InitAction(events, context).run()
        }
    }
}
