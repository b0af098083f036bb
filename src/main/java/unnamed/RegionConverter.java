package unnamed;

import java.text.Format;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Maps an xmt-o region to xmt-a.
 */
public class RegionConverter extends AbstractMapper {
	private static boolean debug = false;
	
	/** The corresponding region element of xmto2xmta. */
	private Region treeRegion = null;
	/** Used to report error messages. */
	private static ResourceBundle messages = ResourceBundle.getBundle("xmto2xmta.resources.Xmto2XmtaRes", Locale.getDefault());

	/**
	* Generate the xmt-a structure for a region.
	*/
	public boolean mapRegion() {
		// Emits the region once, at time zero: a Transform2D holding a Layer2D with two empty
		// OrderedGroups, inserted into the nearest BaseRegion, plus an order entry for that base
		// region.
		Document xmtaDoc = treeRegion.getDocument();
		// table of referenceable node
		Hashtable defIdTable = treeRegion.getNameMap();

		// get base region
		BaseRegion baseRegion = null;
		TreeNode2 treeNode = treeRegion.getParent();
		while (treeNode != null) {
			if (treeNode instanceof BaseRegion) {
				baseRegion = (BaseRegion)treeNode;
				break;
			}
			treeNode = treeNode.getParent();
		}
		// Without a BaseRegion ancestor, the error is logged, the region is disposed and nothing
		// is emitted.
		if (baseRegion == null) {
			// no base region is present
			Format formatter = new MessageFormat(messages.getString("c"));
			StringBuffer elasIdBuffer = new StringBuffer();
			elasIdBuffer.append(getNode().getElement().getNodeName());
			String identifier = getNode().getElementId();
			if (identifier != null && !identifier.equals("")) {
				elasIdBuffer.append(" ").append("id").append("=\"").append(identifier).append("\"");
			}
			Object[] arguments = {elasIdBuffer};
			log(3, 0, formatter.format(arguments), getNode().getElement());
			treeRegion.dispose();
			return false;
		}
		String baseRegionRef = baseRegion.getGeneratedIdB();

		Element par = xmtaDoc.createElement("par");
		treeRegion.addLeadingNode(par);
		// Regions are placed at time zero and are not tied to a timing interval.
		par.setAttribute("begin", TimeFormat.format(0L));

		// insert into base region
		Element insert = xmtaDoc.createElement("Insert");
		insert.setAttribute("atNode", baseRegionRef);
		par.appendChild(insert);

		// translate 2d
		Element translate = xmtaDoc.createElement("Transform2D");
		insert.appendChild(translate);
		String defId = treeRegion.getGeneratedIdD();
		translate.setAttribute("DEF", defId);
		defIdTable.put(defId, translate);
		// translation
		String translation = treeRegion.getTranslation();
		if (translation != null && !translation.equals("")) {
			translate.setAttribute("translation", translation);
		}
		Node translateChildren = translate.appendChild(xmtaDoc.createElement("children"));

		// layer 2d
		Element layer = xmtaDoc.createElement("Layer2D");
		translateChildren.appendChild(layer);
		defId = treeRegion.getGeneratedIdA();
		layer.setAttribute("DEF", defId);
		defIdTable.put(defId, layer);
		// size
		String layer2DSize = treeRegion.getSizeString();
		if (layer2DSize != null && !layer2DSize.equals("")) {
			layer.setAttribute("size", layer2DSize);
		}
		Node layerChildren = layer.appendChild(xmtaDoc.createElement("children"));

			// add ordered group to layer
			Element orderedGroup = xmtaDoc.createElement("OrderedGroup");
			layerChildren.appendChild(orderedGroup);
			defId = treeRegion.getGeneratedIdB();
			orderedGroup.setAttribute("DEF", defId);
			defIdTable.put(defId, orderedGroup);
			orderedGroup.appendChild(xmtaDoc.createElement("children"));

			// add ordered group to layer
			orderedGroup = xmtaDoc.createElement("OrderedGroup");
			layerChildren.appendChild(orderedGroup);
			defId = treeRegion.getGeneratedIdC();
			orderedGroup.setAttribute("DEF", defId);
			defIdTable.put(defId, orderedGroup);
			orderedGroup.appendChild(xmtaDoc.createElement("children"));

		// add priority to base region
		Element insert1 = xmtaDoc.createElement("Insert");
		insert1.setAttribute("atNode", baseRegionRef);
		insert1.setAttribute("atField", "order");
		insert1.setAttribute("position", "END");
		// The order entry is always appended at END, and getOrder always returns a non-empty value
		// for it.
		String priorityValue = getOrder();
		insert1.setAttribute("value", priorityValue);
		par.appendChild(insert1);

		return true;
	}

	/**
	* Translates the xmt-o region into an xmt-a snippet.
	*/
	public void apply() {
	if (debug) log(1, 0, "GrpRegion.doMapping() - entered convertElement=" + getNode());

		// The result goes only to the debug log.
		boolean result = mapRegion();

	if (debug) log(1, 0, "GrpRegion.doMapping() - exiting success=" + result);
	}

	/**
	* Gets the order of a region in the heap of layers. The region's own order
	* is used if it has one. Otherwise the order given in the nearest previous
	* sibling region is used. If no such sibling exists then the smallest order
	* of all following sibling regions is used. If no such sibling exists then
	* 1 is used.
	*/
	public String getOrder() {
		// region has indicated its own order
		String order = treeRegion.getZIndex();
		// Worked example: with sibling z-indexes "", "3", this region, "10", "9", the result is
		// "3" from the nearest earlier region that has one. With no earlier value, the later
		// values are compared as integers, so "9" beats "10".
		if (order != null && !order.equals("")) {
			return order;
		}

		// get siblings
		TreeNode2 parent = treeRegion.getParent();
		Vector children = parent.getChildren();
		int thisRegionIndex = children.indexOf(treeRegion);

		// look for previous sibling
		String prevOrder = null;
		for (int i = thisRegionIndex - 1; i >= 0; i--) {
			Object obj = children.elementAt(i);
			if (obj instanceof Region) {
				Region region = (Region)obj;
				prevOrder = region.getZIndex();
				// Regions with an empty z-index are passed over, and so are children that are not
				// regions.
				if (prevOrder != null && !prevOrder.equals("")) {
					break;
				}
			}
		}
		if (prevOrder != null && !prevOrder.equals("")) {
			// A value from an earlier sibling is returned exactly as written, without parsing.
			return prevOrder;
		}

		// prev sibling was not found or did not have an order, look at next siblings
		String stringOrder = null;
		Integer minIntOrder = null;
		int numberChildren = children.size();
		for (int i = thisRegionIndex + 1; i < numberChildren; i++) {
			// child exists
			Object obj = children.elementAt(i);
			if (obj instanceof Region) {
				// child is a region
				Region region = (Region)obj;
				stringOrder = region.getZIndex();
				if (stringOrder != null && !stringOrder.equals("")) {
					// this region has an order
					Integer intOrder = ValueParser.parseInteger(stringOrder);
					// Later values that do not parse as integers are ignored.
					if (intOrder != null) {
						// we still have a valid value
						if (minIntOrder == null || intOrder.compareTo(minIntOrder) < 0) {
							minIntOrder = intOrder;
						}
					}
				}
			}
		}
		if (minIntOrder != null) {
			// the smallest priority of an existing other region is used
			return minIntOrder.toString();
		}
		// default is 1
		return "1";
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
		if (!(element instanceof Region)) {
			/////////////////////
			// report the error
			if (debug) {
				log(1, 0, "GrpRegion.init() - element=" + element + " is not an instance of region");
			}
			throw new Exception("");
		} else {
			treeRegion = (Region)element;
			if (debug) log(1, 0, "GrpRegion.init() - treeRegion_=" + treeRegion);
		}
	}

  /**
   * Returns a string representation of this object.
   */
  public String toString() {
		return "<region>" + super.toString() + "</region>";
	}
}
