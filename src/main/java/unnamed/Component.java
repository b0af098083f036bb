package unnamed;

import java.util.Vector;

/**
 * A field of a runtime node. It knows its DEF, IN and OUT indices (-1 where the field has none)
 * and the fields its routes lead to. Fields built with an owner add themselves to the owner's
 * items, so the items stand in field order.
 */
public abstract class Component implements Visitor {
    protected TimedNode owner;
    private final int def;
    private final int type;
    private final int kind;
    private final String name;
    private final Vector routes = new Vector();

    public Component(TimedNode owner, int def, int type, int kind, String name) {
        this.owner = owner;
        this.def = def;
        this.type = type;
        this.kind = kind;
        this.name = name;
        if (owner != null) {
            owner.addItem(this);
        }
    }

    /**
     * IN index, -1 if the field takes no events.
     */
    public int getType() {
        return type;
    }

    /**
     * OUT index, -1 if the field sends no events.
     */
    public int getKind() {
        return kind;
    }

    /**
     * Takes the decoded value of the field; null leaves the field as it is, except where a
     * subclass says otherwise.
     */
    public abstract void load(SlotValue value);

    public abstract void copyFrom(Visitor source);

    public void connect(Component target, boolean enabled, int order) {
        routes.addElement(target);
    }

    public void disconnect(Component target, boolean enabled, int order) {
        routes.removeElement(target);
    }

    public void release() {
        routes.removeAllElements();
    }

    /**
     * Sends the field's value along each route: the target copies it and its node handles the
     * event.
     */
    public void fireChange(int slot, ValueEvent event) {
        for (int i = 0; i < routes.size(); i++) {
            Component target = (Component)routes.elementAt(i);
            target.copyFrom(this);
            if (target.owner != null) {
                target.owner.processEvent(slot, target);
            }
        }
    }
}
