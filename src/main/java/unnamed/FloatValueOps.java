package unnamed;

/**
 * Operations on a value for a float-valued number animation.
 *
 */

public class FloatValueOps extends ValueOperations {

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
  public FloatValueOps (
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

     // All arguments are passed unchanged to ValueOperations.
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
        // Because the array's runtime type is Float[], storing any other type throws
        // ArrayStoreException.
        return new Float[size];
       } // createArray

/**
 * Determine the differences of two entities.
 *
 * @param a First entity.
 * @param b Second entity.
 *
 * @return The size of the difference.
 */
    public float difference(Object a, Object b) {

        // Both arguments must be non-null Float values, or a ClassCastException or
        // NullPointerException is thrown.
        float position1 = ((Float) a).floatValue();
        float position2 = ((Float) b).floatValue();
        float distance  = position1 - position2;
        // The result is the absolute difference, the same in either order: 2.5 and 4.0 give 1.5. A
        // NaN input gives NaN, since the check is false.
        if (distance < 0.0f) {
            distance = -distance;
           }

        return distance;
    } // difference method

/**
 * Perform a per-component addition on a node and a repeat element.
 * @param node Node being modified.
 * @param repeat The repeat value.
 *
 * @return The calculated result.
 */
    public Object add(Object node, Object repeat) {

        Object result = null;

        Float valAdd  = (Float) node;
        float val1    = valAdd.floatValue();
        Float repAdd  = (Float) repeat;
        float val2    = repAdd.floatValue();
        val1          += val2;
        // A new Float is returned and the inputs are left unchanged: 1.5 plus 2.0 gives 3.5.
        result = new Float(val1);

        return result;
    } // add method

} // FloatValueOps class
