/*
 * Names the FontStyle element and its fontStyle attribute, and turns an element id into a style
 * name by looking up its container in the key map.
 */
package unnamed;

import java.util.Hashtable;

public class FontStyleConverter extends NamedNodeConverter {

	public String getElementName() { return "FontStyle"; }

	public String getAttributeName() { return "fontStyle"; }

	public String lookupString(ElasId elementId) {

		// The result is an empty string in three cases: a null id, a key whose container is not a
		// KeyNamer, or a style id that is null or empty.
		if (elementId == null) return "";

		Hashtable keyMap = getElementNode().getKeyMap();

		XmtoNode container = (XmtoNode) keyMap.get(elementId.getKey());

		if (container instanceof KeyNamer) {
			String name = ((KeyNamer) container).getStyleId(elementId);
			if ((name != null) && (!name.equals(""))) return name;
		}

		return "";

	}

}
