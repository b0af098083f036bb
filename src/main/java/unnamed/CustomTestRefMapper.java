package unnamed;

/**
 * Evaluates the customTest attribute of a node and disposes the node
 * when the test fails.
 */
public class CustomTestRefMapper extends AbstractMapper {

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
  public XmtoNode node = null;

  /** The mapped node as a holder of the customTest attribute. */
  public CustomTestRefAttr attr = null;

  /** The context evaluating the custom tests. */
  public ConvertContext test = null;


  //////////////////////////////////////////////////////////
  //                                                      //
  // Initializer methods                                  //
  //                                                      //
  //////////////////////////////////////////////////////////


  /**
   *  Evaluates the named custom test and disposes the node if it fails.
   */
  public void apply() {


    //--- Get the test name
    String switchTest = attr.getCustomTest();
    // Without a test name nothing is evaluated and the node is kept.
    if (switchTest == null || switchTest.equals(""))
      return;


    //-- Evaluate the test
    boolean testVal = test.evaluateCustomTest(switchTest);

    // Debug output lists the result and element name, and adds id and customTest only when they
    // are non-empty.
    if (debug) {
      StringBuffer buf = new StringBuffer();
      buf.append("PrnContainsCustomTestAttr.doMapping() -");

      buf.append(" test=").append(testVal).append(testVal ? " " : "");

      buf.append(" <").append(node.getElement().getNodeName());

      String tmpStr = node.getElementId();
      if (tmpStr != null && !tmpStr.equals(""))
        buf.append(" ").append("id").append("=\"").append(tmpStr).append("\"");

      tmpStr = attr.getCustomTest();
      if (tmpStr != null && !tmpStr.equals(""))
        buf.append(" ").append("customTest").append("=\"").append(tmpStr).append("\"");

      buf.append(">");
      this.log(1, 0, buf.toString());
    }
    // The node is disposed only when the named test evaluates false.
    if (!testVal)
      node.dispose();
  }


  /**
   * Initializes the mapper with a context and a node holding a customTest attribute.
   *
   * @param converter The converter context.
   * @param node The node holding the customTest attribute.
   * @throws Exception The node does not hold a customTest attribute.
   */
  public void init(XmtoToXmtaConverter converter, XmtoNode node)
    throws Exception {
    super.init(converter, node);
    // Non-matching nodes throw an Exception with an empty message, after super.init has already
    // stored converter and node.
    if (!(node instanceof CustomTestRefAttr)) {
      if (debug)
        this.log(1, 0, new StringBuffer().
          append("PrnContainsCustomTestAttr.init()").append(" - ").
          append("element=").append(node).append(" is not an instance of IcustomTestAttr").
          toString());
      throw new Exception("");
    }


    //--- Cache things in the event
    this.node = node;
    attr = (CustomTestRefAttr)node;
    // Fetched from converter.getContext(), as in BctCustomTestMapper, and cached for apply.
    test = converter.getContext();
  }
}
