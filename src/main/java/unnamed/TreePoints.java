package unnamed;

/**
 * The points element: a PointSet2D.
 */
public class TreePoints extends PointSetElement {

    protected String[] getAttributeNames() {
        return new String[] {"coord", "color"};
    }

    protected int getSetType() {
        return 41;
    }
}
