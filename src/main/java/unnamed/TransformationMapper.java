package unnamed;

import org.w3c.dom.Element;

/**
 * TransformationMapper reads values from a TransformationNode and copies
 * them into the Switch and Transform elements.
 */
public class TransformationMapper extends AppearanceFiller {

  /**
   * Copies the attribute values the TransformationNode has collected into
   * the given elements.  An attribute is only set when it is not already
   * equal to the collected value.
   *
   * @param transform     The node holding the collected values.
   * @param eisSwitch     The element receiving the whichChoice attribute, or null.
   * @param eisTransform1 The element receiving the transform attributes, or null.
   * @param eisTransform2 The element receiving the value attribute, or null.
   */
  public void fillInTextureTransform(XmtoNode transform, Element eisSwitch,
    Element eisTransform1, Element eisTransform2) {

    // Any node other than a TransformationNode is ignored, so callers can pass any XmtoNode
    // without checking its type first.
    if (!(transform instanceof TransformationNode)) {
      return;
    }
    TransformationNode node = (TransformationNode)transform;

    // Each target element is optional; a null element skips only the attributes it would receive.
    if (eisTransform2 != null) {
      String tmpStr = node.getValue();
      // A null collected value leaves the existing attribute as it is, so only values the node
      // actually collected are written.
      if (tmpStr != null) {
        String value = eisTransform2.getAttribute("value");
        if (value == null || !value.equals(tmpStr))
          eisTransform2.setAttribute("value", tmpStr);
      }
    }


    if (eisSwitch != null) {
      String tmpStr = node.getWhichChoice();
      if (tmpStr != null) {
        String value = eisSwitch.getAttribute("whichChoice");
        if (value == null || !value.equals(tmpStr))
          eisSwitch.setAttribute("whichChoice", tmpStr);
      }
    }


    // All five transform attributes go to the same element; each is checked on its own, so a
    // missing one does not stop the rest.
    if (eisTransform1 != null) {
      String tmpStr = node.getCenter();
      if (tmpStr != null) {
        String value = eisTransform1.getAttribute("center");
        if (value == null || !value.equals(tmpStr))
          eisTransform1.setAttribute("center", tmpStr);
      }

      tmpStr = node.getScale();
      if (tmpStr != null) {
        String value = eisTransform1.getAttribute("scale");
        if (value == null || !value.equals(tmpStr))
          eisTransform1.setAttribute("scale", tmpStr);
      }

      tmpStr = node.getScaleOrientation();
      if (tmpStr != null) {
        String value = eisTransform1.getAttribute("scaleOrientation");
        if (value == null || !value.equals(tmpStr))
          eisTransform1.setAttribute("scaleOrientation", tmpStr);
      }

      tmpStr = node.getTranslation();
      if (tmpStr != null) {
        String value = eisTransform1.getAttribute("translation");
        if (value == null || !value.equals(tmpStr))
          eisTransform1.setAttribute("translation", tmpStr);
      }

      tmpStr = node.getRotationAngle();
      if (tmpStr != null) {
        String value = eisTransform1.getAttribute("rotationAngle");
        if (value == null || !value.equals(tmpStr))
          eisTransform1.setAttribute("rotationAngle", tmpStr);
      }
    }
  }


  /**
   * The toString method displays the contents of TransformationMapper.
   */
  public String toString() {
    // Wraps the inherited text in MedTransformation tags.
    StringBuffer buf = new StringBuffer();
    buf.append("<MedTransformation>");
    buf.append(super.toString());
    buf.append("</MedTransformation>");
    return buf.toString();
  }
}
