/*
 * Builds under a given parent a Shape whose geometry is an empty Bitmap and whose DEF'd Appearance
 * holds texture and material slots, then calls the subclass's convertElement to fill the texture.
 * Material data comes from helper classes found by name through reflection: init loads them once
 * into static fields shared by all instances, and createMediaMapping creates fresh instances on
 * each call. The tree node's children are then scanned for MaterialNode and ChromaKeyEffect
 * sources; when no material source turns up, a new material child is created on the tree node and
 * used instead.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Maps an external visual element to a Shape with a Bitmap geometry.
 */
abstract public class ExternalVisualElementBase extends ExternalElementMapper {
  
  private static boolean debugEnabled_ = false;
  
  /**
   * Set to true before the lookups run, so a failed Class.forName is never retried; the matching
   * static field then stays null and that helper is skipped by every instance.
   */
  private static boolean classesLoaded_ = false;
  private static Class materialClass_ = null;
  private static Class chromakeyClass_ = null;

  public ExternalVisualElementBase() {
  }

  /**
   * Append a Shape with bitmap geometry and appearance to the parent.
   */
  public boolean createMediaMapping(Element mediaParent,
                                    ElasId elasId) {

    Document xmtaDocument = getNode().getDocument();
    Hashtable defsIdTable = getNode().getNameMap();

    //
    // Create the Shape
    //

    Node shapeNode = mediaParent.appendChild(xmtaDocument.createElement("Shape"));

    //
    // Create the geometry
    //

    Node geometryElement = shapeNode.appendChild(xmtaDocument.createElement("geometry"));
    Element bitmapElement = xmtaDocument.createElement("Bitmap");

    geometryElement.appendChild(bitmapElement);

    Node appearanceElement = shapeNode.appendChild(xmtaDocument.createElement("appearance"));

    Element appearanceAppearance = xmtaDocument.createElement("Appearance");

    // The cast requires the tree node to implement DefsIdProvider; otherwise a ClassCastException
    // ends the call after the Shape is already attached to mediaParent.
    String defsId = ((DefsIdProvider)getNode()).getIdKey(elasId);

    appearanceAppearance.setAttribute("DEF", defsId);
    defsIdTable.put(defsId, appearanceAppearance);

    appearanceElement.appendChild(appearanceAppearance);
    
    Element textureElement = xmtaDocument.createElement("texture");

    appearanceAppearance.appendChild(textureElement);

    Element materialElement = xmtaDocument.createElement("material");
    
    appearanceAppearance.appendChild(materialElement);

    // On false the Shape, with its empty texture and material slots, stays attached to mediaParent
    // and false is passed back.
    boolean converted = convertElement(textureElement, elasId);

    if (!converted) {
      return converted;
    }

    // Go through and find sources of material information.

    AppearanceFiller materialAction = null;

    // A failed newInstance is only logged and leaves the helper null, which skips its branch in
    // the loop below.
    if (materialClass_ != null) {

      try {
        materialAction = (AppearanceFiller)materialClass_.newInstance();
      } catch (Exception e) {
        if (debugEnabled_) log(1, 0,
                               "MedExternalVisualElement.createXmtaMapping() - " +
                               "Unable to create class=material exception=" + e);
      }
    }
    
    AppearanceFiller chromakeyAction = null;

    if (chromakeyClass_ != null) {
      try {
        chromakeyAction = (AppearanceFiller)chromakeyClass_.newInstance();
      } catch (Exception e) {
        if (debugEnabled_) log(1, 0,
                               "MedExternalVisualElement.fillInTransform2dChildren() - " +
                               "Unable to create class=material exception=" + e);
      }
    }

    boolean foundAppearanceSource = false;
    
    // Children are scanned in order. Only the first MaterialNode fills the material, and
    // later ones are ignored.
    for (Enumeration e = getNode().getChildren().elements(); e.hasMoreElements();) {

      XmtoNode child = (XmtoNode)e.nextElement();

      if (!foundAppearanceSource &&
          materialAction != null &&
        ((child instanceof MaterialNode))) {

        materialAction.fillInMaterial(child, elasId, materialElement);

        foundAppearanceSource = true;
        
      }

      // A chroma-key child is handled even after a material was found, but returning here also
      // skips the fallback below; with children ChromaKeyEffect then MaterialNode, the loop
      // returns at the first child and no material is filled.
      if (chromakeyAction != null &&
                 (child instanceof ChromaKeyEffect)) {

        chromakeyAction.fillInAppearance(child, elasId, materialElement);

        // The first chromakey source ends the mapping.
        return true;
      }
    }

    // Reached only when no chroma-key child ended the loop; the new material node is added to the
    // tree node's children before the helper fills materialElement from it.
    if (!foundAppearanceSource && materialAction != null) {

      Element newElement = xmtaDocument.createElement("material");
      XmtoNode newTreeNode = getNode().getConverter().createElement(newElement);

      getNode().addChild(newTreeNode);

      materialAction.fillInMaterial(newTreeNode, elasId, materialElement);
    }

    return true;
  }

  /**
   * Subclasses append their texture node to container; returning false makes createMediaMapping
   * stop before any material work.
   */
  abstract public boolean convertElement(Element container,
                                         ElasId elasId);

  /**
   * Set initialize the element.
   */
  public void init(XmtoToXmtaConverter converter,
                   XmtoNode node) throws Exception {
    super.init(converter, node);

    // The static flag is checked here and again inside initializeClassLists, so only the first
    // init performs the lookups.
    if (!classesLoaded_) {
      initializeClassLists();
    }
  }

  private void initializeClassLists() {

    if (classesLoaded_) return;

    classesLoaded_ = true;

    try {
      // Loaded by name, so a missing class is only logged at run time rather than failing
      // compilation.
      materialClass_ = Class.forName("unnamed.Material2DFiller");
    } catch (Exception e) {
      if (debugEnabled_) log(1, 0,
                             "MedExternalVisualElement.initializeClassLists() - " +
                             "Unable to create classes for material exception=" + e);
    }
    
    try {
      chromakeyClass_ = Class.forName("unnamed.MaterialKeyConverter");
    } catch (Exception e) {
      if (debugEnabled_) log(1, 0,
                             "MedExternalVisualElement.initializeClassLists() - " +
                             "Unable to create classes for chromakey exception=" + e);
    }
  }
}
