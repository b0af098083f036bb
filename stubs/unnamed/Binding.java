// Stand-in: part of the 2-D compositor, which is not in this code base; only what SceneManager calls.
package unnamed;

public abstract class Binding extends TimedNode {
    public Ref<NodeKind> typeRef = new Ref<NodeKind>();
    public Ref<Parent> parentRef = new Ref<Parent>();
    private Peer peer;

    public Peer getPeer() {
        return peer;
    }

    public void setPeer(Peer peer) {
        this.peer = peer;
    }
}
