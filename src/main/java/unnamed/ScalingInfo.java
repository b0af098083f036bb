package unnamed;

/**
 * Whether a node's duration may be stretched or shrunk (FlexTime); a fixed one
 * keeps its duration.
 */
public class ScalingInfo {
    private final boolean fixedStretch;
    private final boolean fixedShrink;

    public ScalingInfo(boolean fixedStretch, boolean fixedShrink) {
        this.fixedStretch = fixedStretch;
        this.fixedShrink = fixedShrink;
    }

    public boolean isFixedStretch() {
        return fixedStretch;
    }

    public boolean isFixedShrink() {
        return fixedShrink;
    }

    /** The TemporalTransform stretchMode: 0 keeps the duration, 1 scales it. */
    public String getStretchMode() {
        return fixedStretch ? "0" : "1";
    }

    /** The TemporalTransform shrinkMode: 0 keeps the duration, 1 scales it. */
    public String getShrinkMode() {
        return fixedShrink ? "0" : "1";
    }
}
