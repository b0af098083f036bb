package unnamed;

import java.util.Vector;

/**
 * MultiAngleValues holds the angles of a MultiAngle as an array of
 * float values in radians.
 */
public class MultiAngleValues {

  //////////////////////////////////////////////////////////
  //                                                      //
  // Object Scope Fields                                  //
  //                                                      //
  //////////////////////////////////////////////////////////

  /** The angles in radians. */
  private float[] values;


  //////////////////////////////////////////////////////////
  //                                                      //
  // Initializers                                         //
  //                                                      //
  //////////////////////////////////////////////////////////

  /**
   * Captures the radians values of the angles in the MultiAngle holder.
   *
   * @param values The parsed list of angles.
   */
  public MultiAngleValues(MultiAngle values) {
    // getAngles returns a copy, so the array reflects the angles at construction only.
    Vector list = values.getAngles();
    // An empty list gives an empty array rather than null, so values is never null after
    // construction.
    if (list == null || list.size() == 0) {
      this.values = new float[0];
      return;
    }


    //--- Capture the valueHolders.
    this.values = new float[list.size()];
    int size = this.values.length;
    for (int i=0; i < size; i++) {
      SingleAngle angle = (SingleAngle)list.get(i);
      // Order follows the MultiAngle list; tokens that failed to parse are already absent.
      this.values[i] = angle.getRadians();
    }
  }


  //////////////////////////////////////////////////////////
  //                                                      //
  // Accessor Methods                                     //
  //                                                      //
  //////////////////////////////////////////////////////////

  /**
   * Returns a copy of the radians values.
   *
   * @return Array of the angle values in radians.
   */
  public float[] getValues() {
    // A new array is returned so callers cannot change the stored values.
    float[] clone = new float[values.length];
    int size = clone.length;
    for (int i=0; i < size; i++)
      clone[i] = values[i];
    return clone;
  }

  /**
   * Returns the values separated by spaces, or an empty string
   * if there are none.
   *
   * @return String representation of the values.
   */
  public String toString() {
    if (values == null || values.length == 0)
      return "";

    StringBuffer buffer = new StringBuffer();
    // Values are joined by single spaces, not ";" as in MultiAngle, e.g. "1.5707964 0.7853982".
    buffer.append(values[0]);
    int size = values.length;
    for (int i=1; i < size; i++)
      buffer.append(" ").append(values[i]);
    return buffer.toString();
  }
}
