package dispatch

import kotlinx.coroutines.CoroutineDispatcher

/** The coroutine dispatcher that background work such as [cache.DiskLruCache]'s cleanup runs on. */
typealias TaskDispatcher = CoroutineDispatcher
