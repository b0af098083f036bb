/*
 * Builds a fixed chain of scene nodes under a shape element, but only when the container is a
 * HotspotNode. The chain is OrderedGroup, children, Switch set to choice 0, choice, Transform2D,
 * children, and an inner OrderedGroup with an empty children element. That inner group takes its
 * DEF name from getUniqueId and is stored in the container's name map under that name, so later
 * steps can find it and fill in its children.
 */
package unnamed;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ChromakeyConverter2 extends AppearanceFiller {

	public void   fillInShape(XmtoNode        container,
	                          ElasId elementId,
	                          Element    shapeNode) {

		if (! (container instanceof HotspotNode)) return;
		HotspotNode chromakey = (HotspotNode) container;
		Document   document = chromakey.getDocument();
		Hashtable   div      = chromakey.getNameMap();

		if (shapeNode == null) return;

		Node orderedGroup = shapeNode.appendChild(document.createElement("OrderedGroup"));
		Node orderChildren = orderedGroup.appendChild(document.createElement("children"));
		Element orderedChoice = document.createElement("Switch");
		orderChildren.appendChild(orderedChoice);
		// A whichChoice of 0 selects the first choice child, which is the only one appended below.
		orderedChoice.setAttribute("whichChoice", "0");
		Node choiceChildren = 
			orderedChoice.appendChild(document.createElement("choice"))           .appendChild(document.createElement("Transform2D"))           .appendChild(document.createElement("children"));
		String defName = chromakey.getUniqueId(elementId);
		Element orderedGroup2 = document.createElement("OrderedGroup");
		orderedGroup2.setAttribute("DEF", defName);
		div.put(defName, orderedGroup2);
		choiceChildren.appendChild(orderedGroup2);
		orderedGroup2.appendChild(document.createElement("children"));
	}

	/**
	 * Wraps the superclass text in MedChromakey tags.
	 */
	public String toString() {
		StringBuffer result = new StringBuffer("<MedChromakey>");
		result.append(super.toString()).append("</MedChromakey>");
		return result.toString();
	}

}
