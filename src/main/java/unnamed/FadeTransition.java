package unnamed;

import java.awt.Color;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Represents a Fade Transition
 **/
public class FadeTransition extends BaseTransition
{
	// Fields
	private static String typeName = "fade";
	/**
	 * The default is the first entry, crossfade.
	 */
	private static String types[] = {"crossfade", "fadeFromColor", "fadeToColor"};
	private static String defaultType = types[0];
	/**
	 * This is used when the target material has no readable transparency, or one outside 0..1.
	 */
	private double defaultTransparency = 0.0;
	private String keyValue = "0.0 0.0";
	/**
	 * The fields below stay null until buildShape and computeKeys fill them during
	 * buildTransition.
	 */
	private Element childNode = null;
	private String targetNode = null;
	private String materialDef = null;
	private Element materialNode = null;
	private String materialTransparency = null;
	private double transparency = defaultTransparency;
	private String replaceValue = null;

	/**
	 * Creates a new Fade Transition.  Valid sub-types are "crossfade", "fadeFromColor" and "fadeToColor".  The "default" sub-type is crossfade.
	 */
	public FadeTransition() throws MappingException
	{
		setDirection(defaultType, false);
	}

	/**
	 * Makes a geometry node's attribute node clone, transferring color and geometry information.
	 */
	private Element cloneGeometry(Document bifs, Element ele, Element materialNode)
	{
		// Do the node generation
		Element clone = (Element) ele.cloneNode(false);
		// A shallow clone copies attributes but not children. DEF is removed so the clone does not
		// declare a second node with the same id.
		clone.removeAttribute("DEF");
		// Texture coordinates are dropped from the clone, and the overlay is marked filled
		// instead.
		if(!clone.getAttribute("textCoordIndex").equals("")) {
			clone.removeAttribute("textCoordIndex");
			materialNode.setAttribute("filled", "true");
		}
		Element color = null, coord = null;
		Node subNode, subSubNode;
		Element tmpColor, tmpCoord;
		NodeList childNodes = ele.getChildNodes();
		Color newColor;
		if(childNodes != null) {
			for(int i=0; i<childNodes.getLength(); i++) {
				// A non-Element child, such as a text node, throws ClassCastException here, and
				// buildShape turns it into false.
				subNode = (Element) childNodes.item(i);
				if(subNode.getNodeName().equals("color")) {
					// Only the first child of each field is looked at.
					subSubNode = subNode.getFirstChild();
					if(subSubNode != null) {
						if(subSubNode.getNodeName().equals("Color"))
							color = (Element) subSubNode;
					}
				} else 
				if(subNode.getNodeName().equals("coord")) {
					subSubNode = subNode.getFirstChild();
					if(subSubNode != null) {
						if(subSubNode.getNodeName().equals("Coordinate2D"))
							coord = (Element) subSubNode;
					}
				} else 
				if(subNode.getNodeName().equals("textCoord")) {
					subSubNode = subNode.getFirstChild();
					if(subSubNode != null) {
						if(subSubNode.getNodeName().equals("Coordinate2D")) {
							materialNode.setAttribute("filled", "true");
						}
					}
				}
			}
		}
		if(color != null) {
			// Create color node, one fade color per RGB triple of the original
			subNode = bifs.createElement("color");
			clone.appendChild(subNode);
			tmpColor = bifs.createElement("Color");
			subNode.appendChild(tmpColor);
			StringTokenizer tokens = new StringTokenizer(color.getAttribute("color"));
			// There is one fade colour per RGB triple, and leftover tokens are ignored. Example: 7
			// tokens give 2 colours. With fewer than 3 tokens the Color node gets no color
			// attribute.
			int size = tokens.countTokens() / 3;
			if(size > 0) {
				Color[] colors = new Color[size];
				for(int i=0; i<size; i++) {
					// Every entry is the same transition colour, so the whole clone takes the fade
					// colour.
					newColor = getColor();
					colors[i] = newColor;
				}
				tmpColor.setAttribute("color", ColorUtils.toColorString(colors));
			}
		}
		if(coord != null) {
			// The source Coordinate2D gets a DEF if it lacks one, which changes the input tree, so
			// the clone can share its points through USE.
			String id = coord.getAttribute("DEF");
			if(id == null || id.equals("")) {
				id = IdManager.nextId(54);
				coord.setAttribute("DEF", id);
			}
			// Create coord node
			subNode = bifs.createElement("coord");
			clone.appendChild(subNode);
			tmpCoord = bifs.createElement("Coordinate2D");
			tmpCoord.setAttribute("USE", id);
			subNode.appendChild(tmpCoord);			
		}
		return clone;
	}

	/**
	 * Sets the Fade Transition's standard sub-direction (e.g. From Color).
	 * <br>The <code>dir</code> parameter should be a string containing one of:
	 * <ul><li><code>crossfade</code></li>
	 * <li><code>fadeFromColor</code></li>
	 * <li><code>fadeToColor</code></li>
	 * </ul>
	 * If <code>isReverse</code> is set, fadeFromColor and fadeToColor are swapped.
	 * If the parameter does not contain one of these values, a <code>MappingException</code> is thrown.
	 */
	public void setDirection(String dir, boolean isReverse) throws MappingException
	{
		setName(typeName);
		if(dir == null || dir.length() == 0) dir = defaultType;
		// crossfade is accepted as is, because it has no reverse sub-type.
		if(dir.equals("crossfade")) {
			// crossfade has no reverse sub-type
		} else 
		if(dir.equals("fadeFromColor")) {
			if(isReverse) dir = "fadeToColor";		
		} else 
		if(dir.equals("fadeToColor")) {
			if(isReverse) dir = "fadeFromColor";
		} 
		else
			throw new MappingException();
		super.setType(dir);
	}

	/**
	 * Writes this transition's nodes and routes into the BIFS tree at the switch node.
	 * Returns false if the target shape or the key values could not be prepared.
	 */
	public boolean buildTransition()
	{
		Document bifs = getDocument();	// Root document
		Node parent = getParentNode();	// Node at which to insert this transition's routes and nodes
		String atNode = getSwitchId();
		String mediaId = getMediaGroupId();
		Hashtable hash = getAttributes();

		// Prep the target shape
		if(!buildShape(getElement()))
			return false;

		// Prep the key-values
		if(!computeKeys(hash))
			return false;

		// Set the initial material transparency
		materialNode.setAttribute("transparency", materialTransparency);
		// Without a reverse duration, a crossfade sets the target's transparency to the start
		// value at once, ahead of the Insert.
		if(getReverseDuration() == 0.0 && getType().equals("crossfade")) {
			Element replace = bifs.createElement("Replace");
			replace.setAttribute("atNode", targetNode);
			replace.setAttribute("atField", "transparency");
			replace.setAttribute("value", replaceValue);
			parent.appendChild(replace);
		}

		// Create Insert node
		Element top = bifs.createElement("Insert");
		top.setAttribute("atNode", atNode);
		parent.appendChild(top);

		// Create Transform2D
		Element trans = bifs.createElement("Transform2D");
		trans.setAttribute("DEF", IdManager.nextId(54));
		trans.setAttribute("translation", "0.0 0.0");
		top.appendChild(trans);

		// Create its children field
		Node child = bifs.createElement("children");
		trans.appendChild(child);

		// Create the media OrderedGroup
		Element media = bifs.createElement("OrderedGroup");
		media.setAttribute("USE", mediaId);
		child.appendChild(media);
		String timeId, interpId;
		Element time, inter, route;

		// Crossfade animates the target's own material. The colour fades instead animate the
		// overlay material created in buildShape.
		if(getType().equals("crossfade")) {
			// Create TimeSensor
			time = bifs.createElement("TimeSensor");
			timeId = IdManager.nextId(54);
			time.setAttribute("DEF",timeId);
			time.setAttribute("cycleInterval", String.valueOf(getDuration()));
			time.setAttribute("loop", isLoop() ? "true" : "false");
			child.appendChild(time);

			// Create scalar interpolator
			inter = bifs.createElement("ScalarInterpolator");
			interpId = IdManager.nextId(54);
			inter.setAttribute("DEF",interpId);
			inter.setAttribute("key", "0.0 1.0");
			inter.setAttribute("keyValue", keyValue);
			child.appendChild(inter);

			// Connect TimeSensor to Scalar interpolator
			route = bifs.createElement("ROUTE");
			route.setAttribute("fromNode", timeId);
			route.setAttribute("fromField", "fraction_changed");
			route.setAttribute("toNode", interpId);
			route.setAttribute("toField", "set_fraction");
			top.appendChild(route);

			// Connect Scalar interpolator to Appearance (modify material transparency)
			route = bifs.createElement("ROUTE");
			route.setAttribute("fromNode", interpId);
			route.setAttribute("fromField", "value_changed");
			route.setAttribute("toNode", targetNode);
			route.setAttribute("toField", "transparency");
			top.appendChild(route);
		}
		else {
			Node transMain = bifs.createElement("Transform2D");
			// The colour fades add the overlay shape, wrapped in a Transform2D, through
			// appendToChildren.
			appendToChildren(transMain);

			// Create its children field
			Node transChild = bifs.createElement("children");
			transMain.appendChild(transChild);

			// Append the shape to which this transition pertains
			transChild.appendChild(childNode);

			// Create TimeSensor
			time = bifs.createElement("TimeSensor");
			timeId = IdManager.nextId(54);
			time.setAttribute("DEF",timeId);
			time.setAttribute("cycleInterval", String.valueOf(getDuration()));
			time.setAttribute("loop", isLoop() ? "true" : "false");
			child.appendChild(time);

			// Create scalar interpolator
			inter = bifs.createElement("ScalarInterpolator");
			interpId = IdManager.nextId(54);
			inter.setAttribute("DEF",interpId);
			inter.setAttribute("key", "0.0 1.0");
			inter.setAttribute("keyValue", keyValue);
			child.appendChild(inter);

			// Connect TimeSensor to Scalar interpolator
			route = bifs.createElement("ROUTE");
			route.setAttribute("fromNode", timeId);
			route.setAttribute("fromField", "fraction_changed");
			route.setAttribute("toNode", interpId);
			route.setAttribute("toField", "set_fraction");
			top.appendChild(route);

			// Connect Scalar interpolator to Appearance (modify material transparency)
			route = bifs.createElement("ROUTE");
			route.setAttribute("fromNode", interpId);
			route.setAttribute("fromField", "value_changed");
			route.setAttribute("toNode", materialDef);
			route.setAttribute("toField", "transparency");
			top.appendChild(route);
		}
		return true;
	}

	/**
	 * Returns false only for a crossfade whose target material could not be found or made. Any
	 * other type leaves the previous values and returns true.
	 */
	private boolean computeKeys(Hashtable hash)
	{
		if(getType().equals("crossfade")) {
			if(targetNode == null) return false;
			if(isForward()) {
				// Forward crossfade goes from 1 - start to the target's transparency scaled by
				// end. Example: start 0, end 1, transparency 0.3 gives 1.0 to 0.3.
				replaceValue = new Double(1.0 - getStartFraction()).toString();
				keyValue = new Vector2D(1.0-getStartFraction(), transparency * getEndFraction()).toString();
				materialTransparency = new Double(1.0 - getStartFraction()).toString();
			}
			else {
				// Reverse crossfade starts at the target's scaled transparency and ends at
				// endFraction. With the same numbers it gives 0.3 to 1.0.
				replaceValue = new Double(transparency * (1.0 - getStartFraction())).toString();
				keyValue = new Vector2D(transparency * (1.0 - getStartFraction()), getEndFraction()).toString();
				materialTransparency = new Double(transparency * (1.0 - getStartFraction())).toString();
			}
		}
		else		// fadeFromColor, fadeToColor
		if(getType().equals("fadeFromColor") || getType().equals("fadeToColor"))
		{
			if(isForward()) {
				// For colour fades the value is the overlay's transparency: forward runs from
				// start to end, and reverse runs from 1 - start to 1 - end.
				keyValue = new Vector2D(getStartFraction(), getEndFraction()).toString();
				materialTransparency = new Double(getStartFraction()).toString();
			}
			else {
				keyValue = new Vector2D(1.0 - getStartFraction(), 1.0 - getEndFraction()).toString();
				materialTransparency = new Double(1.0 - getStartFraction()).toString();
			}			
		}
		return true;
	}

	/**
	 * Builds an overlay Shape with a Material2D in the transition colour from the target shape.
	 * Returns false if the target lacks the expected structure. DEF attributes added to the target
	 * stay even on failure.
	 */
	private boolean buildShape(Element shape)
	{
		try {
			Document bifs = getDocument();
			Element shapeEle;		// This is the main node which will be inserted
			Node parent;			// The parent node which receives children (e.g. Appearance)
			Node child;				// The current child of that parent node to be added
			Node child2;			// Walks down to the target shape node
			Element material = null;
			String materialRef = null;
			String targetRef = null;	// The DEF of the target shape's own material
			String geom = null;
			boolean supportsMaterialFilled = false;
			if(!getType().equals("fadeFromColor") && !getType().equals("fadeToColor"))
				supportsMaterialFilled = true;

			// Create Shape
			shapeEle = bifs.createElement("Shape");

			// Create Appearance (mandatory)
			child = bifs.createElement("appearance");
			shapeEle.appendChild(child);

			// Stick to standards... attach Appearance
			parent = bifs.createElement("Appearance");
			child.appendChild(parent);

			// Create Material (mandatory)
			child = bifs.createElement("material");
			parent.appendChild(child);

			// Material
			material = bifs.createElement("Material2D");
			materialRef = IdManager.nextId(54);
			material.setAttribute("DEF", materialRef);
			material.setAttribute("emissiveColor", ColorUtils.toColorString(getColor()));
			// This is a placeholder. buildTransition overwrites it with the computed start
			// transparency.
			material.setAttribute("transparency", "0.0");
			// filled is turned on later for bitmaps, textures and texture coordinates, or copied
			// from the target.
			material.setAttribute("filled", "false");
			child.appendChild(material);

			// Create Geometry (mandatory)
			child = bifs.createElement("geometry");
			shapeEle.appendChild(child);

			// The target node is reached through four first-child steps, and a missing level
			// fails. Only first children are followed.
			child2 = shape.getFirstChild();
			if(child2 == null) return false;
			child2 = child2.getFirstChild();
			if(child2 == null) return false;
			child2 = child2.getFirstChild();
			if(child2 == null) return false;
			child2 = child2.getFirstChild();
			if(child2 == null) return false;

			// Find the appearance and geometry fields of the target shape
			Node childTmp, geomNode = null, appearanceNode = null;
			NodeList childNodes = null;
			Element tmp;
			childNodes = child2.getChildNodes();
			if(childNodes != null) {
				for(int i=0; i<childNodes.getLength(); i++) {
					childTmp = childNodes.item(i);
					if(childTmp.getNodeName().equals("appearance"))
						appearanceNode = childTmp;
					else
					if(childTmp.getNodeName().equals("geometry"))
						geomNode = childTmp;
				}
			}
			if(geomNode == null) return false;

			// A non-Element first child throws ClassCastException, which gives false below.
			tmp = (Element) geomNode.getFirstChild();
			if(tmp == null) return false;
			geom = tmp.getNodeName();
			String geomDef = tmp.getAttribute("DEF");
			// The geometry needs a DEF so the overlay can USE it.
			if(geomDef == null || geomDef.length() == 0) {
				geomDef = IdManager.nextId(54);
				tmp.setAttribute("DEF", geomDef);
			}
			Element geom2 = null;
			// A Bitmap is replaced by a filled Rectangle the size of the transition.
			if(geom.equals("Bitmap")) {
				geom2 = bifs.createElement("Rectangle");
				geom2.setAttribute("size", new Vector2D(getWidth(),getHeight()).toString());
				material.setAttribute("filled", "true");
			}
			else
			// If it is a line/point/polygon set, clone its contents
			if(geom.equals("PointSet2D") || geom.equals("IndexedFaceSet2D") || geom.equals("IndexedLineSet2D")) {
				// Point, line and face sets are cloned so they can carry their own fade colours.
				// Any other geometry is shared through USE.
				geom2 = cloneGeometry(bifs, tmp, material);
			}
			else {
				// Otherwise, just instance the shape
				geom2 = bifs.createElement(geom);
				geom2.setAttribute("USE", geomDef);
			}
			child.appendChild(geom2);

			// OK, setup basic geometry
			// Now, do the appearance
			if(appearanceNode == null) return false;

			// Scan the fields of the target's Appearance node
			tmp = (Element) appearanceNode.getFirstChild();
			if(tmp == null) return false;
			Node subNode, subMaterialNode, subTextureNode;
			childNodes = tmp.getChildNodes();
			subMaterialNode = null;
			subTextureNode = null;
			if(childNodes != null) {
				for(int i=0; i<childNodes.getLength(); i++) {
					subNode = childNodes.item(i);
					if(subNode.getNodeName().equals("material"))
						subMaterialNode = subNode;
					else
					if(subNode.getNodeName().equals("texture"))
						subTextureNode = subNode;
				}
			}
			else
			if(supportsMaterialFilled)
				return false;

			// *****************
			// *   MATERIAL    *
			// *****************
			if(subMaterialNode == null) {
				// Without a material field, this type cannot build its target reference.
				if(supportsMaterialFilled) return false;
			}
			else {
				tmp = (Element) subMaterialNode.getFirstChild();
				if(tmp == null) {
					// An empty material field gets a new Material2D added to the target, and that
					// becomes the crossfade target.
					if(supportsMaterialFilled) {
						Element matTmp = bifs.createElement("Material2D");
						String matDef = IdManager.nextId(54);
						matTmp.setAttribute("DEF", matDef);
						subMaterialNode.appendChild(matTmp);
						targetRef = matDef;
					}
				}
				else {
					// If it contains a material
					String id;
					try {
						// A missing or unparsable value throws and falls back to the default, as
						// does a value outside 0..1.
						transparency = new Double(tmp.getAttribute("transparency")).doubleValue();
						if(transparency < 0.0 || transparency > 1.0)
							transparency = defaultTransparency;
					} catch (Exception e) {transparency = defaultTransparency; }
					String filledTmp = tmp.getAttribute("filled");
					if(filledTmp != null && filledTmp.length() > 0)
						material.setAttribute("filled", filledTmp);
					id = tmp.getAttribute("DEF");
					if(id == null || id.length() == 0) {
						id = IdManager.nextId(54);
						tmp.setAttribute("DEF", id);
					}
					targetRef = id;

					// LineProp	
					childTmp = tmp.getFirstChild();
					if(childTmp != null) {
						tmp = (Element) childTmp.getFirstChild();
						if(tmp != null) {
							Element lineProp;
							childTmp = bifs.createElement("lineProps");
							material.appendChild(childTmp);
							lineProp = bifs.createElement("LineProperties");
							childTmp.appendChild(lineProp);
							lineProp.setAttribute("lineColor", ColorUtils.toColorString(getColor()));
							String lineStyle = tmp.getAttribute("lineStyle");
							if(lineStyle != null && lineStyle.length() > 0)
								lineProp.setAttribute("lineStyle", lineStyle);
							String lineWidth = tmp.getAttribute("width");
							if(lineWidth != null && lineWidth.length() > 0)
								lineProp.setAttribute("width", lineWidth);
						}
					}
				}
			}

			if(subTextureNode != null && subTextureNode.getFirstChild() != null) {
				material.setAttribute("filled", "true");
			}

			// Keep the built nodes for computeKeys and buildTransition
			childNode = shapeEle;
			this.materialDef = materialRef;
			this.materialNode = material;
			this.targetNode = targetRef;
		} catch(ClassCastException cce) {
			return false;
		}
		return true;
	}
}
