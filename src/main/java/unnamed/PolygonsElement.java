/*
 * Turns a TreePolygons node into an IndexedFaceSet2D element under a given geometry element.
 * Optional vertex points, colors and texture coordinates each become a wrapper child holding a
 * DEF'd Coordinate2D or Color element, while colorPerVertex and the three index strings become
 * attributes. init must run first to check and store the node; every DEF id is taken from the node
 * for the given ElasId and registered in the shared id table.
 */
package unnamed;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Maps a polygons element to an IndexedFaceSet2D geometry.
 */
public class PolygonsElement extends MediaElementMapper {

  private static boolean debugEnabled_ = false;

  /**
   * Set only by init; fillInGeometry dereferences it.
   */
  private TreePolygons treePolygons_ = null;

  public PolygonsElement() {
  }

  /**
   * Append the IndexedFaceSet2D geometry to the given element.
   */
  public boolean fillInGeometry(Element geometryElement,
                                ElasId elasId) {

    Document xmtaDocument = treePolygons_.getDocument();
    Hashtable defsIdTable = treePolygons_.getNameMap();

    // The face set takes its DEF id from getPointSetId, the same getter the point and line set
    // mappers use.
    String faceSetDefsId = treePolygons_.getPointSetId(elasId);
    Element faceSetElement = xmtaDocument.createElement("IndexedFaceSet2D");

    faceSetElement.setAttribute("DEF", faceSetDefsId);
    defsIdTable.put(faceSetDefsId, faceSetElement);

    String points7ArgValue = treePolygons_.getPointsText();

    // Vertex points go into a coord child wrapping a Coordinate2D whose id comes from getPointId.
    if (points7ArgValue != null) {

      Node coordElement = xmtaDocument.createElement("coord");

      faceSetElement.appendChild(coordElement);

      Element coordinate2dElement = xmtaDocument.createElement("Coordinate2D");

      String pointsDefsId = treePolygons_.getPointId(elasId);

      coordinate2dElement.setAttribute("DEF", pointsDefsId);
      defsIdTable.put(pointsDefsId, coordinate2dElement);

      coordElement.appendChild(coordinate2dElement);

      String points7ArgAttribute = coordinate2dElement.getAttribute("point");
    
      if (points7ArgAttribute == null ||
          !points7ArgAttribute.equals(points7ArgValue)) {
      
        coordinate2dElement.setAttribute("point", points7ArgValue);
      }
    }

    // A color child wraps a Color element with its own DEF id from getColorId.
    String color8ArgValue = treePolygons_.getColor();

    if (color8ArgValue != null) {

      Node colorElement = xmtaDocument.createElement("color");

      faceSetElement.appendChild(colorElement);

      Element color2dElement = xmtaDocument.createElement("Color");

      String colorDefsId = treePolygons_.getColorId(elasId);

      color2dElement.setAttribute("DEF", colorDefsId);
      defsIdTable.put(colorDefsId, color2dElement);

      colorElement.appendChild(color2dElement);

      String color8ArgAttribute = color2dElement.getAttribute("color");
    
      if (color8ArgAttribute == null ||
          !color8ArgAttribute.equals(color8ArgValue)) {
      
        color2dElement.setAttribute("color", color8ArgValue);
      }
    }

    // colorPerVertex, colorIndex and coordIndex are copied as given; an absent one is left off.
    String colorPerVertex9ArgValue = treePolygons_.getColorPerVertex();

    if (colorPerVertex9ArgValue != null) {

      String colorPerVertex9ArgAttribute = faceSetElement.getAttribute("colorPerVertex");

      if (colorPerVertex9ArgAttribute == null ||
          !colorPerVertex9ArgAttribute.equals(colorPerVertex9ArgValue)) {
        
        faceSetElement.setAttribute("colorPerVertex", colorPerVertex9ArgValue);
      }
    }

    String colorIndex10ArgValue = treePolygons_.getColorIndex();

    if (colorIndex10ArgValue != null) {

      String colorIndex10ArgAttribute = faceSetElement.getAttribute("colorIndex");

      if (colorIndex10ArgAttribute == null ||
          !colorIndex10ArgAttribute.equals(colorIndex10ArgValue)) {
        
        faceSetElement.setAttribute("colorIndex", colorIndex10ArgValue);
      }
    }

    String coordIndex11ArgValue = treePolygons_.getCoordIndex();

    if (coordIndex11ArgValue != null) {

      String coordIndex11ArgAttribute = faceSetElement.getAttribute("coordIndex");

      if (coordIndex11ArgAttribute == null ||
          !coordIndex11ArgAttribute.equals(coordIndex11ArgValue)) {
        
        faceSetElement.setAttribute("coordIndex", coordIndex11ArgValue);
      }
    }

    // Texture coordinates use a second Coordinate2D, inside a textCoord child rather than coord,
    // with its own DEF id from getTextCoordId; one face set can therefore carry two Coordinate2D
    // elements.
    String texturePointsValue = treePolygons_.getTextCoordPoints();

    if (texturePointsValue != null) {

      Node textCoordElement = xmtaDocument.createElement("textCoord");

      faceSetElement.appendChild(textCoordElement);

      Element coordinate2dElement = xmtaDocument.createElement("Coordinate2D");

      String textCoordDefsId = treePolygons_.getTextCoordId(elasId);

      coordinate2dElement.setAttribute("DEF", textCoordDefsId);
      defsIdTable.put(textCoordDefsId, coordinate2dElement);

      textCoordElement.appendChild(coordinate2dElement);

      // This comparison is against the texture points, not the vertex points read earlier.
      String points7ArgAttribute = coordinate2dElement.getAttribute("point");
    
      if (points7ArgAttribute == null ||
          !points7ArgAttribute.equals(texturePointsValue)) {
      
        coordinate2dElement.setAttribute("point", texturePointsValue);
      }
    }

    // textCoordIndex is copied verbatim, like the other index attributes.
    String textureIndexValue = treePolygons_.getTextCoordIndex();

    if (textureIndexValue != null) {

      String textureIndexAttribute = faceSetElement.getAttribute("textCoordIndex");

      if (textureIndexAttribute == null ||
          !textureIndexAttribute.equals(textureIndexValue)) {
        
        faceSetElement.setAttribute("textCoordIndex", textureIndexValue);
      }
    }

    // Children end up in the order coord, color, textCoord, matching the blocks above, and the
    // face set is attached only at the end.
    geometryElement.appendChild(faceSetElement);

    return true;
  }

  /**
   * Set initialize the element.
   */
  public void init(XmtoToXmtaConverter converter,
                   XmtoNode node) throws Exception {
    super.init(converter, node);

    // Any other node kind makes init throw, leaving treePolygons_ unchanged.
    if (!(node instanceof TreePolygons)) {
      if (debugEnabled_) log(1, 0,
                             "MedPolygons.init() - " +
                             "element=" + node + " is not an instance of xmto2xmta.tree.polygons");
      throw new Exception("");
    }

    treePolygons_ = (TreePolygons)node;
    
    if (debugEnabled_) log(1, 0,
                           "MedPolygons.init() - treePolygons_=" + treePolygons_);
  }

  /**
   * String Representation
   */
  public String toString() {

    // The superclass text is wrapped in MedPolygons tags.
    String string = "<MedPolygons>";

    string += super.toString();

    string += "</MedPolygons>";

    return string;
  }
}
