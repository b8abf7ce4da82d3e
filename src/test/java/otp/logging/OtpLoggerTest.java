/*
 * Checks that OtpLogger.logInfo writes under the OTP_INFO tag, as ShadowLog captures it, only
 * while the static loggingEnabled flag is on.
 */
package otp.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OtpLoggerTest {
    @After
    public void switchOff() {
        // The flag is static and outlives the test, so it is set back off for later tests.
        OtpLogger.loggingEnabled = false;
    }

    @Test
    public void logsOnlyWhileSwitchedOn() {
        OtpLogger.logInfo("dropped");
        assertTrue(ShadowLog.getLogsForTag("OTP_INFO").isEmpty());

        OtpLogger.loggingEnabled = true;
        OtpLogger.logInfo("code sent");
        assertEquals(1, ShadowLog.getLogsForTag("OTP_INFO").size());
        assertEquals("code sent", ShadowLog.getLogsForTag("OTP_INFO").get(0).msg);
    }
}
