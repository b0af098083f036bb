package unnamed;

/**
 * Identifies one life-cycle step of a timed node: the node's timing key, the
 * index of the timing group in the node's list, the interval within that group
 * and the repeat within that interval.
 */
public class ElasId {
    private final Integer key;
    private final int groupIndex;
    private final int intervalIndex;
    private final int repeatIndex;

    public ElasId(Integer key, int groupIndex, int intervalIndex, int repeatIndex) {
        this.key = key;
        this.groupIndex = groupIndex;
        this.intervalIndex = intervalIndex;
        this.repeatIndex = repeatIndex;
    }

    /** The timing key of the node, the argument of TimingModel.getTimingGroups. */
    public Integer getKey() {
        return key;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public int getIntervalIndex() {
        return intervalIndex;
    }

    public int getRepeatIndex() {
        return repeatIndex;
    }

    public boolean equals(Object o) {
        if (!(o instanceof ElasId)) {
            return false;
        }
        ElasId e = (ElasId)o;
        return key.equals(e.key) && groupIndex == e.groupIndex
            && intervalIndex == e.intervalIndex && repeatIndex == e.repeatIndex;
    }

    public int hashCode() {
        return ((key.hashCode() * 31 + groupIndex) * 31 + intervalIndex) * 31 + repeatIndex;
    }

    public String toString() {
        return key + "_" + groupIndex + "_" + intervalIndex + "_" + repeatIndex;
    }
}
