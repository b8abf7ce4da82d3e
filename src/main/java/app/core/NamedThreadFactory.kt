package app.core

import java.util.concurrent.ThreadFactory

/**
 * Daemon threads under the given name, so an idle SDK thread never keeps the process alive.
 */
class NamedThreadFactory(private val name: String) : ThreadFactory {
    override fun newThread(runnable: Runnable): Thread = Thread(runnable, name).apply { isDaemon = true }
}
