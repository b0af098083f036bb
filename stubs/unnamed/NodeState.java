// Stand-in: part of the 2-D compositor, which is not in this code base; only what SceneManager calls.
package unnamed;

public interface NodeState extends Peer {
    void bind(ContainerNode node);

    boolean needsFullRefresh();

    boolean isDirty();

    void invalidate(boolean full);
}
