/*
 * A scene node with seven typed ports: head, tail and items element lists, a string body, a
 * string-list foot, a child list slot and a boolean flag. processEvent selects the first entry of
 * the list slot, but only for events of type 6 while the flag is true. addChild attaches widgets
 * to the items list, and elements2 enumerates that list. propagate first calls the superclass. It
 * then reports this node to the handler when flag bit 2048 is set and passes the call down to
 * every item. When mode bit 64 is set, the items get this node as their scene and the current
 * transform as parent transform.
 */
package unnamed;

import java.util.Enumeration;

public final class I4lz extends Scene implements ChildMarker, Eventable, Renderable {
    public final ElementList headPort;
    public final ElementList tailPort;
    public final ElementList itemsPort;
    public final StringProperty bodyPort;
    public final StringListProperty footPort;
    public final ChildSlot listPort;
    public final BooleanProperty flagPort;

    public I4lz() {
        // The second int argument numbers the ports 0 to 6 in declaration order.
        this.headPort = new ElementList(this, -1, 0, -1, null);
        this.tailPort = new ElementList(this, -1, 1, -1, null);
        this.itemsPort = new ElementList(this, 0, 2, 0, null);
        this.bodyPort = new StringProperty(this, 1, 3, 1, null);
        this.footPort = new StringListProperty(this, 2, 4, 2, null);
        this.listPort = new ChildSlot(this, 3, 5, 3, null);
        this.flagPort = new BooleanProperty(this, -1, 6, -1, null);
    }

    public void selectFirstItem() {
        Step step = (Step)this.listPort.getItems().firstElement();
        if (step != null) {
            this.forwardEvent(step);
        }
    }

    public void onEnter() {
    }

    public boolean processEvent(int type, Component event) {
        // Only events on IN field 6 (activate) with the flag set select the first item. Every event is reported as
        // handled.
        if (event.getType() == 6 && this.flagPort.getValue()) {
            this.selectFirstItem();
        }
        return true;
    }

    @Override
    public Enumeration elements2() {
        return this.itemsPort.getItems().elements();
    }

    @Override
    public void addChild(int mode, int index, Widget child) {
        // The child is attached to itemsPort before insertion and must be an ElementEntry.
        child.attach(this.itemsPort);
        this.itemsPort.insertItem(mode, index, (ElementEntry)child);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    public void onExit() {
    }

    @Override
    public void onClose() {
    }

    public void setBounds(float x, float y, float width, float height) {
    }

    public void propagate(EventHandler handler, int flags, int mode, int depth, Transform transform, Style style, boolean visible, SceneListener listener, long time, Scene parentScene, Transform parentTransform) {
        Scene scene;
        super.propagate(handler, flags, mode, depth, transform, style, visible, listener, time, parentScene, parentTransform);
        // Mode bit 64 makes this node the scene and the current transform the parent transform for
        // its items.
        if ((mode & 64) != 0) {
            scene = this;
            parentTransform = transform;
        } else {
            scene = parentScene;
        }
        if ((flags & 2048) != 0) {
            handler.handleEvent(this, 2048, depth, transform, style, visible, scene, parentTransform);
        }
        // Items are visited in list order, each with the same handler, flags, depth and style.
        Enumeration enum_ = this.elements2();
        while (enum_.hasMoreElements()) {
            Widget widget = (Widget)enum_.nextElement();
            widget.propagate(handler, flags, mode, depth, transform, style, visible, listener, time, scene, parentTransform);
        }
    }
}
