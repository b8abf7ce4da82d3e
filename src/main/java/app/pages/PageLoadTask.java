/*
 * Loads every page from a repository in two hops: start hands postLoadPages to the executor, which
 * posts loadPages to the dispatcher, which then loads each page.
 */
package app.pages;

import dispatch.Dispatcher;

import java.util.concurrent.Executor;

import storage.PageRepository;
import model.Page;

public class PageLoadTask {

    private final Executor executor;

    private final PageRepository pageSource;

    private final PageLoader pageLoader;

    private final Dispatcher dispatcher;

    PageLoadTask(
            Executor executor,
            PageRepository pageSource,
            PageLoader pageLoader,
            Dispatcher dispatcher
    ) {
        this.executor = executor;
        this.pageSource = pageSource;
        this.pageLoader = pageLoader;
        this.dispatcher = dispatcher;
    }

    private Object loadPages() {
        for (Page page : pageSource.getPages()) {
            // Pages load one at a time in the order the repository returns them, each with 1 as
            // the second argument.
            pageLoader.load(page, 1);
        }

        return null;
    }

    private void postLoadPages() {
        dispatcher.post(this::loadPages);
    }

    public void start() {
        executor.execute(this::postLoadPages);
    }
}
