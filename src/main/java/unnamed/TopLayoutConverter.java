package unnamed;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/*
 * <p>This class converts info from an XMT-O top-level layout that is
 * represented by class TopLayoutElement into the corresponding XMT-A
 * node(s) underneath the XMT-A root node (ie <SceneDescription>).</p>
 *
 * <p>A <size> node with the layout's pixel width and height is appended to
 * the command stream. If the layout has a background color, a <par> is
 * created that inserts a <Background2D> with that color and binds it
 * through a <Replace> command.</p>
 *
 * @see		TopLayoutElement
 *
 */
public class TopLayoutConverter extends AbstractMapping {

  /**
   * Set to true to trace entry and exit of apply and init through log level 1.
   */
  private static boolean debug = false;

  private TopLayoutElement treeTopLayout = null;
  private static ResourceBundle messages =
    ResourceBundle.getBundle("xmto2xmta.resources.Xmto2XmtaRes",
			     Locale.getDefault());

  /*
   * Convert the top layout background color into commands in XMT-A,
   * ie a <par> inserting and binding a <Background2D>
   */
  public boolean convertLayout() {

	  // Go get the background color; without one nothing is inserted
	  //
	  String backColor = treeTopLayout.getBackColor();
    // Null and empty both mean no background. That still counts as success, so only the size is
    // written.
    if (backColor == null || backColor.equals("")) {
      return true;
    }

	  Document document = treeTopLayout.getDocument();
	  Hashtable ids = treeTopLayout.getNameMap();
	  
	  // Go get the nearest enclosing <SceneDescription>
	  //
	  SceneDescriptionXml sceneDescription = null;
	  // Stops at the first SceneDescriptionXml going up from the parent, so the nearest enclosing
	  // scene is used.
	  for (TreeNode2 child = treeTopLayout.getParent(); child != null; child = child.getParent()) {
		  if (child instanceof SceneDescriptionXml) {
	      sceneDescription = (SceneDescriptionXml)child;
	      break;
	    }
	  }
	  // With no scene, the element is logged as unmapped under message "c". Argument 0 is its tag
	  // plus any id, e.g. name id="a1". It is then marked unmapped.
	  if (sceneDescription == null) {
	    String pattern = messages.getString("c");
 	    MessageFormat formatter = new MessageFormat(pattern);

 	    StringBuffer tagSB = new StringBuffer();
 	    tagSB.append(getNode().getElement().getNodeName());
 	    String nodeId = getNode().getElementId();
 	    if (nodeId != null && ! nodeId.equals(""))
 	      tagSB.append(" ").append("id").append("=\"").append(nodeId).append("\"");
 	    String unmapped = formatter.format(new Object[]{tagSB});
 	    log(3, 0, unmapped, getNode().getElement());
 	    treeTopLayout.dispose();
 	    return false;
	  }
	  
	  // Create a PAR
	  //
	  Element par = document.createElement("par");
	  // The par becomes the layout's command before its children exist. The Insert and the Replace
	  // are appended to it below, in that order.
	  treeTopLayout.addLeadingNode(par);

	  // Starts at time zero
	  //
	  par.setAttribute("begin", TimeFormat.format(0L));
	  
	  // Add an <Insert> container 
	  //
	  Element inserter = document.createElement("Insert");
	  // The Background2D goes under the node named by the scene's lookup key.
	  inserter.setAttribute("atNode", sceneDescription.getLookupKey2());
	  par.appendChild(inserter);

    // Add <Background2D> to container
    //
    Element back2D = document.createElement("Background2D");
    // A fresh id names the Background2D so the Replace below can address it. It is also entered in
    // the shared id table under the same key.
    String id = IdManager.nextId(24);
    back2D.setAttribute("DEF", id);
    ids.put(id, back2D);
    inserter.appendChild(back2D);
    back2D.setAttribute("backColor", backColor);
    
    // Add a <Replace> element setting set_bind = 'true'
    //
	  Element binder = document.createElement("Replace");
	  // Targets the DEF id set above, so this must use the same string.
	  binder.setAttribute("atNode", id);
	  binder.setAttribute("atField", "set_bind");
	  binder.setAttribute("value", "true");
	  par.appendChild(binder);
	  
    return true;
  }

  /*
   * Convert the top layout info into <size> and, if a background
   * color is given, into a bound <Background2D>
   * @see	SceneDescriptionXml#getCommandStream()
   */
  public void apply() {
    if (debug)
      log(1, 0,
	  "StrXMTO.doMapping() - entered convertElement=" +
	  getNode());

    boolean success;
    // The size comes first. If it fails, no scene encloses the layout, and the background would
    // fail the same way, so it is skipped.
    success = addSize();
    if (! success) {
      if (debug)
        log(1, 0,
	    "StrXMTO.doMapping() - exiting success=" + success);
      return;
    }

    success = convertLayout();
    if (debug)
      log(1, 0,
	  "StrXMTO.doMapping() - exiting success=" + success);
  }

 /*
  * Add <size> size info to <SceneDescription>
  */
 public boolean addSize() {
   SceneDescriptionXml sceneDescription = null;

   // Unlike convertLayout, this loop does not break. The last match, which is the outermost
   // SceneDescriptionXml, is kept.
   for (TreeNode2 child = treeTopLayout.getParent();
   child != null;
   child = child.getParent()) {
     if (child instanceof SceneDescriptionXml)
       sceneDescription = (SceneDescriptionXml)child;
   }
   if (sceneDescription == null) {
     String pattern = messages.getString("c");
 	 MessageFormat formatter = new MessageFormat(pattern);
 	 StringBuffer tagSB = new StringBuffer();
 	 tagSB.append(getNode().getElement().getNodeName());
 	 String nodeId = getNode().getElementId();
 	 if (nodeId != null && ! nodeId.equals(""))
 	   tagSB.append(" ").append("id").append("=\"").append(nodeId).append("\"");
 	 String unmapped = formatter.format(new Object[]{tagSB});
 	 log(3, 0, unmapped, getNode().getElement());
 	 treeTopLayout.dispose();
 	 return false;
   }

   String width = treeTopLayout.getWidth();
   String height = treeTopLayout.getHeight();
   Node commandStream = sceneDescription.getCommandStream();
   Document document = treeTopLayout.getDocument();
	  
   // Add <size> to command stream
   //
   Element size = document.createElement("size");
   // Width and height are copied as strings, with no parsing or range check here.
   size.setAttribute("pixelWidth", width);
   size.setAttribute("pixelHeight", height);
   commandStream.appendChild(size);

 return true;
 }
  
  /**
   *
   * @param   converter the converter this mapping belongs to.
   * @param   element the element that this converter is associated with.
   * @exception  thrown if element's class is not of valid type for this converter,
   *             ie <code>TopLayoutElement</code>
   */
  public void init(XmtoToXmtaConverter converter,  XmtoNode element)
    throws Exception
  {
    super.init(converter, element);

    // The base init has already run when a wrong element type is rejected.
    if (! (element instanceof TopLayoutElement)) {
      if (debug)
        log(1, 0,
	    "StrTopLayout.init() - element="+ element +" is not an instance of topLayout");
      throw new Exception("");
    }
    treeTopLayout = (TopLayoutElement)element;

    if (debug)
      log(1, 0,
	  "StrTopLayout.init() - treeTopLayout_ =" + treeTopLayout );
  }

  public String toString() {
    StringBuffer sb = new StringBuffer("<topLayout>");
    sb.append(super.toString());
    sb.append("</topLayout>");
    return sb.toString();
  }
}
