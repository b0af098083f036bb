package unnamed;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/*
 * <p>This class converts info from an XMT-O meta that is represented by
 * class MetaElement into a <meta> node in the header of the enclosing
 * XMT-A scene description.</p>
 *
 * <p>The name and content of the XMT-O meta are copied to the attributes
 * of the XMT-A meta node:
 * <pre>
 * &lt;header&gt;
 *  &lt;meta name='...' content='...'/&gt;
 * &lt;/header&gt;
 * </pre>
 * </p>
 *
 * @see		MetaElement
 * @see		XmtoToXmtaConverter
 *
 */
public class MetaConverter extends AbstractMapping {

  private static boolean debug = false;

  private MetaElement treeMeta = null;
   private static ResourceBundle messages =  
    ResourceBundle.getBundle("xmto2xmta.resources.Xmto2XmtaRes",  
			     Locale.getDefault()); 

  /*
   * Convert the meta info into header meta in XMT-A, ie transpose
   * data from XMT-O to XMT-A
   * @see 	SceneDescriptionXml
   */
  public boolean convertMeta() {
    
	SceneDescriptionXml sceneDescription = null;

  	// No break, so the outermost SceneDescriptionXml above the meta is kept.
  	for (TreeNode2 child = treeMeta.getParent();
              child != null;
		 child = child.getParent()) {
          if (child instanceof SceneDescriptionXml) 
	        sceneDescription = (SceneDescriptionXml)child;
    }
  	// Without a scene there is no header to append to. The meta is logged and marked unmapped, and
  	// false is returned.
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
 	 treeMeta.dispose();
 	 return false;
    }

	Document document =  treeMeta.getDocument();
	// The node is attached to the header first and filled in afterwards. The resulting DOM is the
	// same either way.
	Element meta = document.createElement("meta");
	
	// Append to surrounding <header>
	//
	sceneDescription.getHeader().appendChild(meta);
	
	// Set attributes
	//
	meta.setAttribute("name", treeMeta.getName());
	// Name and content are copied from the XMT-O element unchanged and unchecked.
	meta.setAttribute("content", treeMeta.getContent());
    	  
    return true;
  }

  /*
   * Convert the meta info into header meta in XMT-A, ie transpose
   * data from XMT-O to XMT-A
   */
  public void apply() {
    if (debug)
      log(1, 0,
	  "StrMeta.doMapping() - entered convertElement=" +
	  getNode());
    
	boolean success;
    // The result only feeds debug logging. A failure is already recorded by dispose inside
    // convertMeta.
    success = convertMeta();
    
    if (debug)
      log(1, 0,
	  "StrMeta.doMapping() - exiting success=" + success);
   }
 
  /**
   *
   * @param   converter the converter this mapping belongs to.
   * @param   element the element that this converter is associated with.
   * @exception  thrown if element's class is not of valid type for this converter,
   *             ie <code>MetaElement</code>
   */
  public void init(XmtoToXmtaConverter converter, XmtoNode element)
    throws Exception
  {
    super.init(converter, element);

    // The base init has already run when a wrong element type is rejected.
    if (! (element instanceof MetaElement)) {
      if (debug)
        log(1, 0,
        "StrMeta.init() - element="+ element +" is not an instance of meta");
      throw new Exception("");
    }
    treeMeta = (MetaElement)element;
	
	if (debug)
     log(1, 0,
        "StrMeta.init() - treeMeta_=" + treeMeta);

  }

  public String toString() {
    StringBuffer sb = new StringBuffer("<meta>");
    sb.append(super.toString());
    sb.append("</meta>");
    return sb.toString();
  }
}
