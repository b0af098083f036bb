package unnamed;

/**
 * Names the XMT-A node that stands for an element in one life-cycle step.
 */
public abstract class NamedNodeConverter {
    private ElementNode2 elementNode;

    public void init(ElementNode2 elementNode) {
        this.elementNode = elementNode;
    }

    public abstract String getElementName();

    public abstract String getAttributeName();

    public abstract String lookupString(ElasId elasId);

    public ElementNode2 getElementNode() {
        return elementNode;
    }
}
