package unnamed;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * SingleAngle converts a String that holds an angle with an optional unit
 * suffix ("deg", "rad" or "grad") to degrees, radians and grads.
 * A value without a suffix is taken as degrees.
 * <p>
 * Parse errors are collected and can be read with getErrors().
 */
public class SingleAngle {

  //////////////////////////////////////////////////////////
  //                                                      //
  // Class Scope Fields                                   //
  //                                                      //
  //////////////////////////////////////////////////////////

  /** Debug mode, write messages to System.out when debug==true. */
  private static boolean debug = false;


  //////////////////////////////////////////////////////////
  //                                                      //
  // Object Scope Fields                                  //
  //                                                      //
  //////////////////////////////////////////////////////////

  /** Angle unit, 0==undefined, 1==degrees, 2==radians, 3==grads. */
  private int angleUnit = 0;

  /** The angle in degrees. */
  private float degrees;

  /** The angle in radians. */
  private float radians;

  /** The angle in grads. */
  private float grads;

  /** Vector of error messages. */
  private Vector errors;


  //////////////////////////////////////////////////////////
  //                                                      //
  // Externalized Strings                                 //
  //                                                      //
  //////////////////////////////////////////////////////////

  /** Externalized text strings. */
  private static ResourceBundle messages =
    ResourceBundle.getBundle("xmtutil.resources.xmto.SFAngleRes",
    Locale.getDefault());


  //////////////////////////////////////////////////////////
  //                                                      //
  // Mutator methods                                      //
  //                                                      //
  //////////////////////////////////////////////////////////

  /**
   * Parses an angle attribute string.
   *
   * @param angle The angle attribute string.
   */
  public SingleAngle(String angle) {
    // Parsing happens once here; the class has no setters, so the converted values never change
    // after construction.
    parseAttribute(angle);
  }


  /**
   * Adds the error message to the error Vector.
   *
   * @param error The message of a parsing error; null or empty is ignored.
   */
  private void addError(String error) {
    // Null or empty messages are dropped, so errors stays null until the first real message and is
    // never an empty Vector.
    if (error == null || error.equals(""))
      return;
    if (errors == null)
      errors = new Vector();
    errors.add(error);
  }

  /**
   * Returns the error messages encountered during the parse.
   *
   * @return A Vector of error messages, or null if no error messages.
   */
  public Vector getErrors() {
    if (errors == null)
      return null;
    // A copy is returned so callers cannot add to or remove from this object's error list.
    return (Vector)errors.clone();
  }

  /**
   * Returns the angle in radians.
   *
   * @return The angle in radians.
   */
  public float getRadians() {
    return radians;
  }

  /**
   * Warnings do not occur within this class.
   *
   * @return Always returns null.
   */
  public Vector getWarnings() {
    return null;
  }

  /**
   * Parses the String representation of a single angle.
   *
   * @param values The angle attribute string.
   * @return True if no-error, otherwise false.
   */
  private boolean parseAttribute(String values) {

    //--- Init variables
    angleUnit = 0;


    //--- Decide the angle unit
    String testStr = values;
    if (testStr != null)
      testStr = testStr.trim();
    // Null or blank input records message "b" and leaves degrees, radians and grads at 0 with
    // angleUnit 0.
    if (testStr == null || testStr.equals("")) {
      this.addError(messages.getString("b"));
      return false;
    }

    // "grad" must be tested before "rad" because every string ending in "grad" also ends in "rad";
    // the other order would leave "100g", which does not parse.
    if (testStr.endsWith("deg")) {
      testStr = testStr.substring(0, testStr.length() - "deg".length());
      angleUnit = 1;

    } else if (testStr.endsWith("grad")) {
      testStr = testStr.substring(0, testStr.length() - "grad".length());
      angleUnit = 3;

    } else if (testStr.endsWith("rad")) {
      testStr = testStr.substring(0, testStr.length() - "rad".length());
      angleUnit = 2;

    } else
      angleUnit = 1;
    // Trimmed again so a space between number and unit, as in "90 deg", is accepted.
    testStr = testStr.trim();


    //--- Parse the string.
    float value;
    // A unit alone, such as "deg", leaves nothing to parse and records message "a" with the
    // original input.
    if (testStr.equals("")) {
      angleUnit = 0;
      this.addError(new MessageFormat(messages.getString("a")).format(new Object[] {values}));
      return false;

    } else {
      try {
        // Float.parseFloat also accepts exponent forms such as "1e2".
        value = Float.parseFloat(testStr);
      } catch (NumberFormatException ex) {
        if (debug) {
          StringBuffer msg = new StringBuffer();
          msg.append("SFAngle.parseAttribute()").append(" - ");
          msg.append("param=\"").append(values).append("\" ");
          msg.append("NumberFormatException=").append(ex);
          System.out.println(msg.toString());
          ex.printStackTrace();
        }
        // On any failure angleUnit is reset to 0 before returning false.
        angleUnit = 0;
        this.addError(new MessageFormat(messages.getString("a")).format(new Object[] {values}));
        return false;
      }
    }


    //--- Process the value.
    return this.setValue(value, angleUnit);
  }

  /**
   * Sets the unit and recalculates the other units from the parameter value.
   *
   * @param givenValue The value in the new unit.
   * @param unit       One of the 0 - undefined, 1 - degrees, 2 - radians, 3 - grads
   * @return           True if valid unit, False if undefined unit.
   */
  private boolean setValue(float givenValue, int unit) {
    Double temp;
    this.angleUnit = unit;

    // Each case derives the other two units from the given one: a full turn is 360 degrees, 2π
    // radians and 400 grads. Example: 90deg gives radians 1.5707964 and grads 100.0.
    switch (angleUnit) {
      case 1: // degrees
        this.degrees = givenValue;
        temp = new Double(Math.toRadians(degrees));
        this.radians = temp.floatValue();
        temp = new Double(radians/Math.PI * 200);
        this.grads = temp.floatValue();
        return true;

      case 2: // radians
        temp = new Double(Math.toDegrees(givenValue));
        this.degrees = temp.floatValue();
        this.radians = givenValue;
        temp = new Double(radians/Math.PI * 200);
        this.grads = temp.floatValue();
        return true;

      // Degrees are taken from the float radians, not from grads directly, so the result carries
      // float rounding: "100grad" gives radians 1.5707964 and degrees 90.0.
      case 3: // grads
        this.grads = givenValue;
        temp = new Double(grads/200.0 * Math.PI);
        this.radians = temp.floatValue();
        temp = new Double(Math.toDegrees(radians));
        this.degrees = temp.floatValue();
        return true;

      default:
        this.angleUnit = 0;
        return false;
    }
  }

  /**
   * Returns the degree String value of the angle.
   *
   * @return The String representation of the angle in "degree" units.
   */
  public String toString() {
    // Always reports degrees whatever unit was parsed, e.g. "1.5rad" prints as roughly 85.94deg;
    // the output can be parsed again by this class.
    return new StringBuffer().append(String.valueOf(degrees)).append("deg").toString();
  }
}
