/*
 * Keeps the name and content attributes of a meta element and passes any other attribute to the
 * parent's setAttribute.
 */
package unnamed;

/**
 * The meta element of the head: a name and its content.
 */
public class MetaElement extends XmtoNode {
    private String name;
    private String content;

    /**
     * Returns true when the attribute was taken here.
     */
    public boolean setAttribute(String attrName, String value) {
        if ("name".equals(attrName)) {
            name = value;
            return true;
        }
        if ("content".equals(attrName)) {
            content = value;
            return true;
        }
        return super.setAttribute(attrName, value);
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }
}
