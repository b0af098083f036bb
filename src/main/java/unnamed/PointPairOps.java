package unnamed;

import java.awt.geom.Point2D;
import java.util.Vector;

/**
 * Operations on a value for a PointPair number animation, such as a number
 * that specifies an X and Y coordinate pair. The x-y coordinates can
 * be animated as a group.
 *
 */

public class PointPairOps extends ValueOperations {

/**
 * Construct the object, and supply it with all of the parameters.
 *
 * @param start Start value for the mapper.
 * @param add The increment to add on top of the start value.
 * @param end The end value.
 * @param begin The begin value.
 * @param values Final values, if any.
 * @param method Interpolation method.
 * @param additiveType The additiveType attribute.
 * @param accumulateType The accumulateType attribute.
 * @param keySplines Any keyspline for the interpolation.
 * @param keyTimes Any times for the key values.
 * @param calcMode The interpolation animation mode.
 * @param repeatDur The repeat duration. May be null.
 * @param repCount The repeat count. May be null.
 */
  public PointPairOps (
    Object start,
    Object add,
    Object end,
    Object begin,
    Object[] values,
    String method,
    String additiveType,
    String accumulateType,
    Float[] keySplines,
    Float[] keyTimes,
    String calcMode,
    TimeValue repeatDur,
    TimeValue repCount,
    Float textLength,
    boolean alignmentBaseline) {

     super(start, add, end, begin, values, method,
       additiveType, accumulateType, keySplines, keyTimes,
       calcMode, repeatDur, repCount, textLength, alignmentBaseline);

} // constructor

/**
 * Create an array that is suitable for the type of value supported by the
 * class.
 *
 * @param size How many elements are needed.
 *
 * @return A suitable sized array of the required type.
 */
    public Object[] createArray(int size) {
        // Each value is a Vector of points, and each point is a Vector holding two Floats, x then
        // y.
        return new Vector[size];
       } // createArray

/**
 * Determine the total distance between two lists of points.
 *
 * @param a First entity.
 * @param b Second entity.
 *
 * @return The size of the difference.
 */
    public float difference(Object a, Object b) {

        Vector points1 = (Vector) a;
        Vector points2 = (Vector) b;

    // Run through all of the points and add up the distance between them.
        double distance = 0;
        // The length of a sets the loop. b must have at least as many points, or elementAt throws;
        // extra points in b are ignored, and an empty a gives 0.
        for (int i = 0; i < points1.size(); i++) {
            Vector point1 = (Vector) points1.elementAt(i);
            Vector point2 = (Vector) points2.elementAt(i);
            // The Euclidean distances of matching points are summed. For example, [(0,0),(1,1)]
            // against [(3,4),(1,1)] gives 5 + 0 = 5.
            double delta = Point2D.distance(((Float) point1.elementAt(0)).floatValue(), ((Float) point1.elementAt(1)).floatValue(),
              ((Float) point2.elementAt(0)).floatValue(), ((Float) point2.elementAt(1)).floatValue());
            distance += delta;
           }

        // The sum is kept as a double and narrowed to float only at the end.
        return (float) distance;
       } // difference method

/**
 * Perform a point addition on a node and a repeat element.
 * @param node Node being modified.
 * @param repeat The repeat value.
 *
 * @return The calculated result.
 */
    public Object add(Object node, Object repeat) {

        Vector items1 = (Vector) node;
        Vector items2 = (Vector) repeat;
        // New vectors are built and the inputs are left unchanged. For example, [(1,2)] plus
        // [(10,20)] gives [(11,22)].
        Vector results = new Vector();

    // For each item in the array, add the contents of the corresponding item.
        for (int i = 0; i < items1.size(); i++) {
            Vector point1 = (Vector) items1.elementAt(i);
            Vector point2 = (Vector) items2.elementAt(i);
            float X = ((Float) point1.elementAt(0)).floatValue();
            float Y = ((Float) point1.elementAt(1)).floatValue();
            float X2 = ((Float) point2.elementAt(0)).floatValue();
            float Y2 = ((Float) point2.elementAt(1)).floatValue();
            Float newX = new Float(X + X2);
            Float newY = new Float(Y + Y2);
            // Only the first two components of each point are used, so any further components are
            // dropped.
            Vector pairs = new Vector(2);
            pairs.addElement(newX);
            pairs.addElement(newY);
            results.add(pairs);
           } // for all contents

    // Return the results.
        return results;
       } // add method

} // PointPairOps class
