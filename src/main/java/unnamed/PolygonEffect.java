/*
 * Keeps three attributes of the element (points, fineness and type) as strings and builds ids for
 * it through defId; any other attribute name goes to the superclass setAttribute.
 */
package unnamed;

import java.util.Hashtable;

/**
 * The curve element: a Curve2D through its points.
 */
public class PolygonEffect extends ShapeElement {
    private static final String[] ATTRIBUTES = {"points", "fineness", "type"};

    private Hashtable values = new Hashtable();

    public boolean setAttribute(String name, String value) {
        for (int i = 0; i < ATTRIBUTES.length; i++) {
            if (ATTRIBUTES[i].equals(name)) {
                // Each semicolon and the whitespace around it become one space, so "0 0; 10 5" is
                // stored as "0 0 10 5".
                values.put(name, value.replaceAll("\\s*;\\s*", " "));
                return true;
            }
        }
        return super.setAttribute(name, value);
    }

    public String getTypeIdKey(ElasId elasId) {
        return defId("cv", 44, elasId);
    }

    public String getPoints2() {
        return (String)values.get("points");
    }

    public String getPointsIdKey(ElasId elasId) {
        return defId("cp", 53, elasId);
    }

    public String getFineness() {
        return (String)values.get("fineness");
    }

    public String getType() {
        return (String)values.get("type");
    }
}
