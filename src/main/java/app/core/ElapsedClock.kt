package app.core

import android.os.SystemClock

object ElapsedClock {
    /**
     * Milliseconds since boot, deep sleep included; unaffected by clock changes.
     */
    fun now(): Long = SystemClock.elapsedRealtime()
}
