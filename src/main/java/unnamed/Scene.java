package unnamed;

import java.util.Enumeration;

/**
 * A node that passes itself down as the scene of its children during traversal.
 */
public abstract class Scene extends TimedNode {
    public abstract Enumeration elements2();

    public abstract void addChild(int mode, int index, Widget child);

    public abstract boolean isEnabled();

    public abstract void onClose();
}
