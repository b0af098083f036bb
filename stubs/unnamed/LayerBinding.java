// Stand-in: part of the 2-D compositor, which is not in this code base; only what SceneManager calls.
package unnamed;

public abstract class LayerBinding extends TimedNode {
    public LayerRef layerRef = new LayerRef();
    private Peer peer;

    public Peer getPeer() {
        return peer;
    }

    public void setPeer(Peer peer) {
        this.peer = peer;
    }
}
