/*
 * Builds a box wipe transition as BIFS XML, where a rectangular layer grows or shrinks from one
 * corner or edge centre to reveal the media. setDirection checks the sub-type, swaps it for the
 * opposite side when reversed, and stores it with setType. buildTransition then calls
 * computeTranslations, which reads that type, the width, height, start and end fractions and
 * isForward, and fills the four string fields. buildTransition uses those fields to write an
 * Insert at the switch node. The Insert holds nested Transform2D and Layer2D nodes, a TimeSensor,
 * a PositionInterpolator2D, and two ROUTEs that drive the layer size from the sensor clock.
 */
package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BoxWipeTransition extends BaseTransition
{
	private static String typeName = "boxWipe";
	private static String directions[] = {"topLeft", "topRight", "bottomRight", "bottomLeft", "topCenter", "rightCenter", "bottomCenter", "leftCenter"};
	/**
	 * The default sub-type is the first entry, topLeft; the constructor uses it and setDirection
	 * falls back to it.
	 */
	private static String defaultDirection = directions[0];
		
	/**
	 * These hold vector strings written by computeTranslations and read by buildTransition; until
	 * then they are all zeros. keyValues holds two pairs: the layer size at the first key and at
	 * the last key.
	 */
	private String translation2 = "0.0 0.0", size = "0.0 0.0", innerTranslation = "0.0 0.0", keyValues = "0.0 0.0 0.0 0.0";

	/**
	 * Creates a new box wipe Transition.  Valid sub-types are "topLeft", "topRight", "bottomLeft", "bottomRight", "topCenter", "rightCenter", "bottomCenter", "leftCenter".  The "default" sub-type is "topLeft".
	 */
	public BoxWipeTransition() throws MappingException
	{
		// topLeft always passes the name check in setDirection, so that check cannot throw here.
		setDirection(defaultDirection, false);
	}

	/**
	 * Sets the box wipe Transition's standard sub-direction (e.g. topLeft).
	 * <br>The <code>dir</code> parameter should be a String containing one of:
	 * <ul><li><code>topLeft</code></li>
	 * <li><code>topRight</code></li>
	 * <li><code>bottomLeft</code></li>
	 * <li><code>bottomRight</code></li>
	 * <li><code>topCenter</code></li>
	 * <li><code>rightCenter</code></li>
	 * <li><code>bottomCenter</code></li>
	 * <li><code>leftCenter</code></li></ul>
	 * If <code>isReverse</code> is set, the opposite direction is used.
	 * If the parameter does not contain one of these values, a <code>MappingException</code> is thrown.
	 */
	public void setDirection(String dir, boolean isReverse) throws MappingException
	{
		// The name is reset to the fixed "boxWipe" on every call, even when the direction later
		// turns out to be invalid and throws.
		setName(typeName);
		// A null or empty direction is replaced before any equals call, so null never reaches a
		// comparison and acts like topLeft.
		if(dir == null || dir.length() == 0) dir = defaultDirection;
		// When reversed, a corner becomes the diagonally opposite corner and an edge centre
		// becomes the opposite edge centre; for example, topRight reversed gives bottomLeft. Any
		// unlisted name, including a wrong case such as "TopLeft", reaches the final throw.
		if(dir.equals("topLeft")) { 
			if(isReverse) dir = "bottomRight";		
		} else 
		if(dir.equals("topRight")) {
			if(isReverse) dir = "bottomLeft";
		} else 
		if(dir.equals("bottomLeft")) {
			if(isReverse) dir = "topRight";
		} else 
		if(dir.equals("bottomRight")) {
			if(isReverse) dir = "topLeft";
		} else 
		if(dir.equals("topCenter")) {
			if(isReverse) dir = "bottomCenter";
		} else 
		if(dir.equals("bottomCenter")) {
			if(isReverse) dir = "topCenter";
		} else 
		if(dir.equals("leftCenter")) {
			if(isReverse) dir = "rightCenter";
		} else 
		if(dir.equals("rightCenter")) {
			if(isReverse) dir = "leftCenter";
		}
		else
			throw new MappingException();
		// The stored type is the one after any swap; computeTranslations compares against exactly
		// these eight strings.
		super.setType(dir);
	}

	/**
	 * Writes this transition's nodes and routes into the BIFS tree:
	 * the media group is inserted at the switch node inside a Layer2D whose size is animated.
	 */
	public boolean buildTransition()
	{
		Document bifs = getDocument();	// Root document
		Node parent = getParentNode();	// Node at which to insert this transition's routes and nodes
		String switchId = getSwitchId();
		String mediaId = getMediaGroupId();

		// This must run before any attribute is set below. Otherwise the translations, size and
		// key values are the zero defaults, or stale values left from an earlier direction or
		// size.
		computeTranslations();

		// Create Insert node
		Element top = bifs.createElement("Insert");
		// Everything this transition adds goes inside this Insert, which targets the switch node.
		// That includes both routes, which are appended to the Insert after its Transform2D.
		top.setAttribute("atNode", switchId);
		parent.appendChild(top);

		// Create outermost Transform2D
		Element trans = bifs.createElement("Transform2D");
		// IDs are drawn in a fixed order: outer transform, layer, inner transform, sensor,
		// interpolator. Adding or reordering nodes changes which ID each gets.
		trans.setAttribute("DEF", IdManager.nextId(54));
		// Moves the layer's origin to the anchor corner or edge; in these coordinates positive y
		// points up. For topLeft with width 100 and height 80, w2 and h2 are 50 and 40, giving
		// (-50, 40).
		trans.setAttribute("translation", translation2);
		top.appendChild(trans);

		// Create its children field
		Node transChild = bifs.createElement("children");
		trans.appendChild(transChild);

		// Create Layer2D
		Element layer = bifs.createElement("Layer2D");
		String layerId = IdManager.nextId(54);
		layer.setAttribute("DEF", layerId);
		// The initial size is computed the same way as the first key value, so the layer does not
		// jump when the interpolator first fires.
		layer.setAttribute("size", size);
		transChild.appendChild(layer);

		// Create its children field
		Node child = bifs.createElement("children");
		layer.appendChild(child);

		// Create inner Transform2D
		Element itrans = bifs.createElement("Transform2D");
		itrans.setAttribute("DEF", IdManager.nextId(54));
		// For every direction the inner translation is the exact negation of the outer one. The
		// two cancel, so the media stays where it was while the layer is anchored elsewhere.
		itrans.setAttribute("translation", innerTranslation);
		child.appendChild(itrans);

		// Create its children field
		child = bifs.createElement("children");
		itrans.appendChild(child);

		// Create the media OrderedGroup
		Element media = bifs.createElement("OrderedGroup");
		// USE references the existing media group by its ID rather than copying it, so that group
		// must already carry that DEF.
		media.setAttribute("USE", mediaId);
		child.appendChild(media);

		// Create TimeSensor
		Element time = bifs.createElement("TimeSensor");
		String timeId = IdManager.nextId(54);
		time.setAttribute("DEF",timeId);
		time.setAttribute("cycleInterval", String.valueOf(getDuration()));
		time.setAttribute("loop", isLoop() ? "true" : "false");
		// The sensor and interpolator sit in the outer transform's children beside the layer, not
		// inside it, so the layer's clipping does not contain them.
		transChild.appendChild(time);

		// Create position interpolator
		Element inter = bifs.createElement("PositionInterpolator2D");
		String interpId = IdManager.nextId(54);
		inter.setAttribute("DEF",interpId);
		// With two keys, the size moves linearly from the first keyValues pair to the second over
		// one sensor cycle.
		inter.setAttribute("key", "0.0 1.0");
		inter.setAttribute("keyValue", keyValues);
		transChild.appendChild(inter);

		// Connect TimeSensor to position interpolator
		Element route = bifs.createElement("ROUTE");
		route.setAttribute("fromNode", timeId);
		route.setAttribute("fromField", "fraction_changed");
		route.setAttribute("toNode", interpId);
		route.setAttribute("toField", "set_fraction");
		// First route: the sensor's 0-to-1 fraction drives the interpolator.
		top.appendChild(route);

		// Connect position interpolator to the Layer2D size
		route = bifs.createElement("ROUTE");
		route.setAttribute("fromNode", interpId);
		route.setAttribute("fromField", "value_changed");
		route.setAttribute("toNode", layerId);
		// Second route: the interpolated vector overwrites the Layer2D size on each change, which
		// produces the wipe.
		route.setAttribute("toField", "size");
		top.appendChild(route);

		// Always returns true; nothing in this method reports failure.
		return true;
	}

	/**
	 * Computes the translations, the initial Layer2D size and the size key values for the current direction.
	 */
	private void computeTranslations()
	{
		double w1, h1, w2, h2;
		// w1 and h1 are twice the media size and w2 and h2 are half of it. With width 100 and
		// height 80 that gives 200, 160, 50 and 40.
		w1 = getWidth() * 2.0;
		h1 = getHeight() * 2.0;
		w2 = getWidth() / 2.0;
		h2 = getHeight() / 2.0;
		// Forward cases scale the size by each fraction f; reverse cases scale by 1 - f. For
		// topLeft with width 100, height 80 and fractions 0 to 1, forward animates (0,0) to
		// (200,160) and reverse animates (200,160) to (0,0). If the type matches none of the
		// branches, every field keeps its previous value.
		if(getType().equals("topLeft")) {
			if(isForward()) {
				translation2 = new Vector2D(-w2,h2).toString();
				size = new Vector2D(w1 * getStartFraction(),h1 * getStartFraction()).toString();
				innerTranslation = new Vector2D(w2,-h2).toString();
				keyValues = new StringBuffer(new Vector2D(w1 * getStartFraction(),h1 * getStartFraction()).toString()).append(" ").append(new Vector2D(w1 * getEndFraction(),h1 * getEndFraction()).toString()).toString();
			}
			else {
				translation2 = new Vector2D(-w2,h2).toString();
				size = new Vector2D(w1 * (1.0 - getStartFraction()),h1 * (1.0 - getStartFraction())).toString();
				innerTranslation = new Vector2D(w2,-h2).toString();
				keyValues = new StringBuffer(new Vector2D(w1 * (1.0 - getStartFraction()),h1 * (1.0 - getStartFraction())).toString()).append(" ").append(new Vector2D(w1 * (1.0 - getEndFraction()),h1 * (1.0 - getEndFraction())).toString()).toString();
			}
		}
		else
		if(getType().equals("topRight")) {
			if(isForward()) {
				translation2 = new Vector2D(w2,h2).toString();
				size = new Vector2D(w1 * getStartFraction(),h1 * getStartFraction()).toString();
				innerTranslation = new Vector2D(-w2,-h2).toString();
				keyValues = new StringBuffer(new Vector2D(w1 * getStartFraction(),h1 * getStartFraction()).toString()).append(" ").append(new Vector2D(w1 * getEndFraction(),h1 * getEndFraction()).toString()).toString();
			}
			else {
				translation2 = new Vector2D(w2,h2).toString();
				size = new Vector2D(w1 * (1.0 - getStartFraction()),h1 * (1.0 - getStartFraction())).toString();
				innerTranslation = new Vector2D(-w2,-h2).toString();
				keyValues = new StringBuffer(new Vector2D(w1 * (1.0 - getStartFraction()),h1 * (1.0 - getStartFraction())).toString()).append(" ").append(new Vector2D(w1 * (1.0 - getEndFraction()),h1 * (1.0 - getEndFraction())).toString()).toString();
			}
		}
		else
		if(getType().equals("bottomRight")) {
			if(isForward()) {
				translation2 = new Vector2D(w2,-h2).toString();
				size = new Vector2D(w1 * getStartFraction(),h1 * getStartFraction()).toString();
				innerTranslation = new Vector2D(-w2,h2).toString();
				keyValues = new StringBuffer(new Vector2D(w1 * getStartFraction(),h1 * getStartFraction()).toString()).append(" ").append(new Vector2D(w1 * getEndFraction(),h1 * getEndFraction()).toString()).toString();
			}
			else {
				translation2 = new Vector2D(w2,-h2).toString();
				size = new Vector2D(w1 * (1.0 - getStartFraction()),h1 * (1.0 - getStartFraction())).toString();
				innerTranslation = new Vector2D(-w2,h2).toString();
				keyValues = new StringBuffer(new Vector2D(w1 * (1.0 - getStartFraction()),h1 * (1.0 - getStartFraction())).toString()).append(" ").append(new Vector2D(w1 * (1.0 - getEndFraction()),h1 * (1.0 - getEndFraction())).toString()).toString();
			}
		}
		else
		if(getType().equals("bottomLeft")) {
			if(isForward()) {
				translation2 = new Vector2D(-w2,-h2).toString();
				size = new Vector2D(w1 * getStartFraction(),h1 * getStartFraction()).toString();
				innerTranslation = new Vector2D(w2,h2).toString();
				keyValues = new StringBuffer(new Vector2D(w1 * getStartFraction(),h1 * getStartFraction()).toString()).append(" ").append(new Vector2D(w1 * getEndFraction(),h1 * getEndFraction()).toString()).toString();
			}
			else {
				translation2 = new Vector2D(-w2,-h2).toString();
				size = new Vector2D(w1 * (1.0 - getStartFraction()),h1 * (1.0 - getStartFraction())).toString();
				innerTranslation = new Vector2D(w2,h2).toString();
				keyValues = new StringBuffer(new Vector2D(w1 * (1.0 - getStartFraction()),h1 * (1.0 - getStartFraction())).toString()).append(" ").append(new Vector2D(w1 * (1.0 - getEndFraction()),h1 * (1.0 - getEndFraction())).toString()).toString();
			}
		}
		else
		if(getType().equals("topCenter")) {
			// Edge-centre cases translate along one axis only. The axis along the edge uses the
			// plain width or height instead of the doubled one. For topCenter with width 100,
			// height 80 and f = 1, the size is (100,160).
			if(isForward()) {
				translation2 = new Vector2D(0.0,h2).toString();
				size = new Vector2D(getWidth() * getStartFraction(),h1 * getStartFraction()).toString();
				innerTranslation = new Vector2D(0.0,-h2).toString();
				keyValues = new StringBuffer(new Vector2D(getWidth() * getStartFraction(),h1 * getStartFraction()).toString()).append(" ").append(new Vector2D(getWidth() * getEndFraction(),h1 * getEndFraction()).toString()).toString();
			}
			else {
				translation2 = new Vector2D(0.0,h2).toString();
				size = new Vector2D(getWidth() * (1.0 - getStartFraction()),h1 * (1.0 - getStartFraction())).toString();
				innerTranslation = new Vector2D(0.0,-h2).toString();
				keyValues = new StringBuffer(new Vector2D(getWidth() * (1.0 - getStartFraction()),h1 * (1.0 - getStartFraction())).toString()).append(" ").append(new Vector2D(getWidth() * (1.0 - getEndFraction()),h1 * (1.0 - getEndFraction())).toString()).toString();
			}
		}
		else
		if(getType().equals("bottomCenter")) {
			// This mirrors topCenter, with the anchor at (0, -h2).
			if(isForward()) {
				translation2 = new Vector2D(0.0,-h2).toString();
				size = new Vector2D(getWidth() * getStartFraction(),h1 * getStartFraction()).toString();
				innerTranslation = new Vector2D(0.0,h2).toString();
				keyValues = new StringBuffer(new Vector2D(getWidth() * getStartFraction(),h1 * getStartFraction()).toString()).append(" ").append(new Vector2D(getWidth() * getEndFraction(),h1 * getEndFraction()).toString()).toString();
			}
			else {
				translation2 = new Vector2D(0.0,-h2).toString();
				size = new Vector2D(getWidth() * (1.0 - getStartFraction()),h1 * (1.0 - getStartFraction())).toString();
				innerTranslation = new Vector2D(0.0,h2).toString();
				keyValues = new StringBuffer(new Vector2D(getWidth() * (1.0 - getStartFraction()),h1 * (1.0 - getStartFraction())).toString()).append(" ").append(new Vector2D(getWidth() * (1.0 - getEndFraction()),h1 * (1.0 - getEndFraction())).toString()).toString();
			}
		}
		else
		if(getType().equals("leftCenter")) {
			// leftCenter doubles the width but keeps the plain height, since the layer spans the
			// full height and grows only horizontally from the left edge.
			if(isForward()) {
				translation2 = new Vector2D(-w2,0.0).toString();
				size = new Vector2D(w1 * getStartFraction(),getHeight() * getStartFraction()).toString();
				innerTranslation = new Vector2D(w2,0.0).toString();
				keyValues = new StringBuffer(new Vector2D(w1 * getStartFraction(),getHeight() * getStartFraction()).toString()).append(" ").append(new Vector2D(w1 * getEndFraction(),getHeight() * getEndFraction()).toString()).toString();
			}
			else {
				translation2 = new Vector2D(-w2,0.0).toString();
				size = new Vector2D(w1 * (1.0 - getStartFraction()),getHeight() * (1.0 - getStartFraction())).toString();
				innerTranslation = new Vector2D(w2,0.0).toString();
				keyValues = new StringBuffer(new Vector2D(w1 * (1.0 - getStartFraction()),getHeight() * (1.0 - getStartFraction())).toString()).append(" ").append(new Vector2D(w1 * (1.0 - getEndFraction()),getHeight() * (1.0 - getEndFraction())).toString()).toString();
			}
		}
		else
		if(getType().equals("rightCenter")) {
			// This mirrors leftCenter: the outer translation is (w2, 0) and the inner is (-w2, 0).
			if(isForward()) {
				translation2 = new Vector2D(w2,0.0).toString();
				size = new Vector2D(w1 * getStartFraction(),getHeight() * getStartFraction()).toString();
				innerTranslation = new Vector2D(-w2,0.0).toString();
				keyValues = new StringBuffer(new Vector2D(w1 * getStartFraction(),getHeight() * getStartFraction()).toString()).append(" ").append(new Vector2D(w1 * getEndFraction(),getHeight() * getEndFraction()).toString()).toString();
			}
			else {
				translation2 = new Vector2D(w2,0.0).toString();
				size = new Vector2D(w1 * (1.0 - getStartFraction()),getHeight() * (1.0 - getStartFraction())).toString();
				innerTranslation = new Vector2D(-w2,0.0).toString();
				keyValues = new StringBuffer(new Vector2D(w1 * (1.0 - getStartFraction()),getHeight() * (1.0 - getStartFraction())).toString()).append(" ").append(new Vector2D(w1 * (1.0 - getEndFraction()),getHeight() * (1.0 - getEndFraction())).toString()).toString();
			}
		}

	}
}
