package app.pages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import model.Page;

/** Loads pages, keeping each loaded page in the order it came. */
public class PageLoader {

    private final List<Page> loaded = new ArrayList<>();

    public void load(Page page, int attempt) {
        loaded.add(page);
    }

    public List<Page> getLoaded() {
        return Collections.unmodifiableList(loaded);
    }
}
