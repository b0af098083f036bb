package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Maps a switch element by removing the children that are not selected.
 */
public class SwitchMapper2 extends AbstractMapper {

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

  /** The SwitchElement. */
  public SystemTests switchElement = null;

  /** Nodes held within the switch node. */
  public Vector children = new Vector();


  //////////////////////////////////////////////////////////
  //                                                      //
  // Mutator methods                                      //
  //                                                      //
  //////////////////////////////////////////////////////////

  /**
   *  Removes every child of the switch element except the first one.
   */
  public void apply() {
    if (debug)
      this.log(1, 0, "PrnSwitch.doMapping() - entered");


    //--- Get the switch children, keep the first
    children = switchElement.getChildren();
    // The first child, if there is one, is kept unconditionally.
    Enumeration entries = children.elements();
    if (entries.hasMoreElements())
      entries.nextElement();
    while (entries.hasMoreElements()) {
      XmtoNode child = (XmtoNode)entries.nextElement();
      switchElement.removeChild(child);
    }
    if (debug)
      this.log(1, 0, "PrnSwitch.doMapping() - exiting");
  }


  /**
   * Initializes the mapper with a context and a switch node.
   *
   * @param converter The converter context.
   * @param node The switch node.
   * @throws Exception The node is not a switch element.
   */
  public void init(XmtoToXmtaConverter converter, XmtoNode node)
    throws Exception {
    super.init(converter, node);
    if (!(node instanceof SystemTests)) {
      if (debug)
        this.log(1, 0, new StringBuffer().
          append("PrnSwitch.init()").append(" - ").
          append("element=").append(node).
          append(" is not an instance of SwitchElement").
          toString());
      throw new Exception("");
    }


    //--- Cache standard objects
    switchElement = (SystemTests)node;
    // Filtering runs during init, before apply removes all but the first child.
    this.filterChildren(node.getChildren());

    if (debug)
      this.log(1, 0, new StringBuffer().
      append("PrnSwitch.init()").append(" - ").
      append("switchElement  =").append(switchElement).
      toString());
  }


  /**
   * Removes the children whose key differs from the key of the first
   * ChoiceElement child.
   *
   * @param children The vector of all children.
   */
  private void filterChildren(Vector children) {
    int whichChoice     = 123;
    int nextChoiceIndex = 123;
    ChoiceElement choice = null;


    //--- Find the choice element
    for (int i=0; i < children.size(); i++)
      if (children.get(i) instanceof ChoiceElement) {
        choice = (ChoiceElement)children.get(i);
        break;
      }
    // Without a ChoiceElement child nothing is removed.
    if (choice == null)
      return;
    // The key of the first ChoiceElement decides which children stay; children with another key
    // are removed, and the choice itself always stays.
    whichChoice   = choice.getKey().intValue();
    if (children.size() > 1)
      nextChoiceIndex  = ((XmtoNode)children.get(1)).getKey().intValue();


    //--- Filter the nodes with non-matching keys
    for (int i=children.size()-1; i >= 0; i--) {
      // Walked from the end so removing index i does not shift children not yet visited.
      int selectedElement = choice.getKey();
      int index = ((XmtoNode)children.get(i)).getKey().intValue();
      if (index != selectedElement) {
        XmtoNode child = (XmtoNode)children.get(i);
        switchElement.removeChild(child);
        // The passed vector is trimmed along with the switch element so both stay in step.
        children.remove(i);
      }
    }
  }
}
