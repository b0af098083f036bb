// Stand-in: the player's TemporalTransform runtime node as Block sees it; playback is not in this code base, so it
// answers ready and done at once and takes no listeners.
package unnamed;

/**
 * Temporal transform node as Block sees it: the optimal duration (scale) and the stretch bounds
 * as factors of it. The node's playback behaviour is not part of this code base.
 */
public class I4dk extends TimedNode implements Source {
    public final DoubleProperty scale = new DoubleProperty(this, -1, -1, -1, null);
    public final Vector2Property bounds = new Vector2Property(this, -1, -1, -1, null);
    private float weight = 1.0f;

    public boolean isReady() {
        return true;
    }

    public boolean isDone() {
        return true;
    }

    public void reset() {
        weight = 1.0f;
    }

    /**
     * Speed at which the child plays: natural length over laid-out length.
     */
    public void setWeight(float weight) {
        this.weight = weight;
    }

    public float getWeight() {
        return weight;
    }

    public void addListener(Block block) {
    }

    public boolean processEvent(int index, Component component) {
        return true;
    }
}
