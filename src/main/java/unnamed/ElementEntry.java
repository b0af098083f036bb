/*
 * A list entry that holds one TimedNode as its target and returns it through getContent.
 */
package unnamed;

/**
 * One node of an ElementList.
 */
public class ElementEntry extends SimpleField implements ElementValue {
    public ElementEntry(TimedNode owner, int def, int type, int kind, String name) {
        super(owner, def, type, kind, name);
    }

    /**
     * The content must be a TimedNode or the cast throws.
     */
    public ElementEntry(ElementList list, Object content) {
        super(list);
        this.target = (TimedNode)content;
    }

    public Object getContent() {
        return target;
    }
}
