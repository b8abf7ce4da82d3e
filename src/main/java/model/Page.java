package model;

/** A page to load, as the repository holds it and the loader takes it. */
public class Page {
}
