/*
 * Loops until its coroutine is cancelled: each pass sets the timer's next deadline one interval
 * ahead, then waits interval plus jitter seconds.
 */
package app.telemetry

import app.core.ElapsedClock
import kotlinx.coroutines.delay
import java.util.concurrent.TimeUnit

internal class PeriodicTimerTask(
    private val timer: RetryTimer,
) {
    suspend fun run() {
        delay(TimeUnit.SECONDS.toMillis((timer.intervalSeconds + timer.jitterSeconds).toLong()))
            while (true) {
                timer.nextDeadlineMillis =
                    ElapsedClock.now() + TimeUnit.SECONDS.toMillis(timer.intervalSeconds.toLong())
                // With an interval of 30 and jitter of 5 this waits 35,000 ms, although the
                // deadline was set only 30,000 ms ahead.
                delay(TimeUnit.SECONDS.toMillis((timer.intervalSeconds + timer.jitterSeconds).toLong()))
            }
        }
}
