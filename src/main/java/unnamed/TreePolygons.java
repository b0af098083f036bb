/*
 * Gives PointSetElement the attributes of an IndexedFaceSet2D. It adds getters for the texture
 * coordinates and their indices, and the id that defId builds for the texture coordinate node.
 */
package unnamed;

/**
 * The polygons element: an IndexedFaceSet2D, with texture coordinates.
 */
public class TreePolygons extends PointSetElement {

    protected String[] getAttributeNames() {
        return new String[] {"coord", "color", "colorPerVertex", "colorIndex", "coordIndex", "texCoord",
                             "texCoordIndex"};
    }

    protected int getSetType() {
        return 43;
    }

    public String getTextCoordPoints() {
        return get("texCoord");
    }

    public String getTextCoordId(ElasId elasId) {
        return defId("pt", 53, elasId);
    }

    public String getTextCoordIndex() {
        return get("texCoordIndex");
    }
}
