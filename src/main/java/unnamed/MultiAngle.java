package unnamed;

import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * MultiAngle parses a String that holds a ";" separated list of
 * single angles into a list of SingleAngle objects.
 * <p>
 * Angles that fail to parse are skipped and their error messages collected.
 */
public class MultiAngle {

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

  /** All parsed angles, elements are SingleAngle.    */
  private Vector angles = new Vector();

  /** Possible nonfatal errors encountered during this parse, or null, Strings.    */
  private Vector warnings;

  /** Possible non-recoverable errors encountered during this parse, or null, Strings. */
  private Vector errors;




  //////////////////////////////////////////////////////////
  //                                                      //
  // Externalized Strings                                 //
  //                                                      //
  //////////////////////////////////////////////////////////

  /** Externalized text strings. */
  private static ResourceBundle messages =
    ResourceBundle.getBundle("xmtutil.resources.xmto.MFAngleRes",
    Locale.getDefault());




  //////////////////////////////////////////////////////////
  //                                                      //
  // Mutator methods                                      //
  //                                                      //
  //////////////////////////////////////////////////////////

  /**
   * Parses the String representation of a list of angles.
   *
   * @param nodeS1r The String representation of an MFAngle attribute.
   */
  public MultiAngle(String nodeS1r) {
    // Parsing happens only here; later calls only read the results.
    parseAttribute(nodeS1r);
  }


  /**
   * Add a possible error encountered during parse.
   *
   * @param message The String message to add to errors.
   */
  private void addError(String message) {
    if (message == null || message.equals(""))
      return;
    if (errors == null)
      errors = new Vector();
    errors.add(message);
  }


  /**
   * Add a possible warning encountered during parse.
   *
   * @param message The String message to add to warnings.
   */
  private void addWarning(String message) {
    if (message == null || message.equals(""))
      return;
    if (warnings == null)
      warnings = new Vector();
    warnings.add(message);
  }


  /**
   * Get the list of angles.
   *
   * @return A copy of the Vector of SingleAngle objects.
   */
  public Vector getAngles() {
    // A copy is returned so callers cannot change the parsed list; the Vector is never null but
    // may be empty.
    return (Vector)angles.clone();
  }

  /**
   * Get the errors encountered during parse.
   *
   * @return The Vector of error Strings, or null if none.
   */
  public Vector getErrors() {
    return errors;
  }

  /**
   * Get the warnings encountered during parse.
   *
   * @return The Vector of warning Strings, or null if none.
   */
  public Vector getWarnings() {
    return warnings;
  }

  /**
   * Splits the attribute into angle tokens and parses each one.
   *
   * @param  nodeS1r The attribute to parse into angle tokens.
   * @return True if no error, otherwise false.
   */
  private boolean parseAttribute(String nodeS1r) {

    //--- Parse all tokens
    boolean result = true;
    // The attribute must not be null. StringTokenizer skips empty tokens, so "90;;45" and
    // ";90;45;" both yield two angles.
    StringTokenizer segments = new StringTokenizer(nodeS1r, ";");
    while (segments.hasMoreTokens()) {

      //--- Parse the segment
      String segment = segments.nextToken();
      // Surrounding spaces are removed before parsing, so "90 ; 45rad" is accepted.
      segment = segment.trim();
      SingleAngle segmentParser = new SingleAngle(segment);


      //--- Add any accumulated errors
      Vector segErrors = segmentParser.getErrors();
      // A token with errors is left out of angles, so later angles shift down and the list can be
      // shorter than the token count.
      if (segErrors != null && segErrors.size() != 0) {
        result = false;

        // This local errors shadows the field; addError still writes to the field.
        Enumeration errors = segErrors.elements();
        while (errors.hasMoreElements()) {
          String error = (String)errors.nextElement();

          this.addError(error);
          if (debug)
            System.out.println(new StringBuffer().
              append("MFAngle.parseAttribute()").append(" - ").
              append("invalid angle token=\"").append(segment).append("\" ").
              append("in angle attribute=\"").append(nodeS1r).append("\" ").
              append("error message=").append(error).
              toString());
        }
      } else
        angles.add(segmentParser);


      //--- Add any accumulated warnings
      Vector warnings = segmentParser.getWarnings();
      // Warnings are copied in token order, whether or not the token was accepted.
      if (warnings != null) {
        Enumeration errors = warnings.elements();
        while (errors.hasMoreElements()) {
          String error = (String)errors.nextElement();

          this.addWarning(error);
          if (debug)
            System.out.println(new StringBuffer().
              append("MFAngle.parseAttribute()").append(" - ").
              append("angle token=\"").append(segment).append("\" ").
              append("in angle attribute=\"").append(nodeS1r).append("\" ").
              append("warning message=").append(error).
              toString());
        }
      }

    }
    // False once any token failed, even if other tokens parsed.
    return result;
  }

  /**
   * Convert the MFAngle into a String representation.
   *
   * @return The ";" separated angles, or empty String if none.
   */
  public String toString() {
    if (angles == null || angles.size() == 0)
      return "";

    StringBuffer buf = new StringBuffer();
    // Angles are written back in degrees joined by ";", e.g. "90deg;1.5707964rad" becomes
    // "90.0deg;90.0deg"; dropped tokens do not appear.
    buf.append(((SingleAngle)angles.elementAt(0)).toString());
    int size = angles.size();
    for (int i=1; i < size; i++) {
      SingleAngle xmtValue = (SingleAngle)angles.elementAt(i);
      buf.append(";").append(xmtValue.toString());
    }
    return buf.toString();
  }
}
