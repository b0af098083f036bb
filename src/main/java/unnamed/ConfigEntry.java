/*
 * Keeps the name and value attributes of a param element; setAttribute returns true for those two
 * and hands any other attribute to the parent class.
 */
package unnamed;

/**
 * The param element: a name and a value for its parent.
 */
public class ConfigEntry extends XmtoNode {
    private String name;
    private String value;

    public boolean setAttribute(String attrName, String attrValue) {
        if ("name".equals(attrName)) {
            name = attrValue;
        } else if ("value".equals(attrName)) {
            value = attrValue;
        } else {
            return super.setAttribute(attrName, attrValue);
        }
        return true;
    }

    public String getName() {
        return name;
    }

    /**
     * Null until a value attribute is set.
     */
    public String getValue() {
        return value;
    }
}
