// Stand-in: part of the 2-D compositor, which is not in this code base; only what SceneManager calls.
package unnamed;

public interface Controller extends Peer {
    boolean isActive();

    boolean isSelectable();

    Model getModel();

    boolean isSelected();

    boolean hasChanges();

    void setShown(boolean shown);

    void attach(Binding binding);

    void setEffectAttached(boolean attached);
}
