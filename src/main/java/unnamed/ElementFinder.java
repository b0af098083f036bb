package unnamed;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ElementFinder {

    /** The first element below the given one with that qualified name, or null. */
    public static Element findElement(Element parent, String qname) {
        NodeList list = parent.getElementsByTagName(qname);
        return list.getLength() > 0 ? (Element)list.item(0) : null;
    }
}
