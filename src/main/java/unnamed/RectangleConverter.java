package unnamed;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Maps an xmt-o rectangle to xmt-a.
 */
public class RectangleConverter extends MediaElementMapper {
	private static boolean debug = false;
	
	/** The corresponding rectangle element of xmto2xmta. */
	private TreeRectangle treeRectangle = null;

	/**
	* Puts the actual geometry into the Shape.
	* @param parent The parent node for this geometry (shape).
	* @param elasId The element+life-cycle reference of this mapping.
	*/
	public boolean fillInGeometry(Element parent, ElasId elasId) {
		// write DOM
		Document xmtaDoc = treeRectangle.getDocument();
		Hashtable defTable = treeRectangle.getNameMap();
		// The DEF is the tree rectangle's unique id for this ElasId, so each life cycle gets its
		// own node and name-map entry.
		String polygonReference = treeRectangle.getUniqueId(elasId);
		// rectangle
		Element rect = xmtaDoc.createElement("Rectangle");
		rect.setAttribute("DEF", polygonReference);
		defTable.put(polygonReference, rect);
		// size
		String sizeValue = treeRectangle.getSizeString();
		// Only a null size is skipped, so an empty string is still written as the size attribute.
		if (sizeValue != null) {
			rect.setAttribute("size", sizeValue);
		}
		parent.appendChild(rect);
		// The rectangle is appended only after its attributes are set, and this method always
		// reports success.
		return true;
	}

  /**
   * Initializes this mapper.
   *
   * @param element The element to init the mapper with.
   */
	public void init(XmtoToXmtaConverter converterContext, XmtoNode element) throws Exception {
		// parent init
		super.init(converterContext, element);

		// check to be sure that this is the correct element type
		if (!(element instanceof TreeRectangle)) {
			/////////////////////
			// report the error
			if (debug) {
				log(1, 0, "MedRectangle.init() - element=" + element + " is not an instance of xmto2xmta.tree.rectangle");
			}
			throw new Exception("");
		} else {
			treeRectangle = (TreeRectangle)element;
			if (debug) log(1, 0, "MedRectangle.init() - treeRectangle_=" + treeRectangle);
		}
	}

  /**
   * Returns a string representation of this object.
   */
  public String toString() {
		return "<MedRectangle>" + super.toString() + "</MedRectangle>";
	}
}
