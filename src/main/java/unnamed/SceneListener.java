/*
 * Callbacks through which nodes and widgets report scene changes. SceneManager implements them,
 * mostly by setting dirty flags that its update method later consumes. ContainerNode calls the
 * attach, activate and deactivate callbacks through the listener that TimedNode.propagate stores.
 */
package unnamed;

public interface SceneListener {
    void onNodeAttached(final TimedNode node);

    void onNodeActivated(final TimedNode node);

    void onNodeDeactivated(final TimedNode node);

    void onNodeDirty(final TimedNode node);

    void onElementAdded(final Widget widget);

    void onElementSet(final Widget widget);

    void setRange(final int start, final int end);

    void insertElement(final Widget widget);

    void markLayoutDirty();

    void setLocked(final boolean locked);

    void replaceController(final Binding binding);

    void markStructureDirty();

    void markSubtreeDirty();

    void markRefreshNeeded();

    void onNodeRemoved(final TimedNode node);

    void onNodeEntered(final TimedNode node);
}
