package unnamed;

/**
 * The rectangle element: a Rectangle of the given size.
 */
public class TreeRectangle extends TransitionElement {
    private String size;

    public boolean setAttribute(String name, String value) {
        if ("size".equals(name)) {
            size = value;
            return true;
        }
        return super.setAttribute(name, value);
    }

    public String getSizeString() {
        return size;
    }

    public String getUniqueId(ElasId elasId) {
        return defId("r", 16, elasId);
    }
}
