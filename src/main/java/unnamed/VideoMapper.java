package unnamed;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Class to represent the visual aspects of a video element.
 *
 */

public class VideoMapper extends ExternalVisualElementBase {

/**
 *  The debugging flag.
 */
    private static boolean debug = false;

/**
 * The node being converted.
 */
    private VideoNode video   = null;

/**
 * Converts an external visual element.
 *
 * @param parent The parent element.
 * @param elasId  The element context.
 *
 * @return The success status.
 */
    public boolean convertElement(Element parent, ElasId elasId) {

    /*
     * Set up to construct a MovieTexture node.
     */
        Document xmtaDoc   = video.getDocument();
        Hashtable nameMap  = video.getNameMap();
        Element movie      = xmtaDoc.createElement("MovieTexture");

    // Set the stream-id in the URL. Retrieve from the node object.
        String streamId = video.getObjectDescriptorId(elasId);
        String myName = "od://" + streamId;
        movie.setAttribute("url", myName);

    // Set the unique key from the node object.
        String idKey = video.getSourceKey(elasId);
        // The MovieTexture is entered in nameMap under its source key, replacing any element
        // already stored under that key.
        movie.setAttribute("DEF", idKey);
        nameMap.put(idKey, movie);

        parent.appendChild(movie);

        // Always reports success.
        return true;
    } // converts an external visual element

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

     // Validate the class.
        if (!(node instanceof VideoNode)) {
            // The node must be a VideoNode, or init throws after super.init has already run.
            if (debug) log(1, 0, "MedVideo.init() - element=" + node + " is not an instance of xmto2xmta.tree.video");
            throw new Exception("");
           } else {
            video = (VideoNode) node;
            if (debug) {
                log(1, 0, "MedVideo.init() - treeVideo_=" + video);
            }
        }

    }

    /**
     * Get a string representation of the object.
     *
     * @return Its string value.
     */
 public String toString() {

    StringBuffer buffer = new StringBuffer();

    buffer.append("<MedVideo>").append(super.toString()).append("</MedVideo>");

    return buffer.toString();
} // toString method

} // MedVideo class
