package unnamed;

/**
 * Names the XMT-A node that stands for an element in one life-cycle step.
 */
public abstract class NamedNodeConverter {
    private XmtoNode elementNode;

    public void init(XmtoNode elementNode) {
        this.elementNode = elementNode;
    }

    public abstract String getElementName();

    public abstract String getAttributeName();

    public abstract String lookupString(ElasId elasId);

    public XmtoNode getElementNode() {
        return elementNode;
    }
}
