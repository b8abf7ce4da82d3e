package app.logging

import org.slf4j.Logger as d_2

/**
 * 名称：LoggerExt
 */


/** 快速判断是否启用 TRACE 日志 */
internal inline val d_2.isTraceEnabled: Boolean
    get() = isTraceEnabled()
