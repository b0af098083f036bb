package unnamed;

/**
 * The circle element: a Circle of the given radius.
 */
public class BlurEffect extends TransitionElement {
    private String radius;

    public boolean setAttribute(String name, String value) {
        if ("radius".equals(name)) {
            radius = value;
            return true;
        }
        return super.setAttribute(name, value);
    }

    public String getRadius() {
        return radius;
    }

    public String getSourceKey(ElasId elasId) {
        return defId("c", 17, elasId);
    }
}
