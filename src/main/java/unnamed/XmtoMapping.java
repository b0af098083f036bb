/*
 * Builds the skeleton of the output document for the root scene-description node: a header holding
 * the initial object descriptor, then a Body with six par timelines and an initial scene. init
 * must run first; it accepts only a SceneDescriptionXml and stores it in xmtoRoot. apply runs
 * buildTree, which appends the header and then the body, and stops if the header step returns
 * false. Each DEF, ID or ES_ID given to a created element is also stored in the root's name map
 * under that same string.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XmtoMapping extends AbstractMapping {
    private static boolean debugEnabled = false;
    private SceneDescriptionXml xmtoRoot = null;

    /**
     * The six par elements taken from the root are moved under Body, each beginning at time 0. Par
     * B then gets a nested par whose Replace/Scene/OrderedGroup/children chain receives the scene
     * nodes.
     */
    private boolean appendBodyNodes() {
        Document outputDoc = xmtoRoot.getDocument();
        Node outputRoot = outputDoc.getDocumentElement();
        Hashtable outputIdsMap = xmtoRoot.getNameMap();
        Node bodyNode = outputDoc.createElement("Body");

        outputRoot.appendChild(bodyNode);

        // par elements A thru F
        Element parNode = xmtoRoot.getParA();
        parNode.setAttribute("begin", TimeFormat.format(0L));
        bodyNode.appendChild(parNode);

        Element parB = xmtoRoot.getParB();
        parB.setAttribute("begin", TimeFormat.format(0L));
        bodyNode.appendChild(parB);

        parNode = xmtoRoot.getParC();
        parNode.setAttribute("begin", TimeFormat.format(0L));
        bodyNode.appendChild(parNode);

        parNode = xmtoRoot.getParD();
        parNode.setAttribute("begin", TimeFormat.format(0L));
        bodyNode.appendChild(parNode);

        parNode = xmtoRoot.getParE();
        parNode.setAttribute("begin", TimeFormat.format(0L));
        bodyNode.appendChild(parNode);

        parNode = xmtoRoot.getParF();
        parNode.setAttribute("begin", TimeFormat.format(0L));
        bodyNode.appendChild(parNode);

        // the scene is replaced under a par of B
        parNode = (Element) parB.appendChild(outputDoc.createElement("par"));
        parNode.setAttribute("begin", TimeFormat.format(0L));

        // appendChild returns the node it appended, so each element nests inside the previous one
        // and sceneChildren ends up as the innermost children element.
        Node sceneChildren =
                    parNode.appendChild(outputDoc.createElement("Replace"))
                           .appendChild(outputDoc.createElement("Scene"))
                           .appendChild(outputDoc.createElement("OrderedGroup"))
                           .appendChild(outputDoc.createElement("children"));

        parNode = (Element) sceneChildren.appendChild(outputDoc.createElement("OrderedGroup"));

        // The same string serves as DEF and as the name-map key, so a DEF resolves back to its
        // element.
        String id = xmtoRoot.getLookupKey2();
        parNode.setAttribute("DEF", id);
        outputIdsMap.put(id, parNode);

        parNode.appendChild(outputDoc.createElement("children"));

        // Appended to sceneChildren rather than to the group above, so this Switch is a sibling of
        // that group.
        Node switchNode = sceneChildren.appendChild(outputDoc.createElement("Switch"));

        parNode = (Element) switchNode;
        parNode.setAttribute("whichChoice", "-1");

        Node choiceNode = switchNode.appendChild(outputDoc.createElement("choice"));

        parNode = (Element) choiceNode.appendChild(outputDoc.createElement("OrderedGroup"));

        id = xmtoRoot.getLookupKey3();
        parNode.setAttribute("DEF", id);

        outputIdsMap.put(id, parNode);

        parNode.appendChild(outputDoc.createElement("children"));

        // A second Switch with the same shape, wrapping the group for key 4.
        switchNode = sceneChildren.appendChild(outputDoc.createElement("Switch"));

        ((Element) switchNode).setAttribute("whichChoice", "-1");

        choiceNode = switchNode.appendChild(outputDoc.createElement("choice"));

        parNode = (Element) choiceNode.appendChild(outputDoc.createElement("OrderedGroup"));
        id = xmtoRoot.getLookupKey4();
        parNode.setAttribute("DEF", id);

        outputIdsMap.put(id, parNode);

        parNode.appendChild(outputDoc.createElement("children"));

        // The groups for keys 1 and 5 and the Group for key 6 follow as further siblings, in that
        // order, each with an empty children element.
        parNode = (Element) sceneChildren.appendChild(outputDoc.createElement("OrderedGroup"));

        id = xmtoRoot.getLookupKey1();
        parNode.setAttribute("DEF", id);
        outputIdsMap.put(id, parNode);

        parNode.appendChild(outputDoc.createElement("children"));

        parNode = (Element) sceneChildren.appendChild(outputDoc.createElement("OrderedGroup"));

        id = xmtoRoot.getLookupKey5();
        parNode.setAttribute("DEF", id);
        outputIdsMap.put(id, parNode);

        parNode.appendChild(outputDoc.createElement("children"));

        Node groupNode = sceneChildren.appendChild(outputDoc.createElement("Group"));

        id = xmtoRoot.getLookupKey6();
        ((Element) groupNode).setAttribute("DEF", id);

        outputIdsMap.put(id, groupNode);
        ((Element) groupNode).appendChild(outputDoc.createElement("children"));

        // No path in this method returns false.
        return true;
    }

    /**
     * Appends the root's header under the document element and builds InitialObjectDescriptor
     * inside it. Its profiles are all Unspecified, and its esDescr list holds a SceneDescription
     * ES_Descriptor. That descriptor's decSpecificInfo carries the root's BIFS config and command
     * stream, and its SL config is predefined 2. A second, ObjectDescriptor-type ES_Descriptor is
     * added only when hasContent finds content in the tree.
     */
    private boolean appendInitialObjectDescriptor() {
        Document outputDoc = xmtoRoot.getDocument();
        Node outputRoot = outputDoc.getDocumentElement();
        Hashtable outputIdsMap = xmtoRoot.getNameMap();

        Node header = xmtoRoot.getHeader();

        outputRoot.appendChild(header);

        Element initialObjectDescriptor = outputDoc.createElement("InitialObjectDescriptor");
        // IdManager.nextId is called with 0 here, then 1 and 2 for the ES descriptors; each result
        // is recorded in the name map.
        String id = IdManager.nextId(0);

        initialObjectDescriptor.setAttribute("objectDescriptorID", id);
        outputIdsMap.put(id, initialObjectDescriptor);

        header.appendChild(initialObjectDescriptor);

        Element element = outputDoc.createElement("Profiles");

        String initObjDescrProfile = "Unspecified";
        element.setAttribute("ODProfileLevelIndication", initObjDescrProfile);
        element.setAttribute("sceneProfileLevelIndication", initObjDescrProfile);
        element.setAttribute("audioProfileLevelIndication", initObjDescrProfile);
        element.setAttribute("visualProfileLevelIndication", initObjDescrProfile);
        element.setAttribute("includeInlineProfileLevelFlag", "false");
        initialObjectDescriptor.appendChild(element);

        Node child1 = null;
        Node child2 = null;

        Element element1 = outputDoc.createElement("Descr");
        Element element2 = outputDoc.createElement("esDescr");
        child1 = initialObjectDescriptor.appendChild(element1);
        child2 = child1.appendChild(element2);

        // all ES descriptors go under esDescr
        Node esDescrList = child2;

        Element esDescr = outputDoc.createElement("ES_Descriptor");
        id = IdManager.nextId(1);
        esDescr.setAttribute("ES_ID", id);
        outputIdsMap.put(id, esDescr);

        child1 = esDescrList.appendChild(esDescr);

        element1 = outputDoc.createElement("decConfigDescr");
        child2 = esDescr.appendChild(element1);

        element2 = outputDoc.createElement("DecoderConfigDescriptor");
        element2.setAttribute("objectTypeIndication", "Unspecified");
        element2.setAttribute("streamType", "SceneDescription");
        element2.setAttribute("bufferSizeDB", "auto");
        child1 = child2.appendChild(element2);

        element1 = outputDoc.createElement("decSpecificInfo");
        child2 = element2.appendChild(element1);

        element2 = xmtoRoot.getBifsConfig();
        element2.setAttribute("nodeIDbits", "auto");
        element2.setAttribute("routeIDbits", "auto");
        child1 = child2.appendChild(element2);

        element1 = xmtoRoot.getCommandStream();
        // This is the starting value; LayoutMapping writes the same attribute, taken from the
        // layout's isPixelMetric, on the command stream it gets from the scene root.
        element1.setAttribute("pixelMetric", "true");
        child2 = element2.appendChild(element1);

        element1 = outputDoc.createElement("slConfigDescr");
        child1 = esDescr.appendChild(element1);

        element2 = outputDoc.createElement("SLConfigDescriptor");

        child2 = child1.appendChild(element2);
        element1 = outputDoc.createElement("predefined");
        element1.setAttribute("value", "2");
        child1 = child2.appendChild(element1);

        // Checks the whole tree from the root.
        if (hasContent(xmtoRoot))
            {
                esDescr = outputDoc.createElement("ES_Descriptor");
                id = IdManager.nextId(2);
                esDescr.setAttribute("ES_ID", id);
                outputIdsMap.put(id, esDescr);

                child1 = esDescrList.appendChild(esDescr);

                element1 = outputDoc.createElement("decConfigDescr");
                child2 = esDescr.appendChild(element1);

                element2 = outputDoc.createElement("DecoderConfigDescriptor");
                element2.setAttribute("objectTypeIndication", "Unspecified");
                element2.setAttribute("streamType", "ObjectDescriptor");
                element2.setAttribute("bufferSizeDB", "auto");
                child1 = child2.appendChild(element2);

                element1 = outputDoc.createElement("slConfigDescr");
                child2 = esDescr.appendChild(element1);

                element2 = outputDoc.createElement("SLConfigDescriptor");
                child1 = child2.appendChild(element2);

                element1 = outputDoc.createElement("predefined");
                element1.setAttribute("value", "2");
                child2 = element2.appendChild(element1);
            }

        return true;
    }

    /**
     * The header goes in before the body, so the document element gets header then Body in that
     * order; a false result from the header step skips the body.
     */
    private boolean buildTree() {
        int ndx = 1;
        boolean success = appendInitialObjectDescriptor();

        if (!success)
            return success;

        success = appendBodyNodes();

        if (!success)
            return success;

        return true;
    }

    /**
     * Depth-first search that stops at the first hit. A node counts if it is an AttributeHolder
     * with a non-null, non-empty value, or an OdFlagged whose hasOd is true; otherwise any
     * counting descendant is enough. A leaf that matches neither test yields false.
     */
    private boolean hasContent(TreeNode2 element)
    {   if (element instanceof AttributeHolder) {
            String value = ((AttributeHolder) element).getValue();
            if ((value != null) && !value.equals("")) {
                return true;
            }
        }
        if ((element instanceof OdFlagged) && ((OdFlagged) element).hasOd()) {
            return true;
        }
        for (Enumeration v = element.getChildren().elements(); v.hasMoreElements();) {
            TreeNode2 n = (TreeNode2) v.nextElement();
            if (hasContent(n)) {
                return true;
            }
        }
        return false;
    }

    public void apply() {
        if (debugEnabled) {
            log(1, 0,
                new StringBuffer("StrXMTO.doMapping() - entered convertElement=").append(getNode()).toString());
        }

        int ndx = 1;
        // The result of buildTree is only logged; apply returns nothing to its caller.
        boolean success = buildTree();

        if (debugEnabled) {
            log(1, 0,
                new StringBuffer("StrXMTO.doMapping() - exiting success=").append(success).toString());
        }
    }

    /**
     * Calls the superclass init first, then rejects any node that is not a SceneDescriptionXml
     * with an exception, leaving xmtoRoot null; apply needs xmtoRoot to be set.
     */
    public void init(XmtoToXmtaConverter converter, XmtoNode node)
               throws Exception
	{
        super.init(converter, node);

        if (!(node instanceof SceneDescriptionXml)) {
            if (debugEnabled) {
                log(1, 0,
                    new StringBuffer("StrXMTO.init() - element=").append(node).append(" is not an instance of XMTO").
                      toString());
            }

            throw new Exception("");
        }

        xmtoRoot = (SceneDescriptionXml) node;

        if (debugEnabled) {
            log(1, 0, new StringBuffer("StrXMTO.init() - treeXmto_ =").append(xmtoRoot).toString());
        }
    }

    public String toString()
	{
        // Wraps the superclass's text in XMT-O tags.
        return new StringBuffer("<XMT-O>").append(super.toString()).append("</XMT-O>").toString();
    }
}
