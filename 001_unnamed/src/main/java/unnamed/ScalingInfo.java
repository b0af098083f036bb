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
}
