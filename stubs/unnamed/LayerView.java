// Stand-in: part of the 2-D compositor, which is not in this code base; only what SceneManager calls.
package unnamed;

public class LayerView implements Layer, Peer {
    public LayerView(LayerBinding binding) {
    }

    public void finish() {
    }

    public void refresh() {
    }

    public void setActive(boolean active) {
    }

    public void detach() {
    }

    public void setEnabled(boolean enabled) {
    }
}
