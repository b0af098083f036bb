package unnamed;

/**
 * The circle element: a Circle of the given radius.
 */
public class BlurEffect extends ShapeElement implements PointSource {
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

    /** Its diameter (Circle's default radius 1 when none is given); it is centered, so no translation. */
    public Vector2D[] getPointsWithTransition(boolean withTransition) {
        double diameter = radius == null ? 2 : 2 * Double.parseDouble(radius.trim());
        return new Vector2D[] {new Vector2D(diameter, diameter), new Vector2D()};
    }

    public String getSourceKey(ElasId elasId) {
        return defId("c", 17, elasId);
    }
}
