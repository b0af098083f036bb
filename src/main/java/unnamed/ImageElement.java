/*
 * Supplies the texture for the Shape that ExternalVisualElementBase builds: an ImageTexture whose
 * url names the node's object descriptor key and whose DEF id goes into the shared id table. init
 * checks that the node is a TreeImg and keeps it for convertElement.
 */
package unnamed;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Maps an image element to an ImageTexture.
 */
public class ImageElement extends ExternalVisualElementBase {

  private static boolean debugEnabled_ = false;

  private TreeImg treeImg_ = null;

  public ImageElement() {
  }

  /**
   * Append an ImageTexture for the image to the container.
   */
  public boolean convertElement(Element container,
                                ElasId elasId) {

    Document xmtaDocument = treeImg_.getDocument();
    Hashtable defsIdTable = treeImg_.getNameMap();

    Element imageTextureElement = xmtaDocument.createElement("ImageTexture");

    String urlKey = treeImg_.getObjectDescriptorId(elasId);
    
    imageTextureElement.setAttribute("url", "od://" + urlKey);

    String imageTextureDefsId = treeImg_.getDefsName(elasId);

    imageTextureElement.setAttribute("DEF", imageTextureDefsId);
    defsIdTable.put(imageTextureDefsId, imageTextureElement);

    container.appendChild(imageTextureElement);

    // Returning true lets createMediaMapping go on to the material step.
    return true;
  }

  /**
   * Set initialize the element.
   */
  public void init(XmtoToXmtaConverter converter,
                   XmtoNode node) throws Exception {
    // super.init runs first, so the helper classes get loaded even when the type check below then
    // throws.
    super.init(converter, node);

    if (!(node instanceof TreeImg)) {
      if (debugEnabled_) log(1, 0,
                             "MedImg.init() - " +
                             "element=" + node + " is not an instance of xmto2xmta.tree.img");
      throw new Exception("");
    }

    treeImg_ = (TreeImg)node;
    
    if (debugEnabled_) log(1, 0,
                           "MedImg.init() - treeImg_=" + treeImg_);
  }

  /**
   * String Representation
   */
  public String toString() {

    String string = "<MedImg>";

    string += super.toString();

    string += "</MedImg>";

    return string;
  }
}
