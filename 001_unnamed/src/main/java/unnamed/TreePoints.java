package unnamed;

import java.util.Hashtable;

/**
 * The points element: a PointSet2D of coordinates with optional colors. Its
 * subclasses add the attributes of lines and polygons.
 */
public class TreePoints extends TransitionElement {
    private Hashtable values = new Hashtable();

    /** The attributes the element takes. */
    protected String[] getAttributeNames() {
        return new String[] {"coord", "color"};
    }

    public boolean setAttribute(String name, String value) {
        String[] names = getAttributeNames();
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                values.put(name, value);
                return true;
            }
        }
        return super.setAttribute(name, value);
    }

    protected String get(String name) {
        return (String)values.get(name);
    }

    /** The kind of point set: POINTS_. */
    protected int getSetType() {
        return 41;
    }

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
}
