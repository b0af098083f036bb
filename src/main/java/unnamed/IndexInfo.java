package unnamed;

/**
 * Object descriptor id of a url entry; valid is false for a url that names no descriptor.
 */
public class IndexInfo {
    public boolean valid;
    public int index;
}
