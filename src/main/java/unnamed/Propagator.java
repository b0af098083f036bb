package unnamed;

/**
 * Traversal of the runtime scene: each node reports itself to the handler for the mask bits it
 * answers to.
 */
public interface Propagator {
    void propagate(EventHandler eventHandler, int mask, int setupFlags, int action, Transform transform, Style style, boolean enabled, SceneListener listener, long timeMillis, Scene scene, Transform targetTransform);
}
