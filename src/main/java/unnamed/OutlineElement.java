/*
 * Reads an outline element's color, style and width attributes, with color going through getColor,
 * and names the element through defId with an ElasId.
 */
package unnamed;

/**
 * The outline element: the LineProperties of a Material2D.
 */
public class OutlineElement extends DefsChildElement {

    protected String[] getAttributeNames() {
        // The three attribute names this element declares; the getters below read these same
        // names.
        return new String[] {"color", "style", "width"};
    }

    public String getUniqueName(ElasId elasId) {
        return defId(45, elasId);
    }

    public String getLineColor() {
        return getColor("color");
    }

    public String getLineStyle() {
        return get("style");
    }

    public String getWidth() {
        return get("width");
    }
}
