package unnamed;

/**
 * Registers a custom test element with the conversion context.
 */
public class BctCustomTestMapper extends AbstractMapper {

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

  /** The custom test element being mapped. */
  public VisibilityElement customTest = null;

  /** The context the custom test is registered with. */
  public ConvertContext mapper = null;


  //////////////////////////////////////////////////////////
  //                                                      //
  // Initializer methods                                  //
  //                                                      //
  //////////////////////////////////////////////////////////


  /**
   *  Registers the custom test values with the context.
   */
  public void apply() {
    // apply must follow a successful init; before that customTest and mapper are null.
    if (debug)
      this.log(1, 0, "BctCustomTest.doMapping() - entered");


    //--- Get the custom test values
    String testId = customTest.getElementId();
    boolean defaultState = customTest.isDefaultState();
    // The override value passed on comes from isVisible. Arguments reach addCustomTest in the
    // order id, defaultState, override_, uid.
    boolean override_ = customTest.isVisible();
    String uid = customTest.getUid();

    if (debug) {
      StringBuffer buf = new StringBuffer();
      buf.append("BctCustomTest.doMapping() -");
      buf.append(" ").append(customTest.getElement().getNodeName());
      buf.append(" ").append("id").append("=\"").append(testId).append("\"");
      buf.append(" ").append("defaultState").append("=\"").append(defaultState).append("\"");
      buf.append(" ").append("override").append("=\"").append(override_).append("\"");
      buf.append(" ").append("uid").append("=\"").append(uid).append("\"");
      this.log(1, 0, buf.toString());
    }


    //--- Map the settings
    mapper.addCustomTest(testId, defaultState, override_, uid);
    if (debug)
      this.log(1, 0, "PrnCustomTest.doMapping() - entered");
  }


  /**
   * Initializes the mapper with a context and a custom test node.
   *
   * @param converter The converter context.
   * @param node The custom test node.
   * @throws Exception The node is not a custom test element.
   */
  public void init(XmtoToXmtaConverter converter, XmtoNode node)
    throws Exception {
    super.init(converter, node);
    // Only VisibilityElement nodes are accepted; others throw an Exception with an empty message,
    // after super.init has already stored converter and node.
    if (!(node instanceof VisibilityElement)) {
      if (debug)
        this.log(1, 0, new StringBuffer().
          append("BctCustomTest.init()").append(" - ").
          append("element=").append(node).append(" is not an instance of customTest").
          toString());
      throw new Exception("");
    }


    //--- Cache standard objects
    customTest = (VisibilityElement)node;
    // The context is fetched once here; apply registers with this cached object.
    mapper = converter.getContext();

    if (debug)
      this.log(1, 0, new StringBuffer().
      append("BctCustomTest.init()").append(" - ").
      append("custmTest_  =").append(customTest).
      toString());
  }
}
