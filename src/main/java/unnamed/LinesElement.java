/*
 * Turns a TreeLines node into an IndexedLineSet2D element under a given geometry element. Points
 * and colors, when present, each become a wrapper child holding a DEF'd Coordinate2D or Color
 * element, and the color-per-vertex and index strings become attributes of the line set. init must
 * run first to check and store the node; every DEF id is taken from the node for the given ElasId
 * and registered in the shared id table.
 */
package unnamed;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Maps a lines element to an IndexedLineSet2D geometry.
 */
public class LinesElement extends MediaElementMapper {

  private static boolean debugEnabled_ = false;

  /**
   * Set only by init; fillInGeometry dereferences it.
   */
  private TreeLines treeLines_ = null;

  public LinesElement() {
  }

  /**
   * Append the IndexedLineSet2D geometry to the given element.
   */
  public boolean fillInGeometry(Element geometryElement,
                                ElasId elasId) {

    Document xmtaDocument = treeLines_.getDocument();
    Hashtable defsIdTable = treeLines_.getNameMap();

    // The line set takes its DEF id from getPointSetId, the same getter PointsElement and
    // PolygonsElement use for their outer element.
    String lineSetDefsId = treeLines_.getPointSetId(elasId);
    Element lineSetElement = xmtaDocument.createElement("IndexedLineSet2D");

    lineSetElement.setAttribute("DEF", lineSetDefsId);
    defsIdTable.put(lineSetDefsId, lineSetElement);

    String points2ArgValue = treeLines_.getPointsText();

    // Points go into a coord child wrapping a Coordinate2D whose id comes from getPointId,
    // separate from the line set's own id.
    if (points2ArgValue != null) {

      Node coordElement = xmtaDocument.createElement("coord");

      lineSetElement.appendChild(coordElement);

      Element coordinate2dElement = xmtaDocument.createElement("Coordinate2D");

      String pointsDefsId = treeLines_.getPointId(elasId);

      coordinate2dElement.setAttribute("DEF", pointsDefsId);
      defsIdTable.put(pointsDefsId, coordinate2dElement);

      coordElement.appendChild(coordinate2dElement);

      String points2ArgAttribute = coordinate2dElement.getAttribute("point");
    
      if (points2ArgAttribute == null ||
          !points2ArgAttribute.equals(points2ArgValue)) {
      
        coordinate2dElement.setAttribute("point", points2ArgValue);
      }
    }

    // Colors follow the same pattern: a color child wrapping a Color element with its own DEF id
    // from getColorId.
    String color3ArgValue = treeLines_.getColor();

    if (color3ArgValue != null) {

      Node colorElement = xmtaDocument.createElement("color");

      lineSetElement.appendChild(colorElement);

      Element color2dElement = xmtaDocument.createElement("Color");

      String colorDefsId = treeLines_.getColorId(elasId);

      color2dElement.setAttribute("DEF", colorDefsId);
      defsIdTable.put(colorDefsId, color2dElement);

      colorElement.appendChild(color2dElement);

      String color3ArgAttribute = color2dElement.getAttribute("color");
    
      if (color3ArgAttribute == null ||
          !color3ArgAttribute.equals(color3ArgValue)) {
      
        color2dElement.setAttribute("color", color3ArgValue);
      }
    }

    // colorPerVertex, colorIndex and coordIndex are copied as given, with no parsing; an absent
    // one is simply left off the element.
    String colorPerVertex4ArgValue = treeLines_.getColorPerVertex();

    if (colorPerVertex4ArgValue != null) {

      String colorPerVertex4ArgAttribute = lineSetElement.getAttribute("colorPerVertex");

      if (colorPerVertex4ArgAttribute == null ||
          !colorPerVertex4ArgAttribute.equals(colorPerVertex4ArgValue)) {
        
        lineSetElement.setAttribute("colorPerVertex", colorPerVertex4ArgValue);
      }
    }

    String colorIndex5ArgValue = treeLines_.getColorIndex();

    if (colorIndex5ArgValue != null) {

      String colorIndex5ArgAttribute = lineSetElement.getAttribute("colorIndex");

      if (colorIndex5ArgAttribute == null ||
          !colorIndex5ArgAttribute.equals(colorIndex5ArgValue)) {
        
        lineSetElement.setAttribute("colorIndex", colorIndex5ArgValue);
      }
    }

    String coordIndex6ArgValue = treeLines_.getCoordIndex();

    if (coordIndex6ArgValue != null) {

      String coordIndex6ArgAttribute = lineSetElement.getAttribute("coordIndex");

      if (coordIndex6ArgAttribute == null ||
          !coordIndex6ArgAttribute.equals(coordIndex6ArgValue)) {
        
        lineSetElement.setAttribute("coordIndex", coordIndex6ArgValue);
      }
    }

    // Children end up in the order coord then color, matching the blocks above, and the line set
    // is attached to geometryElement only at the end.
    geometryElement.appendChild(lineSetElement);

    return true;
  }

  /**
   * Set initialize the element.
   */
  public void init(XmtoToXmtaConverter converter,
                   XmtoNode node) throws Exception {
    super.init(converter, node);

    // Any other node kind makes init throw, leaving treeLines_ unchanged.
    if (!(node instanceof TreeLines)) {
      if (debugEnabled_) log(1, 0,
                             "MedLines.init() - " +
                             "element=" + node + " is not an instance of xmto2xmta.tree.lines");
      throw new Exception("");
    }

    treeLines_ = (TreeLines)node;
    
    if (debugEnabled_) log(1, 0,
                           "MedLines.init() - treeLines_=" + treeLines_);
  }

  /**
   * String Representation
   */
  public String toString() {

    // The superclass text is wrapped in MedLines tags.
    String string = "<MedLines>";

    string += super.toString();

    string += "</MedLines>";

    return string;
  }
}
