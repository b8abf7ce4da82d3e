/*
 * Sets the simple SLF4J backend's level for one logger name through a system property before that
 * logger exists, then checks that getLogger keeps the name and that trace is on only for that
 * name.
 */
package app.logging

import app.logging.isTraceEnabled as traceOn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LoggerTest {
    @Test
    fun loggerByNameReportsWhetherTraceIsOn() {
        System.setProperty("org.slf4j.simpleLogger.log.game.trace", "trace")
        val traced = getLogger("game.trace")
        assertEquals("game.trace", traced.name)
        assertTrue(traced.traceOn)
        assertFalse(getLogger("game.quiet").traceOn)
    }
}
