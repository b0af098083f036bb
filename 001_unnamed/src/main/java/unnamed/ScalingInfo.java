package unnamed;

/**
 * Whether a time container's duration may be scaled (FlexTime): a fixed axis
 * keeps its duration.
 */
public class ScalingInfo {
    private final boolean fixedX;
    private final boolean fixedY;

    public ScalingInfo(boolean fixedX, boolean fixedY) {
        this.fixedX = fixedX;
        this.fixedY = fixedY;
    }

    public boolean isFixedX() {
        return fixedX;
    }

    public boolean isFixedY() {
        return fixedY;
    }
}
