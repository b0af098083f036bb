package unnamed;

/**
 * The rectangle element: a Rectangle of the given size.
 */
public class TreeRectangle extends ShapeElement implements PointSource {
    private String size;

    public boolean setAttribute(String name, String value) {
        if ("size".equals(name)) {
            size = value;
            return true;
        }
        return super.setAttribute(name, value);
    }

    public String getSizeString() {
        return size;
    }

    /** Its size (Rectangle's default 2 2 when none is given); it is centered, so no translation. */
    public Vector2D[] getPointsWithTransition(boolean withTransition) {
        return new Vector2D[] {size == null ? new Vector2D(2, 2) : new Vector2D(size), new Vector2D()};
    }

    public String getUniqueId(ElasId elasId) {
        return defId("r", 16, elasId);
    }
}
