package unnamed;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Class to represent an audio element.
 *
 */

public class AudioMapper extends ExternalElementMapper {

/**
 *  The debugging flag.
 */
    private static boolean debug = false;

/**
 * The node being converted.
 */
    private AudioNode audio   = null;

/**
 * Creates the audio mapping for the object.
 *
 * @param parent The parent element.
 * @param elasId  The element context.
 *
 * @return The success status.
 */
    public boolean createMediaMapping(Element parent, ElasId elasId) {

        Document xmtaDoc = getNode().getDocument();
        Hashtable nameMap          = getNode().getNameMap();

    /*
     * Set up to construct a Sound2D node.
     */
        Element soundE = xmtaDoc.createElement("Sound2D");
        // Sound2D is keyed by the id key and AudioSource by the source key. Both go into nameMap,
        // where a repeated key replaces the earlier element.
        String idKey  = audio.getIdKey(elasId);
        soundE.setAttribute("DEF", idKey);
        nameMap.put(idKey, soundE);
        // Sound2D is attached before its children are added. The children still appear under it
        // because DOM nodes are live.
        parent.appendChild(soundE);

    /*
     * Set up to handle the AudioSource source node of the Sound2D node.
     */
        Element sourceE = xmtaDoc.createElement("source");
        Node sourceNode = soundE.appendChild(sourceE);

    // Create the source.
        Element audioSource = xmtaDoc.createElement("AudioSource");

    // Set the stream-id in the URL. Retrieve from the node object.
        String streamId = audio.getObjectDescriptorId(elasId);
        audioSource.setAttribute("url", "od://" + streamId);

    // Set the unique key from the node object.
        idKey = audio.getSourceKey(elasId);
        audioSource.setAttribute("DEF", idKey);
        nameMap.put(idKey, audioSource);

        sourceNode.appendChild(audioSource);

        // Always reports success.
        return true;
    } // creates the audio mapping for the object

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
        if (!(node instanceof AudioNode)) {
            // Node must be an AudioNode here and an ObjectDescriptorElement for super.init, or
            // init throws.
            if (debug) log(1, 0, "MedAudio.init() - element=" + node + " is not an instance of xmto2xmta.tree.audio");
            throw new Exception("");
           } else {
            audio = (AudioNode) node;
            if (debug) {
                log(1, 0, "MedAudio.init() - treeAudio_=" + audio);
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

    buffer.append("<MedAudio>").append(super.toString()).append("</MedAudio>");

    return buffer.toString();
} // toString method

} // MedAudio class
