/*
 * SFNode field: load resolves the decoded tree node into a runtime node through loadNode, and
 * copyFrom takes the target of another field.
 */
package unnamed;

/**
 * Field holding one node of any kind.
 */
public class SimpleField extends Widget {
    protected TimedNode target;

    public SimpleField(TimedNode owner, int def, int type, int kind, String name) {
        super(owner, def, type, kind, name);
    }

    protected SimpleField(Container list) {
        super(list);
    }

    public void load(SlotValue node) {
        // The cast requires the slot value to be a TreeNode.
        target = loadNode((TreeNode)node);
    }

    public TimedNode getTarget() {
        return target;
    }

    public void copyFrom(Visitor source) {
        target = ((Widget)source).getTarget();
    }
}
