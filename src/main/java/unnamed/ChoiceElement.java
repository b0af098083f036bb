package unnamed;

/**
 * The layout element of the head; its metrics attribute tells whether the
 * scene is measured in pixels ("pixel", the default) or meters.
 */
public class ChoiceElement extends XmtoNode {
    private boolean pixelMetric = true;

    public boolean setAttribute(String name, String value) {
        if ("metrics".equals(name)) {
            pixelMetric = !"meter".equals(value);
            return true;
        }
        if ("type".equals(name)) {
            return true;
        }
        return super.setAttribute(name, value);
    }

    public boolean isPixelMetric() {
        return pixelMetric;
    }
}
