package unnamed;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * FontStyleMapper reads values from a TextStyle and fills them
 * into a FontStyle element.
 */
public class FontStyleMapper extends AppearanceFiller {

  /**
   * Creates a FontStyle element under the given parent, registers it
   * under its unique DEF name and copies the text style attributes into it.
   *
   * @param elasNode         The node holding the collected values.
   * @param elasId           The id used to build the unique DEF name.
   * @param eisParentOutNode The parent element, nothing is done when null.
   */
  public void fillInFontStyle(XmtoNode elasNode, ElasId elasId,
          Element eisParentOutNode) {

    // Nodes that are not a TextStyle are ignored.
    if (!(elasNode instanceof TextStyle)) {
      return;
    }
    TextStyle node = (TextStyle)elasNode;
    // Cached
    Document doc = node.getDocument();
    Hashtable nameMap = node.getNameMap();
    // The unique name is computed even when the parent is null and nothing else happens.
    String uniqueName = node.getUniqueName(elasId);

    if (eisParentOutNode == null)
      return;

    Element eisShade;
    eisShade = doc.createElement("FontStyle");
    eisShade.setAttribute("DEF", uniqueName);
    // Registered before the attributes are filled; an existing entry under the same name is
    // replaced.
    nameMap.put(uniqueName, eisShade);
    eisParentOutNode.appendChild(eisShade);

    //--- FontStyle attributes

    String stringValue = node.getFamily();
    if (stringValue != null) {
      // The family is parsed and formatted again, so the stored value is the normalized form, not
      // the raw text.
      stringValue = TimeFormat.formatItems(ValueParser.splitItems(stringValue));
      String value = eisShade.getAttribute("family");
      if (value == null || !value.equals(stringValue))
        eisShade.setAttribute("family", stringValue);
    }

    // Horizontal, language, leftToRight, size, spacing and topToBottom are copied as collected,
    // without parsing.
    stringValue = node.getHorizontal();
    if (stringValue != null) {
      String value = eisShade.getAttribute("horizontal");
      if (value == null || !value.equals(stringValue))
        eisShade.setAttribute("horizontal", stringValue);
    }

    stringValue = node.getJustify();
    if (stringValue != null) {
      // Justify is split into a first and a second part and recombined by TimeFormat.format.
      stringValue = TimeFormat.format(ValueParser.parseHorizontalJustify(stringValue),
          ValueParser.parseVerticalJustify(stringValue));
      String value = eisShade.getAttribute("justify");
      if (value == null || !value.equals(stringValue))
        eisShade.setAttribute("justify", stringValue);
    }

    stringValue = node.getLanguage();
    if (stringValue != null) {
      String value = eisShade.getAttribute("language");
      if (value == null || !value.equals(stringValue))
        eisShade.setAttribute("language", stringValue);
    }

    stringValue = node.getLeftToRight();
    if (stringValue != null) {
      String value = eisShade.getAttribute("leftToRight");
      if (value == null || !value.equals(stringValue))
        eisShade.setAttribute("leftToRight", stringValue);
    }

    stringValue = node.getSize();
    if (stringValue != null) {
      String value = eisShade.getAttribute("size");
      if (value == null || !value.equals(stringValue))
        eisShade.setAttribute("size", stringValue);
    }

    stringValue = node.getSpacing();
    if (stringValue != null) {
      String value = eisShade.getAttribute("spacing");
      if (value == null || !value.equals(stringValue))
        eisShade.setAttribute("spacing", stringValue);
    }

    stringValue = node.getStyle();
    // parseStyle is called even for a null style; the attribute is written only when the text is
    // present and parseStyle gives a value, so an unrecognized style leaves it unset.
    Integer intValue = ValueParser.parseStyle(stringValue);
    if (stringValue != null && intValue != null) {
      int intVal = intValue.intValue();
      stringValue = TimeFormat.formatStyle(intVal);
      String value = eisShade.getAttribute("style");
      if (value == null || !value.equals(stringValue))
        eisShade.setAttribute("style", stringValue);
    }

    stringValue = node.getTopToBottom();
    if (stringValue != null) {
      String value = eisShade.getAttribute("topToBottom");
      if (value == null || !value.equals(stringValue))
        eisShade.setAttribute("topToBottom", stringValue);
    }
  }

  /**
   * The toString method displays the contents of FontStyleMapper.
   */
  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("<MedFontStyle>");
    buf.append(super.toString());
    buf.append("</MedFontStyle>");
    return buf.toString();
  }
}
