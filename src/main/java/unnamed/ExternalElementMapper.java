package unnamed;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Base class for the external elements. Does some translation of the object and
 * implements common timing operations.
 *
 */

public abstract class ExternalElementMapper extends MediaElementMapperBase {

/**
 *  The debugging flag.
 */
    private static boolean debug = false;

/**
 * The element being transformed.
 */
    private ObjectDescriptorElement externalElement     = null;

/**
 * The resources for the class.
 */
    private static ResourceBundle resources = ResourceBundle.getBundle("xmto2xmta.resources.ExternalElementRes", Locale.getDefault());

/**
 * Handles the timing for a delete of the external element entry.
 *
 * @param elasId  The ELAS id of the change.
 * @return status The success status.
 */
    public boolean createDeleteMapping(ElasId elasId) {

    // Do the common deletion processing.
       boolean status = super.createDeleteMapping(elasId);
        // When the common delete processing fails, no delete message is produced.
        if (!status) {
            return status;
           }

    // Find the appropriate delete time.
        TimingModel timing = getNode().getConverter().getTimeScheduler();
        // The group id, group index and interval index come from elasId and must be in range, or
        // Vector.elementAt throws ArrayIndexOutOfBoundsException.
        TimingGroup group = (TimingGroup) timing.getTimingGroups(elasId.getKey()).elementAt(elasId.getGroupIndex());
        Vector intervals = group.getIntervals();
        TimeValue time = null;
        if (intervals.size() > 0) {
            // With intervals present and deterministic timing, no delete is emitted, but the call
            // still reports success.
            if (timing.isDeterministic(getNode())) {
                return true;
               }
            ActiveInterval interval = (ActiveInterval) intervals.elementAt(elasId.getIntervalIndex());
            int pointIndex = elasId.getRepeatIndex();
            int lastIndex = interval.getElasIds().size() - 1;
            // Deleting at the last entry uses the interval end time; otherwise the time at
            // pointIndex is used. With 3 entries, point 2 uses the end time and point 0 uses
            // getRepeatTimes()[0].
            if (lastIndex == pointIndex) {
                time = interval.getFillEndTime();
               } else {
                time = (TimeValue) interval.getRepeatTimes().elementAt(pointIndex);
               }
           } else {
            // Without intervals, the node's event timing gives the scene delete time.
            time = timing.getEventTiming(getNode().getKey()).getSceneDeleteTime();
           }

        // A time of type 9 produces no delete message but still reports success.
        if (time.getType() == 9) {
           return true;
           }

    // Create a par node as the parent for the update node.
        Document xmtaDoc = getNode().getDocument();
        // The par carries the begin time and wraps the ObjectDescriptorRemove for this stream id.
        Element parNode = xmtaDoc.createElement("par");
        String outTime = TimeFormat.format(time.getValue());
        parNode.setAttribute("begin", outTime);
        externalElement.addLastNode(parNode);

    // Build the delete message.
        Element nextNode = xmtaDoc.createElement("ObjectDescriptorRemove");
        String streamId = externalElement.getObjectDescriptorId(elasId);
        nextNode.setAttribute("objectDescriptorId", streamId);
        parNode.appendChild(nextNode);

        return true;
    } // handles the timing for a delete of the external element entry

/**
 * Handles the timing for an insert and does the common insertion processing.
 * @param elasId  ELAS id.
 *
 * @return The success result.
 */
    public boolean createInsertMapping(ElasId elasId) {

        // When the common insert processing fails, nothing is built.
        boolean status = super.createInsertMapping(elasId);
        if (!status) {
            return status;
           }

    // Select the appropriate timing from the entry's interval, or from the event timing when there are no intervals.
        TimingModel timing = getNode().getConverter().getTimeScheduler();
        TimingGroup group = (TimingGroup) timing.getTimingGroups(elasId.getKey()).elementAt(elasId.getGroupIndex());
        Vector intervals = group.getIntervals();
        TimeValue time = null;
        if (intervals.size() > 0) {
            ActiveInterval interval = (ActiveInterval) intervals.elementAt(elasId.getIntervalIndex());
            int pointIndex =  elasId.getRepeatIndex();
            // Point 0 starts at the interval start, and point k starts at getRepeatTimes()[k-1].
            // Together with the delete mapping, point 2 runs from getRepeatTimes()[1] to the fill end.
            if (pointIndex == 0) {
                time = interval.getObservedBeginTime();
               } else {
                time = (TimeValue) interval.getRepeatTimes().elementAt(pointIndex - 1);
               }
           } else {
            // Without intervals, the node's event timing gives the scene insert time.
            time = timing.getEventTiming(getNode().getKey()).getSceneInsertTime();
           }

    // Create the header for the insertion message.
        Document xmtaDoc = externalElement.getDocument();
        Hashtable nameMap  = externalElement.getNameMap();
        Element parNode    = xmtaDoc.createElement("par");

        // A zero time is written as begin 0 and also logged at level 2 with the resource "b"
        // message and the element's start tag. For example: <video id="v1">.
        if (time.getType() == 1 && time.getValue() == 0L) {
              String outTime = TimeFormat.format(0L);
              parNode.setAttribute("begin", outTime);
              MessageFormat formatter = new MessageFormat(resources.getString("b"));
              StringBuffer buffer = new StringBuffer();
              buffer.append("<").append(externalElement.getElement().getNodeName());
              // The id attribute goes into the start tag only when the id is non-null and
              // non-empty.
              String id = externalElement.getElementId();
              if (id != null && !id.equals("")) {
                  buffer.append(" ").append("id").append("=\"").append(id).append("\"");
              }
              buffer.append(">");
              log(2, 0, formatter.format(new Object[] {buffer}), externalElement.getElement());
           } else {
              String outTime = TimeFormat.format(time.getValue());
              parNode.setAttribute("begin", outTime);
           }
        // The par is attached before its children are built; they still appear in it because DOM
        // nodes are live.
        externalElement.addLastNode(parNode);

        Node nextNode = parNode.appendChild(xmtaDoc.createElement("ObjectDescriptorUpdate"));

        Node odNode = nextNode.appendChild(xmtaDoc.createElement("OD"));
        Element ods = xmtaDoc.createElement("ObjectDescriptor");
        String streamId = externalElement.getObjectDescriptorId(elasId);
        // The descriptor and the ES descriptor are entered in nameMap under the stream id and the
        // ES id.
        ods.setAttribute("objectDescriptorID", streamId);
        nameMap.put(streamId, ods);
        odNode.appendChild(ods);

        Element node1 = null;

        Node descrNode = ods.appendChild(xmtaDoc.createElement("Descr"));
        nextNode = descrNode.appendChild(xmtaDoc.createElement("esDescr"));

        Element es = xmtaDoc.createElement("ES_Descriptor");
        String esId = externalElement.getEsId(elasId);
        es.setAttribute("ES_ID", esId);
        nameMap.put(esId, es);
        nextNode.appendChild(es);

        Node decConfigNode = es.appendChild(xmtaDoc.createElement("decConfigDescr"));
        nextNode = decConfigNode;

        Element decConfig = xmtaDoc.createElement("DecoderConfigDescriptor");
        decConfig.setAttribute("bufferSizeDB", "auto");

    // Call the decoder for the media-specific configuration information.
        MediaObjectInformation streamInfo = new MediaObjectInformation(externalElement.getConfigString());
        if (streamInfo.getStreamType() == 0) {
            // No media type could be read from the file: it is missing or not a media file.
            log(2, 0, new MessageFormat(resources.getString("a")).format(new Object[] {
                externalElement.getElement().getNodeName(), externalElement.getFileName()}), externalElement.getElement());
        }

        decConfig.setAttribute("objectTypeIndication", Integer.toString(streamInfo.getObjectTypeIndication()));
        node1 = (Element) nextNode.appendChild(decConfig);
        decConfig.setAttribute("streamType", Integer.toString(streamInfo.getStreamType()));

        nextNode = node1.appendChild(xmtaDoc.createElement("decSpecificInfo"));

        node1 = xmtaDoc.createElement("DecoderSpecificInfo");
        node1.setAttribute("type", "auto");
        nextNode.appendChild(node1);

        nextNode = es.appendChild(xmtaDoc.createElement("slConfigDescr"));
        node1 = xmtaDoc.createElement("SLConfigDescriptor");
        nextNode.appendChild(node1);

        Element targetSource = xmtaDoc.createElement("predefined");
        // The value "2" is written to the predefined element as it stands.
        targetSource.setAttribute("value", "2");
        node1.appendChild(targetSource);

        targetSource = xmtaDoc.createElement("StreamSource");

        String myName = "";
        // The converter description is prefixed only when the file name is non-empty. Backslashes
        // then become slashes, so "C:\media\" and "a.mp4" give "C:/media/a.mp4".
        String streamSource = externalElement.getFileName();
        if (!StringUtil.isEmpty(streamSource)) {
            myName = myName + getNode().getConverter().getDescription();
           }
        myName = myName + streamSource;
        myName = myName.replace('\\', '/');
        targetSource.setAttribute("url", myName);

        // StreamSource is appended after slConfigDescr, so it is the last child of ES_Descriptor.
        es.appendChild(targetSource);

        return true;
    } // handles the timing for an insert and does the common insertion processing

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

    // Validate the class instance.
        if (!(node instanceof ObjectDescriptorElement)) {
            // The node must be an ObjectDescriptorElement. externalElement stays null until init
            // succeeds, and both mapping methods depend on it.
            if (debug) log(1, 0, "MedExternalElement.init() - element=" + node + " is not an instance of xmto2xmta.tree.ExternalElement");
            throw new Exception("");
           } else {
            externalElement = (ObjectDescriptorElement) node;
            if (debug) {
                log(1, 0, "MedExternalElement.init() - treeExternalElement_=" + externalElement);
            }
        }

    } // init method

} // MedExternalElement class
