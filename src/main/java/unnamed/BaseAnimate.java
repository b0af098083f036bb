package unnamed;

import java.util.Hashtable;

/**
 * The base of the animation elements (animate, animateColor, animateMotion,
 * set): it keeps their value attributes and finds the animated node, given by
 * targetElement or else the parent.
 */
public abstract class BaseAnimate extends TimingElement {
    private static final String[] ATTRIBUTES = {"targetElement", "attributeName", "from", "to", "by", "values",
                                                "keyTimes", "keySplines", "calcMode", "additive", "accumulate", "attributeType"};

    private Hashtable values = new Hashtable();

    public boolean setAttribute(String name, String value) {
        for (int i = 0; i < ATTRIBUTES.length; i++) {
            if (ATTRIBUTES[i].equals(name)) {
                values.put(name, value);
                return true;
            }
        }
        return super.setAttribute(name, value);
    }

    protected String get(String name) {
        return (String)values.get(name);
    }

    /** Checks the attributes once the tree is built. */
    public boolean checkAttributes() {
        return super.checkAttributes() && validate();
    }

    public boolean validate() {
        return true;
    }

    /** The animated node; null when it is not found or has no animatable attributes. */
    public XmtoNode getTargetNode() {
        String id = get("targetElement");
        Object node = id == null ? getParent() : getIdMap().get(id);
        return node instanceof AttributeProvider ? (XmtoNode)node : null;
    }

    public AttributeProvider getAttributeProvider() {
        return (AttributeProvider)getTargetNode();
    }

    /** The value a set gives its attribute. */
    public String getAttributeFieldType() {
        return get("to");
    }

    /** The DEF of the group that holds a set's nodes in one step. */
    public String getGroupId(ElasId elasId) {
        return defId("g", 22, elasId);
    }

}
