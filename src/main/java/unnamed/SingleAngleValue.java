package unnamed;

/**
 * SingleAngleValue holds the radians value of a SingleAngle.
 */
public class SingleAngleValue {

  //////////////////////////////////////////////////////////
  //                                                      //
  // Object Scope Fields                                  //
  //                                                      //
  //////////////////////////////////////////////////////////

  /** The angle in radians. */
  private float value;


  //////////////////////////////////////////////////////////
  //                                                      //
  // Initializer methods                                  //
  //                                                      //
  //////////////////////////////////////////////////////////

  /**
   * Captures the radians value of the given angle.
   *
   * @param segmentAngle The parsed angle.
   */
  public SingleAngleValue(SingleAngle segmentAngle) {
    // The value is copied once here; a failed parse in segmentAngle yields 0.0 radians. A null
    // argument throws NullPointerException.
    this.value = segmentAngle.getRadians();
  }


  //////////////////////////////////////////////////////////
  //                                                      //
  // Accessor Methods                                     //
  //                                                      //
  //////////////////////////////////////////////////////////

  /**
   * Returns the radians value as a String.
   *
   * @return String representation of the radians value.
   */
  public String toString() {
    // Prints the bare radians with no unit suffix, e.g. 90deg gives "1.5707964".
    return String.valueOf(this.value);
  }
}
