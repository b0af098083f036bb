package unnamed;

import java.util.Vector;

/**
 * The intervals of a timed node within one life-cycle step of its parent time
 * container. Without intervals the node is timed by an event (EventTiming).
 */
public class TimingGroup {
    private final ElasId parentElasId;
    private final Vector intervals = new Vector();

    public TimingGroup(ElasId parentElasId) {
        this.parentElasId = parentElasId;
    }

    /** The parent's step this group lies in; null at the top of the scene. */
    public ElasId getParentElasId() {
        return parentElasId;
    }

    public Vector getIntervals() {
        return intervals;
    }
}
