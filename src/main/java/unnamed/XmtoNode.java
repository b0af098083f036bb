package unnamed;

import java.text.Format;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * A tree node built from a source DOM element.
 */
public abstract class XmtoNode extends TreeNode2 {

	/**
	 * The id attribute of this element, null when absent or empty
	 */
	private String elementId;
	
	/**
	 * The unique key of this node
	 */
	private Integer nodeKey;

	/**
	 * The DOM Element associated with this node
	 */
	private Element element;

	/**
	 * Map from the element id to the node
	 */
	private Hashtable idMap;

	/**
	 * The name map
	 */
	private Hashtable nameMap;

	/**
	 * Map from node keys to nodes.
	 */
	private Hashtable keyMap;

	/**
	 * The document
	 */
	private Document document;

	/**
	 * The converter.
	 */
	private XmtoToXmtaConverter converter;

	/**
	 * Nodes appended to the ParB node by finishElement().
	 */
	private Vector firstNodes;

	/**
	 * Nodes appended to the ParA node by finishElement().
	 */
	private Vector lastNodes;

	/**
	 * Nodes appended to the ParE node by finishElement().
	 */
	private Vector secondNodes;

	/**
	 * Nodes appended to the ParF node by finishElement().
	 */
	private Vector thirdNodes;

	/**
	 * Nodes appended to the ParD node by finishPending().
	 */
	private Vector pendingNodes;

	/**
	 * The resource bundle for messages formating.
	 */
	private static ResourceBundle resources = ResourceBundle.getBundle(
		"xmto2xmta.resources.Xmto2XmtaRes",
		Locale.getDefault());
	

	/**
	 * Add a leading node.
	 * @param	node		the leading node to add.   
	 */
	public void addLeadingNode(Node node) {
		// Lists are created on the first add. A null list means nothing was queued, and
		// finishElement then skips that target.
		if (firstNodes == null) {
			firstNodes = new Vector();
		}
		firstNodes.add(node);
	}

	/**
	 * Add a pending node. Such node is appended to the ParD node
	 * by finishPending().
	 * @param	node		the pending node to add.   
	 */
	public void addPendingNode(Node node) {
		// Pending nodes are kept apart from the other lists and are appended only by
		// finishPending. That is a separate pass from finishElement.
		if (pendingNodes == null) {
			pendingNodes = new Vector();
		}
		pendingNodes.add(node);
	}

	/**
	 * Add a last node. 
	 * @param	node		the node to add.   
	 */
	public void addLastNode(Node node) {
		if (lastNodes == null) {
			lastNodes = new Vector();
		}
		lastNodes.add(node);
	}

	/**
	 * Add a second node. 
	 * @param	node		the node to add.   
	 */
	public void addSecondNode(Node node) {
		if (secondNodes == null) {
			secondNodes = new Vector();
		}
		secondNodes.add(node);
	}

	/**
	 * Add a third node. 
	 * @param	node		the node to add.   
	 */
	public void addThirdNode(Node node) {
		if (thirdNodes == null) {
			thirdNodes = new Vector();
		}
		thirdNodes.add(node);
	}

	/**
	 * Tells whether the node is complete.
	 * @return always true in this implementation.
	 */
	public boolean isComplete() {
		return true;
	}
	
	/**
	 * Report an error related to an Xmto element.
	 * @param	severity		message severity.
	 * @param   code            the message code for displaying purpose.
	 * @param   description     the message. 
	 */
	public void reportError(int severity, int code, String description) {
		reportError(
			severity,
			code,
			description,
			null,
			null);
	}
	
	/**
	 * Report an error related to an Xmto element.
	 * @param	severity		message severity.
	 * @param   code            the message code for displaying purpose.
	 * @param   description     the message. 
	 * @param   xmtoElement		the source element.   
	 */
	public void reportError(int severity, int code, String description, Element xmtoElement) {
		reportError(
			severity,
			code,
			description,
			xmtoElement,
			null);
	}
	
	/**
	 * Report an error related to an Xmto element.
	 * @param	severity		message severity.
	 * @param   code            the message code for displaying purpose.
	 * @param   description     the message. 
	 * @param   xmtoElement		the source element.   
	 * @param	attributName	the attribute involved in the error
	 */
	public void reportError(
		int severity,
		int code,
		String description,
		Element xmtoElement,
		String attributName) {

		// compose the event
		NodeErrorEvent event = 
			new NodeErrorEvent(
				converter,
				severity,
				code,
				description,
				xmtoElement,
				attributName);

		// dispatch the event
		converter.dispatchEvent(event);
	}

	/**
	 * Returns the keyMap 
	 * @return	the keyMap 
	 */
	public Hashtable getKeyMap() {
		return keyMap;
	}

	/**
	 * Returns the nodeKey 
	 * @return	the nodeKey 
	 */
	public Integer getKey() {
		return nodeKey;
	}
	
	/**
	 * Returns the document
	 * @return	the document 
	 */
	public Document getDocument() {
		return document;
	}

	/**
	 * Returns the nameMap 
	 * @return	the nameMap 
	 */
	public Hashtable getNameMap() {
		return nameMap;
	}

	/**
	 * Returns the converter 
	 * @return	the converter 
	 */
	public XmtoToXmtaConverter getConverter() {
		return converter;
	}

	/**
	 * Returns the elementId 
	 * @return	the elementId 
	 */
	public String getElementId() {
		return elementId;
	}

	/**
	 * Returns the element 
	 * @return	the element 
	 */
	public Element getElement() {
		return element;
	}

	/**
	 * Returns the idMap 
	 * @return	the idMap 
	 */
	public Hashtable getIdMap() {
		return idMap;
	}
	
	/**
	 * Set the attribute when it is the id. An empty id value
	 * is reported.
	 * @param	name	the attribute name
	 * @param	value	the attribute value
	 * @return	true when the attribute name is "id"
	 */
	public boolean setAttribute(String name, String value) {
		if ("id".equals(name)) {

			// An empty value never replaces elementId. The message below then shows the id only if
			// an earlier non-empty one was stored.
			if (value != null && !value.equals("")) {
				elementId = value;
			}

			else {

				Format form = new MessageFormat((String)resources.getString("g"));
				StringBuffer elementDesc = new StringBuffer();
				elementDesc.append(getElement().getNodeName());
				if (getElementId() != null && !getElementId().equals("")) {
					elementDesc.append(" ").append("id").append("=\"").append(getElementId()).append("\"");
				}
				// Severity 3 is reported, but the method still returns true, because the name was
				// "id" and it counts as handled.
				reportError(
					3,
					0,
					form.format(new Object[]{elementDesc.toString(), name, ""}),
					getElement(),
					name);
			}
			return true;
		}
		
		return false;
	}

	/**
	 * Initialize the node and register it in the key map and,
	 * when it has an id, in the id map.
	 */
	public void init(
		Element element,
		Hashtable idMap,
		Hashtable nameMap,
		Hashtable keyMap,
		Document document,
		XmtoToXmtaConverter converter) {

		this.element = element;
		this.idMap = idMap;
		this.nameMap = nameMap;
		this.document = document;
		this.converter = converter;
		this.keyMap = keyMap;
		// The key is registered before the id is read, so every node is in keyMap even without an
		// id. dispose removes both entries.
		nodeKey = IdManager.nextSerial();
		keyMap.put(nodeKey, this);
		
		// get the ID, if any
		elementId = element.getAttribute("id");		
		// DOM getAttribute gives an empty string for a missing attribute. Both cases end as null,
		// so the id map only holds non-empty ids.
		if (elementId != null) {
			if (!elementId.equals("")) {
				idMap.put(elementId, this);
			}
			else {
				elementId = null; // got an empty "id" attribute
			}
		}
	}

	/**
	 * Append the collected nodes to the target nodes of the
	 * scene description ancestor.
	 * @return	true when everything is OK
	 */
	public boolean finishElement() {

		// target of the leading nodes
		Node parB = null;

		// target of the second nodes
		Node parE = null;

		// target of the third nodes
		Node parF = null;

		// target of the last nodes
		Node parA = null;

		/**
		 * Work variable
		 */
		TreeNode2 ancNode = this;

		// look for sdx ancestor
		while (ancNode != null) {

			// The walk starts at this node itself and stops at the nearest SceneDescriptionXml
			// ancestor. Farther ones are never used.
			if (ancNode instanceof SceneDescriptionXml) {

				parB =
					((SceneDescriptionXml) ancNode).getParB();
				parE =
					((SceneDescriptionXml) ancNode).getParE();
				parF =
					((SceneDescriptionXml) ancNode).getParF();
				parA =
					((SceneDescriptionXml) ancNode).getParA();
				break;
			}
			ancNode = ancNode.getParent();
		}

		// All four targets must exist. If any is missing, nothing is appended, the node is
		// disposed and false is returned.
		if (parB == null
			|| parE == null
			|| parF == null
			|| parA == null) {

			// produce a message
			Format form = new MessageFormat((String)resources.getString("c"));
			StringBuffer xmtoElementDesc = new StringBuffer();
			xmtoElementDesc.append(getElement().getNodeName());
			String elementId = getElementId();
			if (elementId != null && !elementId.equals("")) {
				xmtoElementDesc.append(" ").append("id").append("=\"").append(elementId).append("\"");
			}
			reportError(
				3,
				0,
				form.format(new Object[]{xmtoElementDesc}),
				getElement());

			// clean this node
			dispose();

			return false;
		}
		
		// when leading nodes exist
		if (firstNodes != null) {

			// append add them
			Enumeration en = firstNodes.elements();
			// Targets are filled in the order B, E, F, A, and each list is appended in insertion
			// order.
			while (en.hasMoreElements()) {
				parB.appendChild((Node)en.nextElement());
			}
		}

		// when secondary nodes exist
		if (secondNodes != null) {

			// append add them
			Enumeration en = secondNodes.elements();
			while (en.hasMoreElements()) {
				parE.appendChild((Node)en.nextElement());
			}
		}

		// when third nodes exist
		if (thirdNodes != null) {

			// append add them
			Enumeration en = thirdNodes.elements();
			while (en.hasMoreElements()) {
				parF.appendChild((Node)en.nextElement());
			}
		}

		// when last node exists
		if (lastNodes != null) {

			// append add them
			Enumeration en = lastNodes.elements();
			while (en.hasMoreElements()) {
				parA.appendChild((Node)en.nextElement());
			}
		}
		
		return true;
	}

	/**
	 * Finish the pending nodes.
	 * @return	true when everything is OK
	 */
	public boolean finishPending() {

		// get the parD
		Node parD = null;

		// look for sdx ancestor
		TreeNode2 ancNode = this; 
		// This is the same ancestor lookup as finishElement, but only ParD is needed.
		while (ancNode != null) {

			if (ancNode instanceof SceneDescriptionXml) {

				parD = ((SceneDescriptionXml)ancNode).getParD();

				break; 
			}
			ancNode = ancNode.getParent();
		}
	
		// no parD found
		if (parD == null) {

			// produce a message
			Format form = new MessageFormat((String)resources.getString("c"));
			StringBuffer xmtoElementDesc = new StringBuffer();
			xmtoElementDesc.append(getElement().getNodeName());
			String elementId = getElementId();
			if (elementId != null && !elementId.equals("")) {
				xmtoElementDesc.append(" ").append("id").append("=\"").append(elementId).append("\"");
			}
			reportError(
				3,
				0,
				form.format(new Object[]{xmtoElementDesc}),
				getElement());

			// clean this node
			dispose();

			return false;
		}

		// when pending nodes exist
		if (pendingNodes != null) {

			// append add them
			Enumeration en = pendingNodes.elements();
			while (en.hasMoreElements()) {
				parD.appendChild((Node)en.nextElement());
			}
		}
		
		return true;
	}

	/**
	 * Dispose the node.
	 */
	public void dispose() {

		// dispose the children
		Enumeration en = getChildren().elements();
		// The loop iterates the copy from getChildren, so each child removing itself from this
		// node does not disturb it. Every child must be an XmtoNode.
		while (en.hasMoreElements()) {

			// dispose a child
			((XmtoNode)en.nextElement()).dispose();
		}

		// remove this node from the key map
		keyMap.remove(nodeKey);
		
		// remove this node from the id map
		if (elementId != null) {
			// Only non-empty ids were put in the id map by init, so a null id has no entry to
			// remove.
			idMap.remove(elementId);
		}
		
		// remove this node from the parent node
		getParent().removeChild(this);
	}

	/**
	 * Dump the node contents as Xml.
	 */
	public String toString() {

		// get the Xmto element name
		String elementName = getElement().getNodeName();

		// get the element id attribute
		String elementId = getElementId();

		// create the buffer
		StringBuffer buffer = new StringBuffer();

		// begin the tag
		buffer.append("<").append(elementName);

		// when id exists
		if (elementId != null && !elementId.equals("")) {

			// effectively add the id
			buffer.append(" ").append("id").append("=\"").append(elementId).append("\"");
		}
		
		// end the tag
		buffer.append(">");

		// dump all the children
		buffer.append(super.toString());

		// end the tag
		buffer.append("</").append(elementName).append(">");

		// complete
		return buffer.toString();
	}

	/**
	 * Check the attributes.
	 * @return	true when everything is OK
	 */
	public boolean checkAttributes() {

		// get the xmto element
		Element xmtoElement = getElement();

		// get the attributes
		NamedNodeMap map = xmtoElement.getAttributes();

		// for each attributes
		for (int i = 0; i < map.getLength(); i++) {

			// get the attribute
			Node attr = map.item(i);

			// when not an attribute: it should not be possible
			if (attr.getNodeType() != Node.ATTRIBUTE_NODE) {

				continue;
			}

			// get the name and value of the attribute
			String name = attr.getNodeName();
			String value = attr.getNodeValue();

			// dispatch
			boolean ok = false;

			// when the name and value stored
			if (name != null
				&& value != null
				&& !name.equals("")
				&& !value.equals("")) {

				// let the node handle the attribute
				ok = setAttribute(name, value);
			}

			// when not a specified attribute
			if (ok == false
				&& attr instanceof Attr) {

				// attributes defaulted by the DTD are accepted
				Attr attr2 = (Attr)attr;
				// Attributes defaulted by the DTD report getSpecified as false and are accepted.
				// An explicit attribute with an empty name or value skips setAttribute and lands
				// here, so an empty id is reported with severity 2.
				ok = (attr2.getSpecified() == false);
			}

			// when not handled
			if (ok == false) {

				// produce a message
				Format form = new MessageFormat((String)resources.getString("e"));
				StringBuffer xmtoElementDesc = new StringBuffer();
				xmtoElementDesc.append(getElement().getNodeName());
				String s = getElement().getAttribute("id");
				if (s != null && !s.equals("")) {
					xmtoElementDesc.append(" ").append("id").append("=\"").append(s).append("\"");
				}
				StringBuffer attrDesc = new StringBuffer();
				attrDesc.append(name);
				if (value != null && !value.equals("")) {
					attrDesc.append("=\"").append(value).append("\"");
				}
				// The loop goes on after a report, so every unhandled attribute gets its own
				// message.
				reportError(
					2,
					0,
					form.format(new Object[]{xmtoElementDesc.toString(), attrDesc.toString()}),
					getElement(),
					name);
			}
		}
		
		// The result is always true here, because unhandled attributes are only reported.
		// Overrides may still test it.
		return true;
	}

}
