/*
 * Callback that receives each source a propagate walk reports, tagged with its mask bit.
 */
package unnamed;

public interface EventHandler {
    void handleEvent(final Object source, final int mask, final int action, final Transform transform, final Style style, final boolean enabled, final Scene scene, final Transform targetTransform);
}
