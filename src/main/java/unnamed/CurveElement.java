/*
 * Turns a PolygonEffect tree node into a Curve2D element under a given geometry element. init must
 * run first: it checks the node type and stores it in treeCurve_, which fillInGeometry reads for
 * the output document, the shared DEF-id table and the points, fineness and type strings. Each
 * element given a DEF is also put into that table under its id.
 */
package unnamed;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Maps a curve element to a Curve2D geometry.
 */
public class CurveElement extends MediaElementMapper {

  private static boolean debugEnabled_ = false;

  /**
   * Set only by init; fillInGeometry dereferences it, so calling that method before init throws a
   * NullPointerException.
   */
  private PolygonEffect treeCurve_ = null;

  public CurveElement() {
  }

  /**
   * Append the Curve2D geometry to the given element.
   */
  public boolean fillInGeometry(Element geometryElement,
                                ElasId elasId) {

    // Both the document and the id table come from the tree node, so new elements are created in
    // the same document as the rest of the output and their ids go into the shared map.
    Document xmtaDocument = treeCurve_.getDocument();
    Hashtable defsIdTable = treeCurve_.getNameMap();

    String curveDefsId = treeCurve_.getTypeIdKey(elasId);
    Element curveElement = xmtaDocument.createElement("Curve2D");

    curveElement.setAttribute("DEF", curveDefsId);
    // The Curve2D gets its DEF id from getTypeIdKey, while its Coordinate2D below uses
    // getPointsIdKey, so the two register under separate keys for the same ElasId.
    defsIdTable.put(curveDefsId, curveElement);

    String points4ArgValue = treeCurve_.getPoints2();

    // With no points text the Curve2D gets no point child at all, only its own attributes.
    if (points4ArgValue != null) {

      Node pointElement = xmtaDocument.createElement("point");

      curveElement.appendChild(pointElement);

      Element coordinate2dElement = xmtaDocument.createElement("Coordinate2D");

      String coordDefsId = treeCurve_.getPointsIdKey(elasId);

      coordinate2dElement.setAttribute("DEF", coordDefsId);
      defsIdTable.put(coordDefsId, coordinate2dElement);

      pointElement.appendChild(coordinate2dElement);

      String points4ArgAttribute = coordinate2dElement.getAttribute("point");
    
      // The attribute is written only when it differs from what getAttribute reports; fineness and
      // type below use the same test.
      if (points4ArgAttribute == null ||
          !points4ArgAttribute.equals(points4ArgValue)) {
      
        coordinate2dElement.setAttribute("point", points4ArgValue);
      }
    }

    String fineness5ArgValue = treeCurve_.getFineness();

    if (fineness5ArgValue != null) {

      String fineness5ArgAttribute = curveElement.getAttribute("fineness");

      if (fineness5ArgAttribute == null ||
          !fineness5ArgAttribute.equals(fineness5ArgValue)) {
        
        curveElement.setAttribute("fineness", fineness5ArgValue);
      }
    }

    String type6ArgValue = treeCurve_.getType();

    if (type6ArgValue != null) {

      String type6ArgAttribute = curveElement.getAttribute("type");

      if (type6ArgAttribute == null ||
          !type6ArgAttribute.equals(type6ArgValue)) {
        
        curveElement.setAttribute("type", type6ArgValue);
      }
    }

    // The Curve2D is attached only after all its children and attributes are set, and the method
    // returns true on every path that does not throw.
    geometryElement.appendChild(curveElement);

    return true;
  }

  /**
   * Set initialize the element.
   */
  public void init(XmtoToXmtaConverter converter,
                   XmtoNode node) throws Exception {
    super.init(converter, node);

    // Any other node kind makes init throw, leaving treeCurve_ unchanged.
    if (!(node instanceof PolygonEffect)) {
      if (debugEnabled_) log(1, 0,
                             "MedCurve.init() - " +
                             "element=" + node + " is not an instance of xmto2xmta.tree.curve");
      throw new Exception("");
    }

    treeCurve_ = (PolygonEffect)node;
    
    if (debugEnabled_) log(1, 0,
                           "MedCurve.init() - treeCurve_=" + treeCurve_);
  }

  /**
   * String Representation
   */
  public String toString() {

    // The superclass text is wrapped in MedCurve tags, giving <MedCurve>…</MedCurve>.
    String string = "<MedCurve>";

    string += super.toString();

    string += "</MedCurve>";

    return string;
  }
}
