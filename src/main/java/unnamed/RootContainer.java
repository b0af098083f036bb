package unnamed;

/** Marks the box that holds the whole file: the search for a box class stops there. */
public interface RootContainer {
}
