package app.logging

import org.slf4j.Logger

/**
 * 名称：LoggerExt
 */


/** 快速判断是否启用 TRACE 日志 */
internal inline val Logger.isTraceEnabled: Boolean
    get() = isTraceEnabled()
