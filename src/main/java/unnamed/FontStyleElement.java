/*
 * Builds a FontStyle element from a TextStyle tree node and, for the insert step of
 * XmediaChildrenDefsElement, a Shape whose Text geometry carries that FontStyle. createDefNode
 * copies each non-null style string from the node as an attribute; family, justify and style are
 * first parsed by ValueParser and rewritten by TimeFormat, while the others are copied as given.
 * init must run first to store the node.
 */
package unnamed;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Maps a font style element to a FontStyle node.
 */
public class FontStyleElement extends XmediaChildrenDefsElement {

  private static boolean debugEnabled_ = false;

  /**
   * Set only by init; both create methods dereference it.
   */
  private TextStyle treeFontStyle_ = null;

  public FontStyleElement() {
  }

  /**
   * Create the Shape element.
   */
  public Element createShape() {

    // The Text node gets only a fontStyle child here; no string content is added.
    Document xmtaDocument = treeFontStyle_.getDocument();

    Element shapeElement = xmtaDocument.createElement("Shape");
    Node geometryElement = shapeElement.appendChild(xmtaDocument.createElement("geometry"));
    Node textElement = geometryElement.appendChild(xmtaDocument.createElement("Text"));
    Node fontStyleElement = textElement.appendChild(xmtaDocument.createElement("fontStyle"));

    // Each createShape call builds a new FontStyle through createDefNode, which registers it again
    // under the same DEF id.
    fontStyleElement.appendChild(createDefNode());
        
    return shapeElement;
  }

  /**
   * Create the FontStyle element.
   */
  public Element createDefNode() {

    Document xmtaDocument = treeFontStyle_.getDocument();
    Hashtable defsIdTable = treeFontStyle_.getNameMap();

    // Unlike the geometry mappers, this id takes no ElasId. A second createDefNode call
    // registers a new element under the same id and replaces the first.
    String fontStyleDefsId = treeFontStyle_.getDefsId();
    Element fontStyleElement = xmtaDocument.createElement("FontStyle");

    fontStyleElement.setAttribute("DEF", fontStyleDefsId);
    defsIdTable.put(fontStyleDefsId, fontStyleElement);

    String familyValue = treeFontStyle_.getFamily();

    if (familyValue != null) {

      // The family string is split into items and rejoined by formatItems, so the attribute holds
      // the reformatted list rather than the raw input.
      familyValue = TimeFormat.formatItems(ValueParser.splitItems(familyValue));

      String familyAttribute = fontStyleElement.getAttribute("family");

      if (familyAttribute == null ||
          !familyAttribute.equals(familyValue)) {

        fontStyleElement.setAttribute("family", familyValue);
      }
    }

    String horizontalValue = treeFontStyle_.getHorizontal();

    if (horizontalValue != null) {

      String horizontalAttribute = fontStyleElement.getAttribute("horizontal");

      if (horizontalAttribute == null ||
          !horizontalAttribute.equals(horizontalValue)) {

        fontStyleElement.setAttribute("horizontal", horizontalValue);
      }
    }

    String justifyValue = treeFontStyle_.getJustify();

    if (justifyValue != null) {

      // Horizontal and vertical parts are both parsed from the same input string and then
      // formatted together into one justify value.
      justifyValue = TimeFormat.format(ValueParser.parseHorizontalJustify(justifyValue),
                                              ValueParser.parseVerticalJustify(justifyValue));

      String justifyAttribute = fontStyleElement.getAttribute("justify");

      if (justifyAttribute == null ||
          !justifyAttribute.equals(justifyValue)) {

        fontStyleElement.setAttribute("justify", justifyValue);
      }
    }
    
    String languageValue = treeFontStyle_.getLanguage();

    if (languageValue != null) {

      String languageAttribute = fontStyleElement.getAttribute("language");

      if (languageAttribute == null ||
          !languageAttribute.equals(languageValue)) {

        fontStyleElement.setAttribute("language", languageValue);
      }
    }

    // leftToRight, like size, spacing, topToBottom, language and horizontal, is copied verbatim
    // with no parsing.
    String leftToRightValue = treeFontStyle_.getLeftToRight();

    if (leftToRightValue != null) {

      String leftToRightAttribute = fontStyleElement.getAttribute("leftToRight");

      if (leftToRightAttribute == null ||
          !leftToRightAttribute.equals(leftToRightValue)) {

        fontStyleElement.setAttribute("leftToRight", leftToRightValue);
      }
    }

    String sizeValue = treeFontStyle_.getSize();

    if (sizeValue != null) {

      String sizeAttribute = fontStyleElement.getAttribute("size");

      if (sizeAttribute == null ||
          !sizeAttribute.equals(sizeValue)) {

        fontStyleElement.setAttribute("size", sizeValue);
      }
    }

    String spacingValue = treeFontStyle_.getSpacing();

    if (spacingValue != null) {

      String spacingAttribute = fontStyleElement.getAttribute("spacing");

      if (spacingAttribute == null ||
          !spacingAttribute.equals(spacingValue)) {

        fontStyleElement.setAttribute("spacing", spacingValue);
      }
    }

    String styleValue = treeFontStyle_.getStyle();
    // parseStyle is called before the null check, so it receives styleValue even when that is
    // null.
    Integer mask = ValueParser.parseStyle(styleValue);

    // The attribute is written only when both the raw value and its parsed mask are non-null; an
    // unparsable style leaves the attribute off instead of copying the text.
    if (styleValue != null &&
        mask != null) {

      // The mask is turned back into text, so the written value is the form formatStyle produces,
      // not the original string.
      styleValue = TimeFormat.formatStyle(mask.intValue());

      String styleAttribute = fontStyleElement.getAttribute("style");

      if (styleAttribute == null ||
          !styleAttribute.equals(styleValue)) {

        fontStyleElement.setAttribute("style", styleValue);
      }
    }

    String topToBottomValue = treeFontStyle_.getTopToBottom();

    if (topToBottomValue != null) {

      String topToBottomAttribute = fontStyleElement.getAttribute("topToBottom");

      if (topToBottomAttribute == null ||
          !topToBottomAttribute.equals(topToBottomValue)) {

        fontStyleElement.setAttribute("topToBottom", topToBottomValue);
      }
    }

    return fontStyleElement;
  }

  /**
   * Set initialize the element.
   */
  public void init(XmtoToXmtaConverter converter,
                   XmtoNode node) throws Exception {
    super.init(converter, node);

    // super.init in XmediaChildrenDefsElement already rejects nodes that are not DefsChildElement,
    // so a node reaching this check must be both a DefsChildElement and a TextStyle.
    if (!(node instanceof TextStyle)) {
      if (debugEnabled_) log(1, 0,
                             "XchFontStyle.init() - " +
                             "element=" + node + " is not an instance of fontStyle");
      throw new Exception("");
    }

    treeFontStyle_ = (TextStyle)node;
    
    if (debugEnabled_) log(1, 0,
                           "XchFontStyle.init() - treeFontStyle_=" + treeFontStyle_);
  }

  /**
   * String Representation
   */
  public String toString() {

    // The superclass text is wrapped in XchFontStyle tags.
    String string = "<XchFontStyle>";

    string += super.toString();

    string += "</XchFontStyle>";

    return string;
  }
}
