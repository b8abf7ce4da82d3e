package app.telemetry

import app.core.getScope

/**
 * The scopes the SDK's flows are collected in.
 */
internal object SdkScopes {
    val defaultScope get() = getScope()

    fun eventScope() = ScopeHolder.singleScope
}
