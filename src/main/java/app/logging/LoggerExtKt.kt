package app.logging

import zc.d_2

/**
 * 名称：LoggerExt
 */


/** 快速判断是否启用 TRACE 日志 */
internal inline val d_2.isTraceEnabled: Boolean
    get() = isTraceEnabled()
