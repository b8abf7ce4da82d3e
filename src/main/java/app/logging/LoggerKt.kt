package app.logging

import zc.d_2
import zc.f_2

/**
 * 名称：LoggerKt
 */

internal inline fun getLogger2(name: String): d_2 {
    // Being inline, each call site calls f_2.k directly.
    return f_2.k(name)
}
