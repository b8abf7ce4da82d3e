package storage;

import java.util.ArrayList;
import java.util.List;

import model.Page;

/** Holds the pages there are to load. */
public class PageRepository {

    private final List<Page> pages;

    public PageRepository(List<Page> pages) {
        this.pages = new ArrayList<>(pages);
    }

    public Iterable<Page> getPages() {
        return pages;
    }
}
