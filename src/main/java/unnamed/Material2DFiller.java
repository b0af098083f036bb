package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A mapper for the Material node. Converted to a Material2D node.
 *
 */

public class Material2DFiller extends AppearanceFiller  {

/**
 *  The debugging flag.
 */
    private static boolean debug = false;

/**
 * Performs the mapping for the Material node.
 *
 * @param appearanceElement The appearance node.
 * @param elasId  The element context.
 * @param parent The parent node for the conversion.
 */
    public void fillInMaterial(XmtoNode appearanceElement, ElasId elasId, Element parent) {

    // Validate the class.
        if (!(appearanceElement instanceof MaterialNode)) {
            // An element that is not a MaterialNode is ignored and nothing is appended.
            return;
           }
        MaterialNode material = (MaterialNode) appearanceElement;

    // Set up to construct a Material2D node.
        Document xmtaDoc   = material.getDocument();
        Hashtable nameMap  = material.getNameMap();
        // A null parent means nothing is created or entered in nameMap.
        if (parent == null) {
            return;
           }
        Element matNode = xmtaDoc.createElement("Material2D");
        // The Material2D gets its DEF from the id key and is entered in nameMap, replacing any
        // element with the same key.
        String keyName = material.getIdKey(elasId);
        matNode.setAttribute("DEF", keyName);
        nameMap.put(keyName, matNode);
        parent.appendChild(matNode);

        // Each attribute is written only when the material gives a value, so missing values leave
        // the attribute absent.
        String emissiveVal = material.getEmissiveColor();
        if (emissiveVal != null) {
            String oldVal = matNode.getAttribute("emissiveColor");
            if (oldVal == null || !(oldVal.equals(emissiveVal))) {
                matNode.setAttribute("emissiveColor", emissiveVal);
                }
           }

        String filledVal = material.getFilled();
        if (filledVal != null) {
            String oldVal = matNode.getAttribute("filled");
            if (oldVal == null || !(oldVal.equals(filledVal))) {
                matNode.setAttribute("filled", filledVal);
                }
           }

        String transVal = material.getTransparency();
        if (transVal != null) {
            String oldVal = matNode.getAttribute("transparency");
            if (oldVal == null || !(oldVal.equals(transVal))) {
                matNode.setAttribute("transparency", transVal);
                }
           }

        // lineProps is always appended, so it stays empty when there is no outline child or the
        // filler fails.
        Element lineNode = xmtaDoc.createElement("lineProps");
        lineNode         = (Element) matNode.appendChild(lineNode);

    /*
     * Instantiate the line properties filler and apply it to the first outline child.
     */
            try {
                // The filler class is looked up again on every call. Any exception from the
                // lookup, the instantiation or the filling is caught, and the Material2D already
                // appended stays.
                AppearanceFiller lineFiller = (AppearanceFiller) Class.forName("unnamed.LinePropertiesMapper").newInstance();
                Enumeration enum1 = appearanceElement.getChildren().elements();
                while (enum1.hasMoreElements()) {
                    XmtoNode node = (XmtoNode) enum1.nextElement();
                    // Only the first OutlineElement child is used.
                    if (node instanceof OutlineElement) {
                        lineFiller.fillInLineProps(node, elasId, lineNode);
                        break;
                    }
                }
            } catch (Exception e) {
                if (debug) {
                     // The failure is reported only in debug mode, through the appearance element.
                     appearanceElement.reportError(1, 0, "MedMaterial.setMaterial() - Unable to create class=outline exception=" + e);
                }
            }

    } // performs the mapping for the Material node

    /**
     * Get a string representation of the object.
     *
     * @return Its string value.
     */
 public String toString() {

    StringBuffer buffer = new StringBuffer();

    buffer.append("<MedMaterial>").append(super.toString()).append("</MedMaterial>");

    return buffer.toString();
} // toString method

} // MedMaterial class
