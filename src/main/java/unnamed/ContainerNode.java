/*
 * A container node with a boolean head slot, a vector input slot, a child list and a boolean
 * output slot, which turns its component events into SceneListener callbacks. processEvent picks
 * the callback from the triggering component's type. getChildren exposes the child list, and
 * TimedNode.getFirstIndex reads that list when the cached result is rebuilt. propagate extends
 * TimedNode's walk so that the node also reports itself to an EventHandler, and SceneManager uses
 * that report to find and track containers.
 */
package unnamed;

import java.util.Vector;

public final class ContainerNode extends OwnedNode implements ChildMarker, Eventable {
    /**
     * Read by SceneManager.onNodeAttached: true moves this node to the front of the history, false
     * drops it from there.
     */
    public final BooleanProperty headSlot;
    public final Vector3Item inSlot;
    /**
     * Its items are what getChildren returns, the list TimedNode.getFirstIndex takes its first
     * step from.
     */
    public final ChildSlot childList;
    public final BooleanProperty outSlot;

    public ContainerNode() {
        this.headSlot = new BooleanProperty(this, -1, 0, -1, null);
        this.inSlot = new Vector3Item(this, 0, 1, 0, null);
        this.childList = new ChildSlot(this, 1, 2, 1, null);
        this.outSlot = new BooleanProperty(this, -1, -1, 2, null);
    }

    /**
     * Always returns true, whatever the component type. Without a listener, only the type 2 result
     * rebuild has any effect. Example: a type 2 component rebuilds the result and reports
     * deactivation, type 0 reports attachment, and type 5 reports activation.
     */
    @Override
    public boolean processEvent(final int index, final Component component) {
        switch (component.getType()) {
            default: {
                if (this.listener != null) {
                    this.listener.onNodeActivated(this);
                    break;
                }
                break;
            }
            case 0: {
                if (this.listener != null) {
                    this.listener.onNodeAttached(this);
                    break;
                }
                break;
            }
            case 2: {
                // The result is rebuilt before the listener hears of the deactivation, so a
                // listener reading getResult sees the new one.
                this.refreshResult(true);
                if (this.listener != null) {
                    this.listener.onNodeDeactivated(this);
                    break;
                }
                break;
            }
        }
        return true;
    }

    /**
     * Overrides the base version that throws NoSuchMethodError, so getFirstIndex and refreshResult
     * work on containers.
     */
    public Vector getChildren() {
        return this.childList.getItems();
    }

    /**
     * The base call runs first, so the listener and time offset are set before this node reports
     * itself under bits 0x10 and 0x100. SceneManager.addElementAt walks with mask 28, which has
     * 0x10 but not 0x100, so that walk yields only the mask 16 report.
     */
    @Override
    public void propagate(final EventHandler eventHandler, final int mask, final int setupFlags, final int action, final Transform transform, final Style style, final boolean enabled, final SceneListener sceneListener, final long timeMillis, final Scene scene, final Transform targetTransform) {
        super.propagate(eventHandler, mask, setupFlags, action, transform, style, enabled, sceneListener, timeMillis, scene, targetTransform);
        if ((mask & 0x10) != 0x0) {
            eventHandler.handleEvent(this, 16, action, transform, style, enabled, scene, targetTransform);
        }
        if ((mask & 0x100) != 0x0) {
            eventHandler.handleEvent(this, 256, action, transform, style, enabled, scene, targetTransform);
        }
    }
}
