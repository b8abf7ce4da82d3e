/*
 * Checks that PageLoadTask loads the repository's pages, matching the page list in order and
 * count, but not while the dispatcher's posted block is still running. The block starts the task,
 * sleeps 300 ms and asserts that nothing has loaded yet.
 */
package app.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import dispatch.Dispatcher;
import model.Page;
import storage.PageRepository;

public class PageLoadTaskTest {
    @Test
    public void eachPageIsLoadedOnceInsideTheDispatchersSection() throws Exception {
        List<Page> pages = Arrays.asList(new Page(), new Page());
        PageLoader loader = new PageLoader();
        Dispatcher dispatcher = new Dispatcher();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        PageLoadTask task = new PageLoadTask(executor, new PageRepository(pages), loader, dispatcher);

        dispatcher.post(() -> {
            task.start();
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // The section is held here, so no page may load yet.
            assertTrue(loader.getLoaded().isEmpty());
            return null;
        });
        // shutdown still lets submitted loads finish, and waiting up to five seconds means the
        // final comparison sees all of them.
        executor.shutdown();
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));

        assertEquals(pages, loader.getLoaded());
    }
}
