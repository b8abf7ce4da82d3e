/*
 * Wraps a 20,000-byte request body in the progress body, writes it to an in-memory sink, and
 * checks that every byte arrives. It also checks that the written count in the reports rises
 * strictly, ends at 20,000, and always comes with 20,000 as the total.
 */
package app.upload

import okhttp3.RequestBody.Companion.toRequestBody
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Test

class ProgressRequestBodyTest {
    @Test
    fun writingReportsBytesWrittenUpToTheTotal() {
        val reports = mutableListOf<Pair<Long, Long>>()
        val sink = Buffer()

        ProgressRequestBody(ByteArray(20_000) { 7 }.toRequestBody()) { written, total -> reports += written to total }
            .writeTo(sink)

        assertEquals(20_000L, sink.size)
        assertEquals(20_000L to 20_000L, reports.last())
        // The list equals its own sorted, de-duplicated copy only if the written counts rise
        // strictly, with no repeated report.
        assertEquals(reports.map { it.first }.sorted().distinct(), reports.map { it.first })
        assertEquals(setOf(20_000L), reports.map { it.second }.toSet())
    }
}
