package app.permission

import kotlinx.coroutines.flow.MutableStateFlow
import permissions.PermissionManager

/**
 * Hands on the permission state after each request, to whoever watches it.
 */
object PermissionDispatcher {
    val state = MutableStateFlow<PermissionManager?>(null)

    fun dispatch(manager: PermissionManager) {
        state.value = manager
    }
}
