package unnamed;

import java.awt.Dimension;
import java.util.StringTokenizer;

/**
 *  Applies the custom test attributes of a node to the converter settings.
 *  The node is disposed when a setting is rejected.
 */
public class CustomTestAttrMapper extends AbstractMapper {

  //////////////////////////////////////////////////////////
  //                                                      //
  // Class Scope Fields                                   //
  //                                                      //
  //////////////////////////////////////////////////////////

  /** Debug mode, logs trace messages when true. */
  private static boolean debug = false;


  //////////////////////////////////////////////////////////
  //                                                      //
  // Object Scope Fields                                  //
  //                                                      //
  //////////////////////////////////////////////////////////

  /** The mapped node. */
  private XmtoNode node = null;

  /** The mapped node as a holder of the attributes. */
  private CustomTestAttr attr = null;

  /** The settings receiving the attribute values. */
  private AttributeTarget test = null;



  //////////////////////////////////////////////////////////
  //                                                      //
  // Initializer methods                                  //
  //                                                      //
  //////////////////////////////////////////////////////////


  /**
   * Passes each non-empty attribute to the settings, stopping at the
   * first one that is rejected.
   */
  public void apply() {
    // Settings are applied in a fixed order; the first setter that returns false stops all later
    // ones and the node is disposed.
    boolean apply = true;


    String valueOfStr = attr.getSystemAudioDesc();
    if (valueOfStr != null && !valueOfStr.equals("")) {
      boolean value = false;
      // Any value other than "off", ignoring case, turns the switch on, so "on", "yes" and "1" all
      // give true.
      if (!valueOfStr.equalsIgnoreCase("off"))
        value = !value;
      apply = test.setFirstSwitch(value);
    }


    if (apply) {
      valueOfStr = attr.getSystemCaptions();
      if (valueOfStr != null && !valueOfStr.equals("")) {
        boolean value = false;
        if (!valueOfStr.equalsIgnoreCase("off"))
          value = !value;
        apply = test.setSecondSwitch(value);
      }
    }


    if (apply) {
      valueOfStr = attr.getSystemOverdubOrSubtitle();
      if (valueOfStr != null && !valueOfStr.equals("")) {
        boolean value = true;
        // Only "overdub", ignoring case, gives true; any other non-empty value gives false.
        if (!valueOfStr.equalsIgnoreCase("overdub"))
          value = !value;
        apply = test.setOverdubMode(value);
      }
    }


    if (apply) {
      valueOfStr = attr.getSystemBitrate();
      if (valueOfStr != null && !valueOfStr.equals("")) {
        try {
          // A value that is not an integer is skipped without changing apply, so processing
          // continues with the next attribute.
          int value = Integer.parseInt(valueOfStr);
          apply = test.setFirstNumber(value);
        } catch (Exception ex) {/*nop*/}
      }
    }


    if (apply) {
      valueOfStr = attr.getSystemScreenDepth();
      if (valueOfStr != null && !valueOfStr.equals("")) {
        try {
          int value = Integer.parseInt(valueOfStr);
          apply = test.setSecondNumber(value);
        } catch (Exception ex) {/*nop*/}
      }
    }


    //--- "heightXwidth"
    if (apply) {
      valueOfStr = attr.getSystemScreenSize();
      if (valueOfStr != null && !valueOfStr.equals("")) {
        // The separator is an uppercase "X" only, and exactly two tokens are required; "480x640"
        // or "480X640X2" is skipped.
        StringTokenizer booleans = new StringTokenizer(valueOfStr, "X");
        if (booleans.countTokens() == 2) {
          try {
            int height = Integer.parseInt(booleans.nextToken());
            int width = Integer.parseInt(booleans.nextToken());
            // The first token is the height and the second the width: "480X640" gives a Dimension
            // 640 wide and 480 high.
            Dimension dims = new Dimension(width, height);
            apply = test.setDimensions(dims);
          } catch (Exception ex) {/*nop*/}
        }
      }
    }


    if (apply) {
      valueOfStr = attr.getSystemCPU();
      if (valueOfStr != null && !valueOfStr.equals(""))
        apply = test.setFirstText(valueOfStr);
    }


    if (apply) {
      valueOfStr = attr.getSystemComponent();
      if (valueOfStr != null && !valueOfStr.equals(""))
        apply = test.setSecondText(valueOfStr);
    }


    if (apply) {
      valueOfStr = attr.getSystemOperatingSystem();
      if (valueOfStr != null && !valueOfStr.equals(""))
        apply = test.setThirdText(valueOfStr);
    }


    if (apply) {
      valueOfStr = attr.getSystemRequired();
      if (valueOfStr != null && !valueOfStr.equals(""))
        apply = test.setFourthText(valueOfStr);
    }


    //--- An empty value is passed on here
    if (apply) {
      valueOfStr = attr.getSystemLanguage();
      // Unlike the other texts, an empty fifth text is still passed to the settings; only null
      // skips it.
      if (valueOfStr != null)
        apply = test.setFifthText(valueOfStr);
    }


    //--- If not apply kill the whole thing
    if (!apply)
      node.dispose();
  }


  /**
   * Initializes the mapper with a context and a node holding the attributes.
   *
   * @param converter The converter context.
   * @param node The node holding the attributes.
   * @throws Exception The node does not hold the attributes.
   */
  public void init(XmtoToXmtaConverter converter, XmtoNode node)
    throws Exception {
    super.init(converter, node);
    if (!(node instanceof CustomTestAttr)) {
      if (debug)
        this.log(1, 0, new StringBuffer().
          append("PrnContainsCustomTestAttr.init()").append(" - ").
          append("element=").append(node).
          append(" is not an instance of IcustomTestAttr").
          toString());
      throw new Exception("");
    }


    //--- Cache standard objects
    this.attr = (CustomTestAttr)node;
    // Kept in this class's own field, separate from the one in AbstractMapper.
    this.node = node;
    // Settings are fetched once here; apply writes to this cached object.
    test = converter.getSettings();
  }
}
