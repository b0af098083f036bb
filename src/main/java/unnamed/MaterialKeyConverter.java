/*
 * For a ChromaKeyEffect container, creates a MaterialKey element under the appearance node and
 * gives it a DEF name from getDefsKey. The element is stored in the container's name map under
 * that name and then appended. Six chroma-key properties are then copied as attributes: keyColor,
 * isKeyed, isRGB, lowThreshold, highThreshold and transparency. A property is copied only when its
 * getter returns non-null.
 */
package unnamed;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MaterialKeyConverter extends AppearanceFiller {

	public void fillInAppearance(XmtoNode container,
	                             ElasId       elementId,
	                             Element      appearanceNode) {

		if (!(container instanceof ChromaKeyEffect))
			return;

		ChromaKeyEffect chromakey = (ChromaKeyEffect) container;
		Document        document  = chromakey.getDocument();
		Hashtable       div       = chromakey.getNameMap();

		if (appearanceNode == null)
			return;

		Element materialNode = document.createElement("MaterialKey");
		String  defName = chromakey.getDefsKey(elementId);
		materialNode.setAttribute("DEF", defName);
		div.put(defName, materialNode);
		appearanceNode.appendChild(materialNode);

		String value = chromakey.getKeyColor();
		if (value != null) {
			// In DOM, getAttribute returns an empty string for an absent attribute. On this new
			// element that means an empty value matches and is not written, while any other value
			// is set. The same holds for the five checks below.
			String currValue = materialNode.getAttribute("keyColor");
			if ((currValue == null) || (!currValue.equals(value))) {
				materialNode.setAttribute("keyColor", value);
			}
		}

		value = chromakey.getKeyed();
		if (value != null) {
			String currValue = materialNode.getAttribute("isKeyed");
			if ((currValue == null) || (!currValue.equals(value))) {
				materialNode.setAttribute("isKeyed", value);
			}
		}

		value = chromakey.getRgb();
		if (value != null) {
			String currValue = materialNode.getAttribute("isRGB");
			if ((currValue == null) || (!currValue.equals(value))) {
				materialNode.setAttribute("isRGB", value);
			}
		}

		value = chromakey.getLowThreshold();
		if (value != null) {
			String currValue = materialNode.getAttribute("lowThreshold");
			if ((currValue == null) || (!currValue.equals(value))) {
				materialNode.setAttribute("lowThreshold", value);
			}
		}

		value = chromakey.getHighThreshold();
		if (value != null) {
			String currValue = materialNode.getAttribute("highThreshold");
			if ((currValue == null) || (!currValue.equals(value))) {
				materialNode.setAttribute("highThreshold", value);
			}
		}

		value = chromakey.getTransparency();
		if (value != null) {
			String currValue = materialNode.getAttribute("transparency");
			if ((currValue == null) || (!currValue.equals(value))) {
				materialNode.setAttribute("transparency", value);
			}
		}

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
