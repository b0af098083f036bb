package unnamed;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * LinePropertiesMapper reads values from an OutlineElement and fills them
 * into a LineProperties element.
 */
public class LinePropertiesMapper extends AppearanceFiller {

  /**
   * Creates a LineProperties element under the given parent, registers it
   * under its unique DEF name and copies the outline attributes into it.
   *
   * @param outNode          The node holding the collected values.
   * @param elasId           The id used to build the unique DEF name.
   * @param eisParentOutNode The parent element, nothing is done when null.
   */
  public void fillInLineProps(XmtoNode outNode, ElasId elasId,
          Element eisParentOutNode) {

    // Nodes that are not an OutlineElement are ignored.
    if (!(outNode instanceof OutlineElement)) {
      return;
    }
    OutlineElement node = (OutlineElement)outNode;
    // Cached
    Document doc = node.getDocument();
    Hashtable nameMap = node.getNameMap();

    // Checked after the cached lookups, so a null parent creates and registers nothing.
    if (eisParentOutNode == null)
      return;

    Element eisShade;
    eisShade = doc.createElement("LineProperties");
    String uniqueName = node.getUniqueName(elasId);
    eisShade.setAttribute("DEF", uniqueName);
    // The element is registered before its attributes are set; a name already in the map is
    // replaced by this element, and a null name would throw from Hashtable.
    nameMap.put(uniqueName, eisShade);
    eisParentOutNode.appendChild(eisShade);

    //--- LineProperties attributes

    String tmpStr = node.getLineColor();
    // A null value leaves the attribute unset; values are copied unchanged.
    if (tmpStr != null) {
      String value = eisShade.getAttribute("lineColor");
      if (value == null || !value.equals(tmpStr))
        eisShade.setAttribute("lineColor", tmpStr);
    }

    tmpStr = node.getLineStyle();
    if (tmpStr != null) {
      String value = eisShade.getAttribute("lineStyle");
      if (value == null || !value.equals(tmpStr))
        eisShade.setAttribute("lineStyle", tmpStr);
    }

    tmpStr = node.getWidth();
    if (tmpStr != null) {
      String value = eisShade.getAttribute("width");
      if (value == null || !value.equals(tmpStr))
        eisShade.setAttribute("width", tmpStr);
    }
  }


  /**
   * The toString method displays the contents of LinePropertiesMapper.
   */
  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("<MedOutline>");
    buf.append(super.toString());
    buf.append("</MedOutline>");
    return buf.toString();
  }
}
