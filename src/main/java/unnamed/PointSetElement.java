package unnamed;

import java.util.Hashtable;

/**
 * A set of points (points, lines, polygons): coordinates with optional colors,
 * and the indices of lines and polygons.
 */
public abstract class PointSetElement extends ShapeElement {
    private Hashtable values = new Hashtable();

    /** The attributes the element takes. */
    protected abstract String[] getAttributeNames();

    public boolean setAttribute(String name, String value) {
        String[] names = getAttributeNames();
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                values.put(name, value.replaceAll("\\s*;\\s*", " "));
                return true;
            }
        }
        return super.setAttribute(name, value);
    }

    protected String get(String name) {
        return (String)values.get(name);
    }

    /** The IdManager type of the point set node. */
    protected abstract int getSetType();

    public String getPointSetId(ElasId elasId) {
        return defId("p", getSetType(), elasId);
    }

    public String getPointsText() {
        return get("coord");
    }

    public String getPointId(ElasId elasId) {
        return defId("pc", 53, elasId);
    }

    public String getColor() {
        return get("color");
    }

    public String getColorId(ElasId elasId) {
        return defId("pk", 52, elasId);
    }

    public String getColorPerVertex() {
        return get("colorPerVertex");
    }

    public String getColorIndex() {
        return get("colorIndex");
    }

    public String getCoordIndex() {
        return get("coordIndex");
    }
}
