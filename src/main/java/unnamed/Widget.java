package unnamed;

/**
 * Node-valued field, or an entry of a node list. It builds its node through NodeFactory and passes
 * traversal on to it.
 */
public abstract class Widget extends Component {
    public Widget(TimedNode owner, int def, int type, int kind, String name) {
        super(owner, def, type, kind, name);
    }

    /**
     * Entry of a list: it belongs to the list's node but is not one of its fields.
     */
    public Widget(Container list) {
        super(null, -1, -1, -1, null);
        this.owner = list.owner;
    }

    public TimedNode loadNode(TreeNode node) {
        if (node == null) {
            return null;
        }
        TimedNode result = NodeFactory.readNode(node);
        if (result != null) {
            result.setElement(this);
        }
        return result;
    }

    public void attach(ElementList list) {
        this.owner = list.owner;
    }

    public TimedNode getTarget() {
        return null;
    }

    public void propagate(EventHandler eventHandler, int mask, int setupFlags, int action, Transform transform, Style style, boolean enabled, SceneListener listener, long timeMillis, Scene scene, Transform targetTransform) {
        TimedNode target = getTarget();
        if (target != null) {
            target.propagate(eventHandler, mask, setupFlags, action, transform, style, enabled, listener, timeMillis, scene, targetTransform);
        }
    }
}
