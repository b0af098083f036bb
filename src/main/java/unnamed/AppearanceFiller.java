package unnamed;

import org.w3c.dom.Element;

/**
 * The base class for all filler classes that produce MPEG-4 appearance
 * information. Take an Elas node and add the information to the DOM parent
 * which is provided. Subclasses fill in the information.
 *
 */

public abstract class AppearanceFiller {

/**
 * Performs the mapping for the Appearance node.
 *
 * @param appearanceElement The appearance node.
 * @param elasId  The element context.
 * @param parent The parent node for the conversion.
 */
    public void fillInAppearance(XmtoNode appearanceElement, ElasId elasId, Element parent) {
    } // performs the mapping for the Appearance node

/**
 * Performs the mapping for the FontStyle node.
 *
 * @param appearanceElement The appearance node.
 * @param elasId  The element context.
 * @param parent The parent node for the conversion.
 */
    public void fillInFontStyle(XmtoNode appearanceElement, ElasId elasId, Element parent) {
    } // performs the mapping for the FontStyle node

/**
 * Performs the mapping for the shape.
 *
 * @param appearanceElement The appearance node.
 * @param elasId  The element context.
 * @param parent The parent node for the conversion.
 */
    public void fillInShape(XmtoNode appearanceElement, ElasId elasId, Element parent) {
    } // performs the mapping for the shape

/**
 * Performs the mapping for the Material node.
 *
 * @param appearanceElement The appearance node.
 * @param elasId  The element context.
 * @param parent The parent node for the conversion.
 */
    public void fillInMaterial(XmtoNode appearanceElement, ElasId elasId, Element parent) {
    } // performs the mapping for the Material node

/**
 * Performs the mapping for the LineProperties node.
 *
 * @param appearanceElement The appearance node.
 * @param elasId  The element context.
 * @param parent The parent node for the conversion.
 */
    public void fillInLineProps(XmtoNode appearanceElement, ElasId elasId, Element parent) {
    } // performs the mapping for the LineProperties node

/**
 * Performs the mapping for the Texture node.
 *
 * @param appearanceElement The appearance node.
 * @param elasId  The element context.
 * @param parent The texture node.
 * @param tex    The texture transformation node.
 */
    public void fillInTexture(XmtoNode appearanceElement, ElasId elasId, Element parent, Element tex) {
    } // performs the mapping for the Texture node

/**
 * Performs the mapping for the TextureTransformation node.
 *
 * @param appearanceElement The appearance node.
 * @param parent The parent node for the conversion.
 * @param tex    The texture node.
 * @param textform The texture transformation node.
 */
    public void fillInTextureTransform(XmtoNode appearanceElement, Element parent, Element tex, Element textform) {
    } // performs the mapping for the TextureTransformation node

} // AppearanceFiller class
