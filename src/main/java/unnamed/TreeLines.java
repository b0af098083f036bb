/*
 * Gives PointSetElement the attributes an IndexedLineSet2D takes, and the set type number for it.
 */
package unnamed;

/**
 * The lines element: an IndexedLineSet2D.
 */
public class TreeLines extends PointSetElement {

    protected String[] getAttributeNames() {
        return new String[] {"coord", "color", "colorPerVertex", "colorIndex", "coordIndex"};
    }

    protected int getSetType() {
        return 42;
    }
}
