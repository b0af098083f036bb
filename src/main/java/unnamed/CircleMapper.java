package unnamed;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A mapper for the circle node. Converted to a Circle node.
 *
 */

public class CircleMapper extends MediaElementMapper {

/**
 *  The debugging flag.
 */
    private static boolean debug = false;

/**
 * The circle being converted.
 */
    private BlurEffect circle    = null;

/**
 * Converts the geometry for the circle.
 *
 * @param parent The DOM parent node.
 * @param elasId  The element context.
 *
 * @return The success status.
 */
    public boolean fillInGeometry(Element parent, ElasId elasId) {

    /*
     * Set up to construct a Circle node.
     */
        Document xmtaDoc  = circle.getDocument();
        // The Circle gets its DEF from the source key and is entered in nameMap under it. An entry
        // with the same key is replaced.
        Hashtable nameMap = circle.getNameMap();
        String keyName    = circle.getSourceKey(elasId);
        Element circleE   = xmtaDoc.createElement("Circle");
        circleE.setAttribute("DEF", keyName);
        nameMap.put(keyName, circleE);

    /*
     * Set attributes of the radius. Only set if a change.
     */
        String radius = circle.getRadius();
        // When the node gives no radius, no radius attribute is written.
        if (radius != null) {
            String oldVal = circleE.getAttribute("radius");
            if (oldVal == null || !(oldVal.equals(radius))) {
                circleE.setAttribute("radius", radius);
               }
           }

        // The Circle is appended only after its attributes are set. Circle geometry always reports
        // success.
        parent.appendChild(circleE);

        return true;
    } // converts the geometry for the circle

/**
 * Configures the node.
 *
 * @param converter Reference to the converter.
 * @param node    Node to initialize.
 *
 * @exception Exception When an error occurs.
 */
    public void init(XmtoToXmtaConverter converter, XmtoNode node)
        throws Exception {

        super.init(converter, node);

    // Validate the class.
        if (!(node instanceof BlurEffect)) {
            if (debug) log(1, 0, "MedCircle.init() - element=" + node + " is not an instance of xmto2xmta.tree.circle");
            // A node that is not a BlurEffect is rejected, after super.init has already run.
            // circle stays null until init succeeds, so fillInGeometry needs a successful init
            // first.
            throw new Exception("");
           } else {
            circle = (BlurEffect) node;
            if (debug) {
                log(1, 0, "MedCircle.init() - treeCircle_=" + circle);
            }
        }

    }

    /**
     * Get a string representation of the object.
     *
     * @return Its string value.
     */
 public String toString() {

    StringBuffer buffer = new StringBuffer();

    buffer.append("<MedCircle>").append(super.toString()).append("</MedCircle>");

    return buffer.toString();
} // toString method

} // MedCircle class
