/*
 * Generates the scene markup for a wipe in which two clipping layers, each showing the same shared
 * media group, grow step by step across the frame. setDirection checks the requested direction,
 * may flip it, stores it as the type and prepares the shared key times. buildTransition calls
 * updateGeometry, which scales the static point tables to the current width and height into key
 * values, start sizes and translations held in instance fields. buildTransition then appends an
 * Insert holding both layer trees, one timer, two position interpolators and routes that drive
 * each layer's size from the timer's fraction.
 */
package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class WaterfallWipe extends BaseTransition {

	/**
	 * Passed to setName on every setDirection call.
	 */
	private static String typeName = "waterfallWipe";
	/**
	 * Accepted direction names; invert swaps index 0 with 1 and index 2 with 3.
	 */
	private static String[] directions =
	{"verticalLeft", "verticalRight", "horizontalLeft", "horizontalRight"};
	private static String defaultDirection = directions[0];

	/**
	 * Interpolator key times. Interior times appear twice so that two successive key values share
	 * one instant, which makes the output jump instead of glide. For example, the second 0.10
	 * entry pairs with front value (600,20) and the third with (0,60), so the front strip snaps
	 * from full length back to zero as its thickness steps up.
	 */
	private static double[] keys = { 0,
	0.05, 0.05, 
	0.10, 0.10, 
	0.15, 0.15, 
	0.20, 0.20, 
	0.25, 0.25, 
	0.30, 0.30, 
	0.35, 0.35, 
	0.40, 0.40, 
	0.45, 0.45, 
	0.50, 0.50, 
	0.55, 0.55, 
	0.60, 0.60, 
	0.65, 0.65, 
	0.70, 0.70, 
	0.75, 0.75, 
	0.80, 0.80, 
	0.85, 0.85, 
	0.90, 0.90, 
	0.95, 0.95, 
	1.0 };
	
	/**
	 * Flattened x,y pairs for the front layer in a 300 by 200 reference frame, read two values at
	 * a time from index 0. They come in groups of four: (0,t), then three times (600,t), with t
	 * rising 20, 60, 100 up to 380. Against keys, the length sweeps from 0 to 600 over 0.05, holds
	 * for 0.05, then restarts one step thicker.
	 */
	private static double[] frontPoints = { 0,
	20, 600,
	20, 600,
	20, 600,
	20, 0 ,
	60, 600,
	60, 600,
	60, 600,
	60, 0 ,
	100, 600,
	100, 600,
	100, 600,
	100, 0 ,
	140, 600,
	140, 600,
	140, 600,
	140, 0 ,
	180, 600,
	180, 600,
	180, 600,
	180, 0 ,
	220, 600,
	220, 600,
	220, 600,
	220, 0 ,
	260, 600,
	260, 600,
	260, 600,
	260, 0 ,
	300, 600,
	300, 600,
	300, 600,
	300, 0 ,
	340, 600,
	340, 600,
	340, 600,
	340, 0 ,
	380, 600,
	380, 600,
	380, 600,
	380 };
	/**
	 * Back layer pairs in the same reference frame, with t running 40, 80 up to 400. The five
	 * leading values shift the pairing so the first pairs are (0,0), (0,0), (0,40). The back layer
	 * therefore stays at zero size until 0.05, then sweeps while the front layer holds, and the
	 * two keep alternating.
	 */
	private static double[] backPoints = {
	0, 0, 
	0, 0, 
	0,
	40, 600,
	40, 600,
	40, 600,
	40, 0 ,
	80, 600,
	80, 600,
	80, 600,
	80, 0 ,
	120, 600,
	120, 600,
	120, 600,
	120, 0 ,
	160, 600,
	160, 600,
	160, 600,
	160, 0 ,
	200, 600,
	200, 600,
	200, 600,
	200, 0 ,
	240, 600,
	240, 600,
	240, 600,
	240, 0 ,
	280, 600,
	280, 600,
	280, 600,
	280, 0 ,
	320, 600,
	320, 600,
	320, 600,
	320, 0 ,
	360, 600,
	360, 600,
	360, 600,
	360, 0 ,
	400, 600,
	400 };

	/**
	 * Reference frame the point tables are written in; updateGeometry divides the real width and
	 * height by these to get scale factors, swapping them for vertical types.
	 */
	private static double referenceWidth = 300;
	private static double referenceHeight = 200;

	/**
	 * Space-separated copy of keys, rebuilt by setDirection and shared by both interpolators.
	 */
	private String keyTimes = "";
	/**
	 * Offsets for the outer and inner Transform2D around each layer, filled by updateGeometry; the
	 * defaults leave both at the origin.
	 */
	private String frontOuterTranslation = "0.0 0.0";
	private String frontInnerTranslation = "0.0 0.0";
	private String backOuterTranslation  = "0.0 0.0";
	private String backInnerTranslation  = "0.0 0.0";
	/**
	 * Space-separated scaled key values for each interpolator, filled by updateGeometry.
	 */
	private String frontKeyValues = "";
	private String backKeyValues = "";
	/**
	 * Starting Layer2D sizes; they stay null until updateGeometry handles one of the four known
	 * types, and buildTransition calls toString on them.
	 */
	private Vector2D frontSize = null;
	private Vector2D backSize  = null;

	/**
	 * Starts in the default direction without inversion, so the type and key times are set before
	 * any other call.
	 */
	public WaterfallWipe() throws MappingException {

		setDirection(defaultDirection, false);

	}

	/**
	 * Accepts one of the four direction names, and null or empty falls back to the default. With
	 * invert set, Left and Right swap on the same axis: horizontalLeft becomes horizontalRight,
	 * and vertical never turns horizontal. Any other name raises MappingException after setName
	 * has run but before the type or key times change.
	 */
	public void setDirection(String direction, boolean invert) throws MappingException {

		setName(typeName);

		if (direction == null || direction.length() == 0)
			direction = defaultDirection;

		if (direction.equals(directions[2])) {

			if (invert)
				direction = directions[3];

		} else if (direction.equals(directions[3])) {

			if (invert)
				direction = directions[2];

		} else if (direction.equals(directions[0])) {

			if (invert)
				direction =  directions[1];

		} else if (direction.equals(directions[1])) {

			if (invert)
				direction = directions[0];

		} else {

			// Any other string is rejected, including a name in different letter case, since
			// equals compares exactly.
			throw new MappingException();

		}

		// The possibly inverted direction becomes the type that updateGeometry branches on.
		setType(direction);


		// Joins keys with a space after each value, trailing space included; keys never changes,
		// so every call gives the same text.
		StringBuffer buffer = new StringBuffer();

		for (int i = 0; i < keys.length; i++) {

			buffer.append(keys[i]);
			buffer.append(' ');

		}

		keyTimes = buffer.toString();

	}

	/**
	 * Builds the transition subtree under the parent node and always returns true. Geometry is
	 * recomputed from the current width, height, type and direction, so those must be set before
	 * this call.
	 */
	public boolean buildTransition() {

		Document doc = getDocument();
		Node parent = getParentNode();
		String atNodeId = getSwitchId();
		String mediaId = getMediaGroupId();

		String backTransformId;
		String backLayerId;

		String frontTransformId;
		String frontLayerId;

		String frontInterpolatorId;
		String backInterpolatorId;
		String timerId;

		// Must come before any element is built, because it fills the sizes, translations and key
		// values read below.
		updateGeometry();

		//Insert
		Element insertElem = doc.createElement("Insert");
		insertElem.setAttribute("atNode", atNodeId);
		// The Insert is attached first, and every later element lands somewhere inside it.
		parent.appendChild(insertElem);

		//Transform2D
		Element frontOuterTransformElem = doc.createElement("Transform2D");
		// Each node gets a fresh id from IdManager; the routes below refer to the timer,
		// interpolator and layer ids.
		frontTransformId = IdManager.nextId(54);
		frontOuterTransformElem.setAttribute("DEF", frontTransformId);
		frontOuterTransformElem.setAttribute("translation", frontOuterTranslation);
		insertElem.appendChild(frontOuterTransformElem);

		Element frontOuterTransformChildrenElem = doc.createElement("children");
		frontOuterTransformElem.appendChild(frontOuterTransformChildrenElem);

		//Layer2D
		Element frontLayerElem = doc.createElement("Layer2D");
		frontLayerId = IdManager.nextId(54);
		frontLayerElem.setAttribute("DEF", frontLayerId);
		// Starting size from updateGeometry; the route from the front interpolator replaces it as
		// the timer runs.
		frontLayerElem.setAttribute("size", frontSize.toString());
		frontOuterTransformChildrenElem.appendChild(frontLayerElem);

		Element frontLayerChildrenElem = doc.createElement("children");
		frontLayerElem.appendChild(frontLayerChildrenElem);

		//Transform2D
		Element frontInnerTransformElem = doc.createElement("Transform2D");
		// The inner translation is the opposite of the outer one, so the media's net offset is
		// zero while the layer itself is moved. frontTransformId is reused for this id.
		frontTransformId = IdManager.nextId(54);
		frontInnerTransformElem.setAttribute("DEF", frontTransformId);
		frontInnerTransformElem.setAttribute("translation", frontInnerTranslation);
		frontLayerChildrenElem.appendChild(frontInnerTransformElem);

		Element frontTransformChildrenElem = doc.createElement("children");
		frontInnerTransformElem.appendChild(frontTransformChildrenElem);

		//OrderedGroup
		Element frontOrderedGroupElem = doc.createElement("OrderedGroup");
		// Refers to the shared media group by id rather than defining a new one, so both layers
		// show the same content.
		frontOrderedGroupElem.setAttribute("USE", mediaId);
		frontTransformChildrenElem.appendChild(frontOrderedGroupElem);

		//Transform2D
		Element backOuterTransformElem = doc.createElement("Transform2D");
		backTransformId = IdManager.nextId(54);
		backOuterTransformElem.setAttribute("DEF", backTransformId);
		backOuterTransformElem.setAttribute("translation", backOuterTranslation);
		// The back tree has the same shape as the front one and follows it inside the Insert.
		insertElem.appendChild(backOuterTransformElem);

		Element backTransformChildrenElem = doc.createElement("children");
		backOuterTransformElem.appendChild(backTransformChildrenElem);

		//Layer2D
		Element backLayerElem = doc.createElement("Layer2D");
		backLayerId = IdManager.nextId(54);
		backLayerElem.setAttribute("DEF", backLayerId);
		backLayerElem.setAttribute("size", backSize.toString());
		backTransformChildrenElem.appendChild(backLayerElem);

		Element backLayerChildrenElem = doc.createElement("children");
		backLayerElem.appendChild(backLayerChildrenElem);

		//Transform2D
		Element backInnerTransformElem = doc.createElement("Transform2D");
		backTransformId = IdManager.nextId(54);
		backInnerTransformElem.setAttribute("DEF", backTransformId);
		backInnerTransformElem.setAttribute("translation", backInnerTranslation);
		backLayerChildrenElem.appendChild(backInnerTransformElem);

		Element backInnerTransformChildrenElem = doc.createElement("children");
		backInnerTransformElem.appendChild(backInnerTransformChildrenElem);

		//OrderedGroup
		Element backInnerOrderedGroupElem = doc.createElement("OrderedGroup");
		backInnerOrderedGroupElem.setAttribute("USE", mediaId);
		backInnerTransformChildrenElem.appendChild(backInnerOrderedGroupElem);

		//TimeSensor
		Element timerElem = doc.createElement("TimeSensor");
		timerId = IdManager.nextId(54);
		timerElem.setAttribute("DEF", timerId);
		// One timer drives both interpolators, keeping the two layers in step; its period and
		// looping come from the base transition settings.
		timerElem.setAttribute("cycleInterval", String.valueOf(getDuration()));
		timerElem.setAttribute("loop", (isLoop() ? "true" : "false"));
		// The timer and both interpolators sit in the front outer transform's children. The ROUTE
		// elements below connect them by id.
		frontOuterTransformChildrenElem.appendChild(timerElem);

		//PositionInterpolator2D
		Element frontInterpolatorElem = doc.createElement("PositionInterpolator2D");
		frontInterpolatorId = IdManager.nextId(54);
		frontInterpolatorElem.setAttribute("DEF", frontInterpolatorId);
		// Both interpolators share the same key times; only their key values differ.
		frontInterpolatorElem.setAttribute("key", keyTimes);
		frontInterpolatorElem.setAttribute("keyValue", frontKeyValues);
		frontOuterTransformChildrenElem.appendChild(frontInterpolatorElem);

		//PositionInterpolator2D
		Element backInterpolatorElem = doc.createElement("PositionInterpolator2D");
		backInterpolatorId = IdManager.nextId(54);
		backInterpolatorElem.setAttribute("DEF", backInterpolatorId);
		backInterpolatorElem.setAttribute("key", keyTimes);
		backInterpolatorElem.setAttribute("keyValue", backKeyValues);
		frontOuterTransformChildrenElem.appendChild(backInterpolatorElem);

		//front route 1
		Element routeElem = doc.createElement("ROUTE");
		// Timer fraction feeds both interpolators, and each interpolator's output feeds its own
		// layer's size, so that field animates along the key values.
		routeElem.setAttribute("fromNode", timerId);
		routeElem.setAttribute("fromField", "fraction_changed");
		routeElem.setAttribute("toNode", frontInterpolatorId);
		routeElem.setAttribute("toField", "set_fraction");
		insertElem.appendChild(routeElem);

		//back route 1
		Element routeElem2 = doc.createElement("ROUTE");
		routeElem2.setAttribute("fromNode", timerId);
		routeElem2.setAttribute("fromField", "fraction_changed");
		routeElem2.setAttribute("toNode", backInterpolatorId);
		routeElem2.setAttribute("toField", "set_fraction");
		insertElem.appendChild(routeElem2);

		//front route 2
		Element routeElem3 = doc.createElement("ROUTE");
		routeElem3.setAttribute("fromNode", frontInterpolatorId);
		routeElem3.setAttribute("fromField", "value_changed");
		routeElem3.setAttribute("toNode", frontLayerId);
		routeElem3.setAttribute("toField", "size");
		insertElem.appendChild(routeElem3);

		//back route 2
		Element routeElem4 = doc.createElement("ROUTE");
		routeElem4.setAttribute("fromNode", backInterpolatorId);
		routeElem4.setAttribute("fromField", "value_changed");
		routeElem4.setAttribute("toNode", backLayerId);
		routeElem4.setAttribute("toField", "size");
		insertElem.appendChild(routeElem4);

		return true;

	}

	/**
	 * Converts the reference point tables into real geometry for the current type and direction.
	 * Horizontal types scale x by width/300 and y by height/200 and use each pair as is. Vertical
	 * types swap both the factors and the pair order, so the sweeping value becomes y. Forward
	 * runs read the tables first to last, and reverse runs read them backwards from the last pair.
	 * An unknown type leaves all fields unchanged.
	 */
	private void updateGeometry() {

		if (getType().equals(directions[2])) {

			// Example with width 600 and height 400: rx = 2 and ry = 2, so front pair (600,20)
			// becomes (1200,40) and the last front pair (600,380) becomes (1200,760).
			double rx = getWidth() / referenceWidth;
			double ry = getHeight() / referenceHeight;

			if (isForward()) {

				// Start sizes are each table's first pair, so the front starts at (0, 20*ry) and
				// the back at zero size.
				frontSize = new Vector2D(frontPoints[0] * rx, frontPoints[1] * ry);
				backSize  = new Vector2D(backPoints[0] * rx, backPoints[1] * ry);

				StringBuffer fkf = new StringBuffer();

				// Steps two values at a time, turning each pair into one scaled key value in table
				// order.
				for (int i = 0; i < frontPoints.length; i += 2) {

					fkf.append(new Vector2D(frontPoints[i] * rx, frontPoints[i + 1] * ry).toString());
					fkf.append(' ');

				}

				frontKeyValues = fkf.toString();

				StringBuffer bkf = new StringBuffer();

				for (int i = 0; i < backPoints.length; i += 2) {

					bkf.append(new Vector2D(backPoints[i] * rx, backPoints[i + 1] * ry).toString());
					bkf.append(' ');

				}

				backKeyValues = bkf.toString();

				// Outer and inner offsets are exact opposites, half the frame each way, so each
				// layer is shifted toward one corner while its content lands back at the origin.
				frontOuterTranslation = new Vector2D(getWidth() / -2.0,   getHeight() / 2.0).toString();
				frontInnerTranslation = new Vector2D(getWidth() / 2.0, getHeight() / -2.0).toString();

				backOuterTranslation = new Vector2D(getWidth() / -2.0,   getHeight() / 2.0).toString();
				backInnerTranslation = new Vector2D(getWidth() / 2.0, getHeight() / -2.0).toString();

			} else {

				// Index of the last pair in each table; the reverse run starts from it.
				int f = frontPoints.length - 2;
				int b = backPoints.length - 2;

				frontSize = new Vector2D(frontPoints[f] * rx, frontPoints[f + 1] * ry);
				backSize  = new Vector2D(backPoints[b] * rx, backPoints[b + 1] * ry);

				StringBuffer bkf = new StringBuffer();

				// Walks from the last pair down to index 0, so the same key times replay the steps
				// in reverse order. The buffer names are swapped, but each table still goes to its
				// own layer.
				for (int i = frontPoints.length - 2; i >= 0; i -= 2) {

					bkf.append(new Vector2D(frontPoints[i] * rx, frontPoints[i + 1] * ry).toString());
					bkf.append(' ');

				}

				frontKeyValues = bkf.toString();

				StringBuffer fkf = new StringBuffer();

				for (int i = backPoints.length - 2; i >= 0; i -= 2) {

					fkf.append(new Vector2D(backPoints[i] * rx, backPoints[i + 1] * ry).toString());
					fkf.append(' ');

				}

				backKeyValues = fkf.toString();

				// Reverse runs exchange the inner and outer offsets, moving the layer to the
				// opposite corner while the content's net offset stays zero.
				frontInnerTranslation = new Vector2D(getWidth() / -2.0,   getHeight() / 2.0).toString();
				frontOuterTranslation = new Vector2D(getWidth() / 2.0, getHeight() / -2.0).toString();

				backInnerTranslation = new Vector2D(getWidth() / -2.0,   getHeight() / 2.0).toString();
				backOuterTranslation = new Vector2D(getWidth() / 2.0, getHeight() / -2.0).toString();

			}
		} else if (getType().equals(directions[3])) {

			// Same scaling and tables as horizontalLeft; only the signs of the translations
			// differ.
			double rx = getWidth() / referenceWidth;
			double ry = getHeight() / referenceHeight;

			if (isForward()) {

				frontSize = new Vector2D(frontPoints[0] * rx, frontPoints[1] * ry);
				backSize  = new Vector2D(backPoints[0] * rx, backPoints[1] * ry);

				StringBuffer fkf = new StringBuffer();

				for (int i = 0; i < frontPoints.length; i += 2) {

					fkf.append(new Vector2D(frontPoints[i] * rx, frontPoints[i + 1] * ry).toString());
					fkf.append(' ');

				}

				frontKeyValues = fkf.toString();

				StringBuffer bkf = new StringBuffer();

				for (int i = 0; i < backPoints.length; i += 2) {

					bkf.append(new Vector2D(backPoints[i] * rx, backPoints[i + 1] * ry).toString());
					bkf.append(' ');

				}

				backKeyValues = bkf.toString();

				// Here x is +W/2 outside and -W/2 inside, mirroring horizontalLeft across the
				// vertical axis.
				frontOuterTranslation = new Vector2D(getWidth() / 2.0, getHeight() / 2.0).toString();
				frontInnerTranslation = new Vector2D(getWidth() / -2.0, getHeight() / -2.0).toString();

				backOuterTranslation = new Vector2D(getWidth() / 2.0, getHeight() / 2.0).toString();
				backInnerTranslation = new Vector2D(getWidth() / -2.0, getHeight() / -2.0).toString();

			} else {

				int f = frontPoints.length - 2;
				int b = backPoints.length  - 2;

				frontSize = new Vector2D(frontPoints[f] * rx, frontPoints[f + 1] * ry);
				backSize  = new Vector2D(backPoints[b] * rx, backPoints[b + 1] * ry);

				StringBuffer bkf = new StringBuffer();

				for (int i = frontPoints.length - 2; i >= 0; i -= 2) {

					bkf.append(new Vector2D(frontPoints[i] * rx, frontPoints[i + 1] * ry).toString());
					bkf.append(' ');

				}

				frontKeyValues = bkf.toString();

				StringBuffer fkf = new StringBuffer();

				for (int i = backPoints.length - 2; i >= 0; i -= 2) {

					fkf.append(new Vector2D(backPoints[i] * rx, backPoints[i + 1] * ry).toString());
					fkf.append(' ');

				}

				backKeyValues = fkf.toString();

				frontInnerTranslation = new Vector2D(getWidth() / 2.0, getHeight() / 2.0).toString();
				frontOuterTranslation = new Vector2D(getWidth() / -2.0, getHeight() / -2.0).toString();

				backInnerTranslation = new Vector2D(getWidth() / 2.0, getHeight() / 2.0).toString();
				backOuterTranslation = new Vector2D(getWidth() / -2.0, getHeight() / -2.0).toString();

			}
		} else if (getType().equals(directions[1])) {

			// Vertical types swap the reference sides because the sweeping first value now maps to
			// height: width/200 and height/300. Example with width 400 and height 600: rx = 2 and
			// ry = 2, so front pair (600,20) gives (40,1200).
			double rx = getWidth() / referenceHeight;
			double ry = getHeight() / referenceWidth;

			if (isForward()) {

				// Pairs are read as (y, x), so the start size is (thickness, length) instead of
				// (length, thickness).
				frontSize = new Vector2D(frontPoints[1] * rx, frontPoints[0] * ry);
				backSize  = new Vector2D(backPoints[1] * rx, backPoints[0] * ry);

				StringBuffer fkf = new StringBuffer();

				for (int i = 0; i < frontPoints.length; i += 2) {

					fkf.append(new Vector2D(frontPoints[i + 1] * rx, frontPoints[i] * ry).toString());
					fkf.append(' ');

				}

				frontKeyValues = fkf.toString();

				StringBuffer bkf = new StringBuffer();

				for (int i = 0; i < backPoints.length; i += 2) {

					bkf.append(new Vector2D(backPoints[i + 1] * rx, backPoints[i] * ry).toString());
					bkf.append(' ');

				}

				backKeyValues = bkf.toString();

				// Forward verticalRight puts the outer transform at (+W/2,+H/2) and the inner one
				// at (-W/2,-H/2).
				frontInnerTranslation = new Vector2D(getWidth() / -2.0, getHeight() / -2.0).toString();
				frontOuterTranslation = new Vector2D(getWidth() / 2.0, getHeight() / 2.0).toString();

				backInnerTranslation = new Vector2D(getWidth() / -2.0, getHeight() / -2.0).toString();
				backOuterTranslation = new Vector2D(getWidth() / 2.0, getHeight() / 2.0).toString();

			} else {

				int f = frontPoints.length - 2;
				int b = backPoints.length - 2;

				frontSize = new Vector2D(frontPoints[f + 1] * rx, frontPoints[f] * ry);
				backSize  = new Vector2D(backPoints[b + 1] * rx, backPoints[b] * ry);

				StringBuffer bkf = new StringBuffer();

				for (int i = frontPoints.length - 2; i >= 0; i -= 2) {

					bkf.append(new Vector2D(frontPoints[i + 1] * rx, frontPoints[i] * ry).toString());
					bkf.append(' ');

				}

				frontKeyValues = bkf.toString();

				StringBuffer fkf = new StringBuffer();

				for (int i = backPoints.length - 2; i >= 0; i-=2) {

					fkf.append(new Vector2D(backPoints[i + 1] * rx, backPoints[i] * ry).toString());
					fkf.append(' ');

				}

				backKeyValues = fkf.toString();

				// Reverse verticalRight gives the outer transform (-W/2,-H/2) and the inner one
				// (+W/2,+H/2), the forward offsets with roles exchanged.
				backOuterTranslation  = new Vector2D(getWidth() / -2.0,  getHeight() / -2.0).toString();
				backInnerTranslation  = new Vector2D(getWidth() / 2.0, getHeight() / 2.0).toString();
				frontOuterTranslation = new Vector2D(getWidth() / -2.0,  getHeight() / -2.0).toString();
				frontInnerTranslation = new Vector2D(getWidth() / 2.0, getHeight() / 2.0).toString();

			}
		} else if (getType().equals(directions[0])) {

			// Same scaling and swapped pairs as verticalRight; only the translation signs differ.
			double rx = getWidth() / referenceHeight;
			double ry = getHeight() / referenceWidth;

			if (isForward()) {

				frontSize = new Vector2D(frontPoints[1] * rx, frontPoints[0] * ry);
				backSize  = new Vector2D(backPoints[1] * rx, backPoints[0] * ry);

				StringBuffer fkf = new StringBuffer();

				for (int i = 0; i < frontPoints.length; i += 2) {

					fkf.append(new Vector2D(frontPoints[i + 1] * rx, frontPoints[i] * ry).toString());
					fkf.append(' ');

				}

				frontKeyValues = fkf.toString();

				StringBuffer bkf = new StringBuffer();

				for (int i = 0; i < backPoints.length; i += 2) {

					bkf.append(new Vector2D(backPoints[i + 1] * rx, backPoints[i] * ry).toString());
					bkf.append(' ');

				}

				backKeyValues = bkf.toString();

				// Offsets here: outer (-W/2,+H/2) and inner (+W/2,-H/2) for both layers.
				backInnerTranslation = new Vector2D(getWidth() / 2.0, getHeight() / -2.0).toString();
				backOuterTranslation = new Vector2D(getWidth() / -2.0, getHeight() / 2.0).toString();

				frontInnerTranslation = new Vector2D(getWidth() / 2.0, getHeight() / -2.0).toString();
				frontOuterTranslation = new Vector2D(getWidth() / -2.0, getHeight() / 2.0).toString();

			} else {

				int f = frontPoints.length - 2;
				int b = backPoints.length - 2;

				frontSize = new Vector2D(frontPoints[f + 1] * rx, frontPoints[f] * ry);
				backSize  = new Vector2D(backPoints[b + 1] * rx, backPoints[b] * ry);

				StringBuffer bkf = new StringBuffer();

				for (int i = frontPoints.length - 2; i >= 0; i -= 2) {

					bkf.append(new Vector2D(frontPoints[i + 1] * rx, frontPoints[i] * ry).toString());
					bkf.append(' ');

				}

				frontKeyValues = bkf.toString();

				StringBuffer fkf = new StringBuffer();

				for (int i = backPoints.length - 2; i >= 0; i -= 2) {

					fkf.append(new Vector2D(backPoints[i + 1] * rx, backPoints[i] * ry).toString());
					fkf.append(' ');

				}

				backKeyValues = fkf.toString();

				// The reverse run swaps those, placing each layer at the opposite corner.
				frontOuterTranslation = new Vector2D(getWidth() / 2.0, getHeight() / -2.0).toString();
				frontInnerTranslation = new Vector2D(getWidth() / -2.0, getHeight() / 2.0).toString();

				backOuterTranslation = new Vector2D(getWidth() / 2.0, getHeight() / -2.0).toString();
				backInnerTranslation = new Vector2D(getWidth() / -2.0, getHeight() / 2.0).toString();

			}
		}
	}
}
