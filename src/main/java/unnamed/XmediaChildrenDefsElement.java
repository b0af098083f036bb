/*
 * Runs the timing step for defs children: apply calls doTimingMapping, which for a node that is a
 * defs root builds a par element beginning at time zero, holding an Insert aimed at the parent
 * group's unique id and containing the Shape from the subclass's createShape. The par is handed to
 * the tree node through addLeadingNode. init must run first to check and store the node that every
 * other method reads.
 */
package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base for defs children that are inserted into their group at time zero.
 */
abstract public class XmediaChildrenDefsElement extends AbstractMapper {

  private static boolean debugEnabled_ = false;

  /**
   * Set only by init; appendInsert and doTimingMapping dereference it.
   */
  private DefsChildElement treeXmediaChild;

  /**
   * Returns false with no output unless the node is a defs root and its parent is a
   * GroupElementInfo.
   */
  public boolean appendInsert() {

    Document xmtaDocument = treeXmediaChild.getDocument();
    TreeNode2 refNode = treeXmediaChild.getParent();

    if (!treeXmediaChild.isDefsRoot()) return false;

    // Move inside Insert
    if (!(refNode instanceof GroupElementInfo)) return false;

    String uniqueId = ((GroupElementInfo)refNode).getUniqueId(null);

    Element parElement = xmtaDocument.createElement("par");

    // The par is handed over before its begin attribute and Insert child are set.
    treeXmediaChild.addLeadingNode(parElement);

    // Formatting 0L gives the time-zero begin value, so the insert happens as soon as the par
    // starts.
    parElement.setAttribute("begin", TimeFormat.format(0L));

    Element insertElement = xmtaDocument.createElement("Insert");

    insertElement.setAttribute("atNode", uniqueId);

    parElement.appendChild(insertElement);

    // createShape is the subclass hook; for FontStyleElement it is a Shape whose Text carries a
    // newly DEF'd FontStyle.
    insertElement.appendChild(createShape());
            
    return true;
  }

  /**
   * Create the Shape element.
   */
  abstract public Element createShape();

  /**
   * Create the DEF'd node: a FontStyle, Material2D, LineProperties or MaterialKey element.
   */
  abstract public Element createDefNode();

  /**
   * Convert the element in place.
   */
  public void apply() {
    
    if (debugEnabled_) log(1, 0,
                           "XchXmediaChildrenDefsElement.doMapping() - " +
                           "entered convertElement=" + getNode());
    
    boolean success = true;
    
    // The result of doTimingMapping is only logged; apply returns nothing either way.
    success = doTimingMapping();

    if (debugEnabled_) log(1, 0,
                           "XchXmediaChildrenDefsElement.doMapping() - " +
                           "exiting success=" + success);
    return;
  }

  /**
   * Convert the xmediaChild.
   */
  private boolean doTimingMapping() {

    if (debugEnabled_) log(1, 0,
                           "XchXmediaChildrenDefsElement.doTimingMapping() - " +
                           "entered", getNode().getElement());

    // Both branches return true; appendInsert's result, including its false cases, is discarded.
    if (treeXmediaChild.isDefsRoot()) {

      appendInsert();

      if (debugEnabled_) log(1, 0,
                             "XchXmediaChildrenDefsElement.doTimingMapping() - " +
                             "exiting success=true");
      
      return true;
    }
    
    if (debugEnabled_) log(1, 0,
                           "XchXmediaChildrenDefsElement.doTimingMapping() - " +
                           "exiting success=true");
    return true;
  }

  /**
   * Set initialize the xmediaChild.
   */
  public void init(XmtoToXmtaConverter converter,
                   XmtoNode node) throws Exception {
    super.init(converter, node);

    // Any other node kind makes init throw, leaving treeXmediaChild unchanged.
    if (!(node instanceof DefsChildElement)) {
      if (debugEnabled_) log(1, 0,
                             "XchXmediaChildrenDefsElement.init() - " +
                             "element=" + node +
                             " is not an instance of XmediaChildrenDefsElement");
      throw new Exception("");
    }

    treeXmediaChild = (DefsChildElement)node;
    
    if (debugEnabled_) log(1, 0,
                           "XchXmediaChildrenDefsElement.init() - " +
                           "treeXmediaChild_=" + treeXmediaChild);
  }
}
