package app.logging

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * 名称：LoggerKt
 */

internal inline fun getLogger(name: String): Logger {
    // Being inline, each call site calls LoggerFactory.getLogger directly.
    return LoggerFactory.getLogger(name)
}
