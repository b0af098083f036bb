// Stand-in: part of the 2-D compositor, which is not in this code base; only what SceneManager calls.
package unnamed;

public class LayerRef {
    public LayerKind kind;

    public LayerKind resolveKind() {
        return kind;
    }
}
