package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Mapper for the main media element nodes.
 *
 */

public abstract class MediaElementMapper extends MediaElementMapperBase {

/**
 *  The debugging flag.
 */
    private static boolean debug = false;

/**
 * Whether the class lists have been initialized.
 */
    private static boolean classesInitialized = false;

/**
 * The Class for material.
 */
    private static Class materialClass = null;

/**
 * The Class for texture.
 */
    private static Class textureClass = null;

/**
 * Fills in the geometry information. This is provided by the subclass.
 *
 * @param parent The DOM parent node.
 * @param elasId  The element context.
 *
 * @return The success status.
 */
    public abstract boolean fillInGeometry(Element parent, ElasId elasId);

/**
 * Creates the geometry and appearance mapping, if available, for the element.
 *
 * @param parent The DOM parent node.
 * @param elasId  The element context.
 *
 * @return The success status.
 */
    public boolean createMediaMapping(Element parent, ElasId elasId) {
        // The rest of this method builds Shape > geometry, then appearance > Appearance with
        // material, texture and textureTransform children, under the caller's parent.
        if (debug) {
            log(1, 0, "MedMediaElement.fillInMediaMapping() - entered");
        }

    /*
     * Set up to construct a Shape node.
     */
        Document xmtaDoc   = getNode().getDocument();
        Hashtable nameMap  = getNode().getNameMap();
        Element shape      = xmtaDoc.createElement("Shape");
        // The Shape is attached before the geometry is filled in, so if fillInGeometry fails, the
        // Shape and its geometry child stay under parent.
        Node shapeNode     = parent.appendChild(shape);

    /*
     * Set up to handle the geometry of the Shape node.
     */
        shape      = xmtaDoc.createElement("geometry");
        // From here on, parent means the new geometry element, not the caller's element.
        parent     = (Element) shapeNode.appendChild(shape);

        // On failure this returns before any Appearance is built, so no Appearance key is entered
        // in nameMap.
        boolean success = fillInGeometry(parent, elasId);
        if (!success) {
            if (debug) {
                log(1, 0, "MedMediaElement.fillInMediaMapping() - exiting success=" + success);
            }
            return success;
        }

    /*
     * Set up to handle the appearance of the Shape node if available.
     */
        shape          = xmtaDoc.createElement("appearance");
        shapeNode      = shapeNode.appendChild(shape);

        // The Appearance gets its DEF from the node's id key and is entered in nameMap under that
        // key. Hashtable.put replaces any earlier entry with the same key.
        Element app    = xmtaDoc.createElement("Appearance");
    // Set the unique key from the node object.
        String idKey = ((ShapeElement)getNode()).getIdKey(elasId);
        app.setAttribute("DEF", idKey);
        nameMap.put(idKey, app);
        shapeNode      = shapeNode.appendChild(app);

        // The material, texture and textureTransform elements are always appended. They stay empty
        // when no filler exists or no matching child is found.
        Element mat     = xmtaDoc.createElement("material");
        mat             = (Element) shapeNode.appendChild(mat);
        Element tex     = xmtaDoc.createElement("texture");
        tex             = (Element) shapeNode.appendChild(tex);
        Element texTran = xmtaDoc.createElement("textureTransform");
        texTran         = (Element) shapeNode.appendChild(texTran);

    /*
     * Instantiate the classes for appearance.
     */
        AppearanceFiller matFiller = null;
        // A new filler is created on every call. If the class was not found or cannot be
        // instantiated, the filler stays null and that part is skipped without error.
        if (materialClass != null) {
            try {
                matFiller = (AppearanceFiller) materialClass.newInstance();
            } catch (Exception e) {
                if (debug) {
                     log(1, 0, "MedInternalElement.fillInMediaMapping() - Unable to create class=material exception=" + e);
                }
            }
        } // material class

        AppearanceFiller texFiller = null;
        if (textureClass != null) {
            try {
                texFiller = (AppearanceFiller) textureClass.newInstance();
            } catch (Exception e) {
                if (debug) {
                    log(1, 0, "MedInternalElement.fillInMediaMapping() - Unable to create class=texture exception=" + e);
                }
            }
        } // texture class

    /*
     * Process all of the children that apply to appearance.
     */
        boolean hasMaterial = false;
        boolean hasTexture  = false;
        // Only the first MaterialNode child fills the material and only the first
        // TextureMarker child fills the texture. A child that is both can feed both.
        Enumeration enum1 = getNode().getChildren().elements();
        while (enum1.hasMoreElements()) {
            XmtoNode child = (XmtoNode) enum1.nextElement();
            if (!hasMaterial && matFiller != null) {
                if (child instanceof MaterialNode) {
                    matFiller.fillInMaterial(child, elasId, mat);
                    hasMaterial = true;
                } // appearance
            } // check for material node
            if (!hasTexture && texFiller != null) {
                if (child instanceof TextureMarker) {
                    texFiller.fillInTexture(child, elasId, tex, texTran);
                    hasTexture = true;
                }
            } // check for texture
        } // for each child

    /*
     * Create a material node if none was specified.
     */
        if (!hasMaterial && matFiller != null) {
            // With a material filler but no material child, a plain "material" element is
            // converted into a node and added as a child, so the filler still has a source.
            // Texture gets no such default.
            Element matElement = xmtaDoc.createElement("material");
            XmtoNode matSource = getNode().getConverter().createElement(matElement);
            getNode().addChild(matSource);
            matFiller.fillInMaterial(matSource, elasId, mat);
        } // check for no material

        if (debug) {
            log(1, 0, "MedMediaElement.fillInMediaMapping() - exiting success=true");
           }

        // Returns true even when one or both fillers could not be created.
        return true;
    } // creates the geometry and appearance mapping

/**
 * Complete the initialization of the node. Called last when initialized. Does
 * any remaining configuration work.
 *
 * @param converter The converter.
 * @param node    The node to initialize.
 *
 * @exception Exception When an error occurs.
 */
    public void init(XmtoToXmtaConverter converter, XmtoNode node)
        throws Exception {

        super.init(converter, node);

    // Initialize the class list transfers.
        if (!classesInitialized) {
            // Class lookup runs once for all instances through the static flag.
            doTimingMapping();
           }

    } // init method

/**
 * Initialize the class lists of the node. Only done once for all of the MedMediaElement objects.
 */
    private void doTimingMapping() {

        if (classesInitialized) {
           return;
           }
        // The flag is set before the lookups, so a failed Class.forName is never retried. The
        // class then stays null and that appearance part is skipped for every later mapping.
        classesInitialized = true;

    // Handle the classes for material.
        try {
            materialClass = Class.forName("unnamed.Material2DFiller");
          } catch (Exception e) {
            if (debug) {
                 log(1, 0,"MedInternalElement.initializeClassLists() - Unable to create classes for material exception=" + e);
                }
           }

    // Handle the classes for texture.
        try {
            textureClass = Class.forName("unnamed.TextureConverter2");
          } catch (Exception e) {
            if (debug) {
                 log(1, 0,"MedInternalElement.initializeClassLists() - Unable to create classes for texture exception=" + e);
                }
           }

      } // doTimingMapping method

} // MedMediaElement class
