/*
 * Turns a TreePoints node into a PointSet2D element under a given geometry element, with optional
 * coord and color children each wrapping a DEF'd Coordinate2D or Color. init must run first to
 * check and store the node; every DEF id is taken from the node for the given ElasId and
 * registered in the shared id table.
 */
package unnamed;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Maps a points element to a PointSet2D geometry.
 */
public class PointsElement extends MediaElementMapper {

  private static boolean debugEnabled_ = false;

  /**
   * Set only by init; fillInGeometry dereferences it.
   */
  private TreePoints treePoints_ = null;

  public PointsElement() {
  }

  /**
   * Append the PointSet2D geometry to the given element.
   */
  public boolean fillInGeometry(Element geometryElement,
                                ElasId elasId) {

    Document xmtaDocument = treePoints_.getDocument();
    Hashtable defsIdTable = treePoints_.getNameMap();

    // getPointSetId names the PointSet2D; the Coordinate2D and Color below get their own ids from
    // getPointId and getColorId.
    String pointSetDefsId = treePoints_.getPointSetId(elasId);
    Element pointSetElement = xmtaDocument.createElement("PointSet2D");

    pointSetElement.setAttribute("DEF", pointSetDefsId);
    defsIdTable.put(pointSetDefsId, pointSetElement);

    String points1ArgValue = treePoints_.getPointsText();

    // Without points text no coord child is created; a color child can still be added.
    if (points1ArgValue != null) {

      Node coordElement = xmtaDocument.createElement("coord");

      pointSetElement.appendChild(coordElement);

      Element coordinate2dElement = xmtaDocument.createElement("Coordinate2D");

      String pointsDefsId = treePoints_.getPointId(elasId);

      coordinate2dElement.setAttribute("DEF", pointsDefsId);
      defsIdTable.put(pointsDefsId, coordinate2dElement);

      coordElement.appendChild(coordinate2dElement);

      String points1ArgAttribute = coordinate2dElement.getAttribute("point");
    
      if (points1ArgAttribute == null ||
          !points1ArgAttribute.equals(points1ArgValue)) {
      
        coordinate2dElement.setAttribute("point", points1ArgValue);
      }
    }

    String color1ArgValue = treePoints_.getColor();

    if (color1ArgValue != null) {

      Node colorElement = xmtaDocument.createElement("color");

      pointSetElement.appendChild(colorElement);

      Element color2dElement = xmtaDocument.createElement("Color");

      String colorDefsId = treePoints_.getColorId(elasId);

      color2dElement.setAttribute("DEF", colorDefsId);
      defsIdTable.put(colorDefsId, color2dElement);

      colorElement.appendChild(color2dElement);

      String color1ArgAttribute = color2dElement.getAttribute("color");
    
      if (color1ArgAttribute == null ||
          !color1ArgAttribute.equals(color1ArgValue)) {
      
        color2dElement.setAttribute("color", color1ArgValue);
      }
    }

    // Unlike the line and face sets, no index or colorPerVertex attributes are written; the
    // element is attached last with any coord child before any color child.
    geometryElement.appendChild(pointSetElement);

    return true;
  }

  /**
   * Set initialize the element.
   */
  public void init(XmtoToXmtaConverter converter,
                   XmtoNode node) throws Exception {
    super.init(converter, node);

    // Any other node kind makes init throw, leaving treePoints_ unchanged.
    if (!(node instanceof TreePoints)) {
      if (debugEnabled_) log(1, 0,
                             "MedPoints.init() - " +
                             "element=" + node + " is not an instance of xmto2xmta.tree.points");
      throw new Exception("");
    }

    treePoints_ = (TreePoints)node;
    
    if (debugEnabled_) log(1, 0,
                           "MedPoints.init() - treePoints_=" + treePoints_);
  }

  /**
   * String Representation
   */
  public String toString() {

    // The superclass text is wrapped in MedPoints tags.
    String string = "<MedPoints>";

    string += super.toString();

    string += "</MedPoints>";

    return string;
  }
}
