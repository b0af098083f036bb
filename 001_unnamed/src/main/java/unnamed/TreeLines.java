package unnamed;

/**
 * The lines element: an IndexedLineSet2D.
 */
public class TreeLines extends TreePoints {

    protected String[] getAttributeNames() {
        return new String[] {"coord", "color", "colorPerVertex", "colorIndex", "coordIndex"};
    }

    protected int getSetType() {
        return 42;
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
