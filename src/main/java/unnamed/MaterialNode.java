/*
 * Reads the material element's color, filled and transparency attributes. It reads color through
 * getColor and the other two as plain strings, and builds its id key with defId.
 */
package unnamed;

/**
 * The material element: a Material2D.
 */
public class MaterialNode extends DefsChildElement {

    protected String[] getAttributeNames() {
        return new String[] {"color", "filled", "transparency"};
    }

    public String getIdKey(ElasId elasId) {
        return defId(9, elasId);
    }

    /**
     * The color attribute is what this returns as the emissive color.
     */
    public String getEmissiveColor() {
        return getColor("color");
    }

    public String getFilled() {
        return get("filled");
    }

    public String getTransparency() {
        return get("transparency");
    }
}
