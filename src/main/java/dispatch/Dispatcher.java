package dispatch;

import java.util.function.Supplier;

/**
 * Runs each posted block on the caller's thread inside one critical section, so that no two posted
 * blocks run at the same time.
 */
public class Dispatcher {

    private final Object lock = new Object();

    public <T> T post(Supplier<T> block) {
        synchronized (lock) {
            return block.get();
        }
    }
}
