package app.logging

import org.slf4j.Logger as d_2
import org.slf4j.LoggerFactory as f_2

/**
 * 名称：LoggerKt
 */

internal inline fun getLogger2(name: String): d_2 {
    // Being inline, each call site calls f_2.getLogger directly.
    return f_2.getLogger(name)
}
