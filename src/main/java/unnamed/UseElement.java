package unnamed;

/**
 * The use element: places again, with its own timing, an element of the defs
 * (xlink:href="#id").
 */
public class UseElement extends FieldNode {
    private String href;

    public boolean setAttribute(String name, String value) {
        if ("xlink:href".equals(name)) {
            href = value.startsWith("#") ? value.substring(1) : value;
            return true;
        }
        return super.setAttribute(name, value);
    }

    /** The element the use refers to; it gives the DEF name of its node in the defs. */
    public DefsAware getUsedElement() {
        return (DefsAware)getIdMap().get(href);
    }
}
