package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A mapper for the TextStyle2 node. Converted to a Text node.
 *
 */
public class StringMapper extends MediaElementMapper {

/**
 *  The debugging flag.
 */
    private static boolean debug = false;

/**
 * The string being converted.
 */
    private TextStyle2 string     = null;

/**
 * Whether the class lists have been initialized.
 */
    private static boolean classesInitialized2 = false;

/**
 * The Class for fontstyle.
 */
    private static Class fontStyleClass = null;

/**
 * Converts the geometry for the string.
 *
 * @param parent The DOM parent node.
 * @param elasId  The element context.
 *
 * @return The success status.
 */
    public boolean fillInGeometry(Element parent, ElasId elasId) {

    /*
     * Set up to construct a Text node.
     */
        Document xmtaDoc   = string.getDocument();
        Hashtable nameMap  = string.getNameMap();
        String keyName     = string.getStyleId(elasId);
        Element textNode   = xmtaDoc.createElement("Text");
        textNode.setAttribute("DEF", keyName);
        nameMap.put(keyName, textNode);

        // The text lines go through ValueParser.splitItems and TimeFormat.formatItems before being written.
        String lineVal = string.getTextLines();
        if (lineVal != null) {
            lineVal = TimeFormat.formatItems(ValueParser.splitItems(lineVal));
           }
        // The "string" attribute is set only when a value remains after that conversion; otherwise
        // it is omitted.
        if (lineVal != null) {
            textNode.setAttribute("string", lineVal);
           }

        parent.appendChild(textNode);

    /*
     * Set up to handle the fontStyle of the Text node.
     */
        Element fontStyle = xmtaDoc.createElement("fontStyle");
        // The fontStyle element is always appended, so it stays empty when there is no filler or
        // no TextAttributes child.
        textNode.appendChild(fontStyle);

    /*
     * Instantiate the FontStyle class.
     */
        AppearanceFiller fontFiller = null;
        // A new filler is created on every call. A missing or failing class leaves it null, and
        // the children are then not examined.
        if (fontStyleClass != null) {
            try {
                fontFiller = (AppearanceFiller) fontStyleClass.newInstance();
            } catch (Exception e) {
                if (debug) {
                     log(1, 0, "MedString.fillInGeometry() - Unable to create class=FontStyle exception=" + e);
                }
            }
        } // fontstyle class

    /*
     * Process all of the children that apply to appearance.
     */
        Enumeration enum1 = getNode().getChildren().elements();
        while(enum1.hasMoreElements()) {
            XmtoNode child = (XmtoNode) enum1.nextElement();
            if (fontFiller != null) {
               // Only the first TextAttributes child is used; the break skips any later ones.
               if (child instanceof TextAttributes) {
                    fontFiller.fillInFontStyle(child, elasId, fontStyle);
                    break;
                  }
              } // fontstyle attribute
          } // for each child

        // Always reports success, even without font style information.
        return true;
    } // converts the geometry for the string

/**
 * Complete the initialization of the node. Called last when initialized. Does
 * any remaining configuration work. Also initializes the class lists.
 *
 * @param converter The converter.
 * @param node    The node to initialize.
 *
 * @exception Exception When an error occurs.
 */
    public void init(XmtoToXmtaConverter converter, XmtoNode node)
        throws Exception {

        super.init(converter, node);

    // Initialize the class list transfers.
        if (!classesInitialized2) {
            // This flag and doTimingMapping are separate from the private ones in
            // MediaElementMapper, which super.init has already run. Lookup happens before the node
            // type check, so a rejected node still triggers it.
            doTimingMapping();
           }

    // Validate the class.
        if (!(node instanceof TextStyle2)) {
            if (debug) log(1, 0, "MedString.init() - element=" + node + " is not an instance of xmto2xmta.tree.string");
            throw new Exception("");
           } else {
            string = (TextStyle2) node;
            if (debug) {
                log(1, 0, "MedString.init() - treeString_=" + string);
            }
        }

    }

/**
 * Initialize the class lists of the node. Only done once for all of the MedString objects.
 */
    private void doTimingMapping() {

        if (classesInitialized2) {
           return;
           }
        // The flag is set before the lookup, so a failed lookup is never retried and font styles
        // are skipped from then on.
        classesInitialized2 = true;

    // Handle the classes for FontStyle.
        try {
            fontStyleClass = Class.forName("unnamed.FontStyleMapper");
        } catch (Exception e) {
            if (debug) {
                 log(1, 0,"MedString.initializeClassLists() - Unable to create classes for fontstyle exception=" + e);
            }
        }

      } // doTimingMapping method

    /**
     * Get a string representation of the object.
     *
     * @return Its string value.
     */
 public String toString() {

    StringBuffer buffer = new StringBuffer();

    buffer.append("<MedString>").append(super.toString()).append("</MedString>");

    return buffer.toString();
} // toString method

} // MedString class
