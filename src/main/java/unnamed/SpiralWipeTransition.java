package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Spiral wipe transition built from moving Layer2D nodes.
 *
 * The screen is split into a grid of gridSize x gridSize squares. For each
 * ring of the grid, lists of points are built along the paths of the corner
 * and edge layers, stepping one grid square at a time.
 */
public class SpiralWipeTransition extends BaseTransition
{
	// Spiral wipe subtypes determine starting corners and spiral direction
	private static String SPIRAL_WIPE_TYPE = "spiralWipe"; 
	/**
	 * setDirection and setupGeometry test their own string literals, and this array only supplies
	 * the default. A new subtype must therefore be added in all three places.
	 */
	private static String[] SUBTYPES = new String[] {
		"topLeftClockwise",
		"topRightClockwise",
		"bottomLeftClockwise",
		"bottomRightClockwise",
		"topLeftCounterClockwise",
		"topRightCounterClockwise",
		"bottomLeftCounterClockwise",
		"bottomRightCounterClockwise"
	};
	private static String DEFAULT_SUBTYPE = SUBTYPES[0];

	// Property that controls grid size as n x n
	private static String CHECKERBOARD_SIZE_KEY = "_CHECKERBOARD_SIZE_"; // if not defined, uses the default grid size
	private static int DEFAULT_GRID_SIZE = 19;

	// Size of grid = number of elements
	private static int DEFAULT_SQUARE_COUNT = DEFAULT_GRID_SIZE * DEFAULT_GRID_SIZE;
	private int gridSize = DEFAULT_GRID_SIZE;
	/**
	 * This must always equal gridSize * gridSize. Every path gets this many points, and keyString
	 * gets this many steps.
	 */
	private int squareCount = DEFAULT_SQUARE_COUNT;

	// Grid element sizes
	private double stepX = 0.0;
	private double stepY = 0.0;

	// Paths for each type of spiral, using index 0 = clockwise, 1 = counterclockwise and
	// values of 0-3 for the four layers
	private Vector[][] cornerPaths = new Vector[][] 
		{
			new Vector[4], new Vector[4]
		};
	private Vector[][] edgePaths = new Vector[][] 
		{
			new Vector[4], new Vector[4]
		};
	/**
	 * These are offsets of each layer from the screen centre, set per subtype in setupGeometry and
	 * used as the layer translation.
	 */
	private Vector2D[] cornerPoints = new Vector2D[4];
	private Vector2D[] edgePoints = new Vector2D[4];
	private String keyString = null;
	private String[] cornerKeyValues = new String[4]; // filled in when setting up geometry
	private String[] edgeKeyValues = new String[4]; // filled in when setting up geometry
	private String[] cornerSizes = new String[4]; // filled in when setting up geometry
	private String[] edgeSizes = new String[4]; // filled in when setting up geometry


	/**
	 * Creates a spiral wipe transition with the default subtype.
	 */
	public SpiralWipeTransition () throws MappingException
	{
		// The default subtype is in setDirection's list, so this call does not throw.
		setDirection(DEFAULT_SUBTYPE, false);
	}


	/**
	 * Read grid size from transition property elements, if they exist.
	 */
	private void readGridSize ()
	{
		Enumeration enumeration = getProperties().elements();
		while (enumeration.hasMoreElements())
		{
			ConfigEntry configEntry = (ConfigEntry) enumeration.nextElement();
			// Only the first entry with this name counts. The loop breaks after it even when its
			// value cannot be parsed.
			if (configEntry.getName() != null && configEntry.getName().equals(CHECKERBOARD_SIZE_KEY))
			{
				try
				{
					// A null or non-numeric value throws here and is ignored. Zero, negative or
					// unparsable values keep the current size.
					int newGridSize = new Integer(configEntry.getValue()).intValue();
					if (newGridSize > 0)
					{
						gridSize = newGridSize;
						squareCount = gridSize * gridSize; // reset size using new size
					}
				}
				catch (Exception ex)
				{ }
				break;
			}
		}
	}


	/**
	 * Prepare the interpolator key string, the grid step sizes
	 * and Vectors to hold path positions.
	 */
	public void initGrid ()
	{
		// First write static keyString
		double keyIncrement = 1.0 / squareCount;
		// Example: gridSize 2 gives squareCount 4, increment 0.25 and the keys "0.0 0.25 0.25 0.5
		// 0.5 0.75 0.75 1.0". That is 2 * squareCount keys.
		double keyValue = 0.0;
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < squareCount; i++)
		{
			buffer.append(keyValue);
			buffer.append(' ');
			// 0.0 is written once and every later key twice. Paired with keyValuesString's doubled
			// points, point i holds from key i/n to (i+1)/n and then jumps.
			if (i > 0)
			{
				// Repeat value to avoid interpolation between keys
				buffer.append(keyValue);
				buffer.append(' ');
			}
			keyValue += keyIncrement;
		}
		// The last key is a literal, so it is exactly 1 whatever rounding the repeated sum has
		// built up.
		buffer.append("1.0");
		keyString = buffer.toString();

		// Compute values for stepX and stepY
		// These control the movement of the grid squares
		stepX = getWidth() / gridSize;
		// The steps must be set before buildPaths, which reads them.
		stepY = getHeight() / gridSize;

		// Outer index is the spiral direction (0=clockwise, 1=CCW),
		// inner index is the layer (0-3)
		for (int i=0; i < 2; i++)
		{
			for (int j = 0; j < 4; j++)
			{
				// Fresh Vectors on every call are needed. extendPath repeats the last element of a
				// non-empty path, so reused Vectors would keep old points and exceed squareCount.
				cornerPaths[i][j] = new Vector();
				edgePaths[i][j] = new Vector();
			}
		}

		// Works recursively with the ring size decrementing by two each time
		// (ie. 5x5 -> 3x3 -> 1x1)
		buildPaths(gridSize, 1);
	}


	/**
	 * Builds point positions for one ring at a time, then recursively
	 * for the next inner ring.
	 */
	private void buildPaths (int size, int level)
	{
		// Reached for an even gridSize after the 2x2 ring, e.g. 4 -> 2 -> 0.
		if (size == 0)
			// Nothing left to build
			return;

		// Corner paths start from the first kind of starting position
		int edgePathCount = 0;
		// For each corner, a ring of size s adds 4 * (s - 1) points, or 1 when s is 1. Summed over
		// rings this is gridSize squared, e.g. 5: 16 + 8 + 1 = 25.
		for (int corner = 0; corner < 4; corner++)
		{
			// Padding before this corner's own segment. Corner k changes only in slots k*(s-1) to
			// (k+1)*(s-1)-1 of the ring, so the four corners move in turn. On an empty path,
			// extendPath first adds the start point (margin, margin), because edgePathCount is
			// always 0.
			for (int neighbor = 0; neighbor < corner * (size - 1); neighbor++)
			{
				extendPath(cornerPaths[0][corner], false, edgePathCount);
				// Repeat for counterclockwise
				extendPath(cornerPaths[1][corner], true, edgePathCount);
			}
			if (size > 1) {
				for (int neighbor = 0; neighbor < size - 1; neighbor++)
				{
					// Step along the side of the ring
					if (corner % 2 == 0)
					{
						// Example, level 1 and s 5: the sizes go 2, 4, 6, 8 times stepX in x while
						// y stays 2 * stepY.
						cornerPaths[0][corner].add(new Vector2D(2 * (level + neighbor) * stepX, 2 * level * stepY));
						// Other direction for counterclockwise
						cornerPaths[1][corner].add(new Vector2D(2 * level * stepX, 2 * (level + neighbor) * stepY));
					}
					else
					{
						cornerPaths[0][corner].add(new Vector2D(2 * level * stepX, 2 * (level + neighbor) * stepY));
						// Other direction for counterclockwise
						cornerPaths[1][corner].add(new Vector2D(2 * (level + neighbor) * stepX, 2 * level * stepY));
					}
				}	
			} else {
				// Single square ring
				if (corner % 2 == 0)
				{
					// For a single square, every corner and both directions get the same point.
					cornerPaths[0][corner].add(new Vector2D(2 * level * stepX, 2 * level * stepY));
					// Other direction for counterclockwise
					cornerPaths[1][corner].add(new Vector2D(2 * level * stepX, 2 * level * stepY));
				}
				else
				{
					cornerPaths[0][corner].add(new Vector2D(2 * level * stepX, 2 * level * stepY));
					// Other direction for counterclockwise
					cornerPaths[1][corner].add(new Vector2D(2 * level * stepX, 2 * level * stepY));
				}
			}

			// Padding after the segment holds the last size until the ring's 4 * (s - 1) slots are
			// filled.
			for (int neighbor = 0; neighbor < ((4 - corner - 1) * (size - 1)); neighbor++)
			{
				extendPath(cornerPaths[0][corner], false, edgePathCount);
				// Repeat for counterclockwise
				extendPath(cornerPaths[1][corner], true, edgePathCount);
			}
		}

		// Second add all 'edge' paths
		for (int edge = 0; edge < 4; edge++)
		{
			// edgePathNumber is 1 for even edges and 2 for odd edges
			int edgePathNumber;
			if (edge % 2 == 0)
				edgePathNumber = 1;
			else
				edgePathNumber = 2;

			// The buffers place edge e's single point at slot (e+1)*(s-1) for edges 0-2, and at
			// the last slot 4*(s-1)-1 for edge 3. The ring count stays 4 * (s - 1), e.g. s 5 gives
			// slots 4, 8, 12, 15 of 16. For s 1 the loop bounds are 0 or -1, so only the one point
			// is added.
			int startBuffer = 0;
			int endBuffer = 1;
			if (edge == 3)
			{
				// Swap buffers for the last edge
				startBuffer = 1;
				endBuffer = 0;
			}
			for (int neighbor = 0; neighbor < ((edge + 1) * (size - 1) - startBuffer); neighbor++)
			{
				extendPath(edgePaths[0][edge], false, edgePathNumber);
				// Repeat for counterclockwise
				extendPath(edgePaths[1][edge], true, edgePathNumber);
			}
			// Position for this ring
			if (edgePathNumber == 1)
			{
				// Edge sizes keep one dimension at the full width or height and step only the
				// other by ring.
				edgePaths[0][edge].add(new Vector2D(getWidth(), 2 * level * stepY));
				// Repeat for counterclockwise
				edgePaths[1][edge].add(new Vector2D(2 * level * stepX, getHeight()));
			}
			else
			{
				edgePaths[0][edge].add(new Vector2D(2 * level * stepX, getHeight()));
				// Repeat for counterclockwise
				edgePaths[1][edge].add(new Vector2D(getWidth(), 2 * level * stepY));
			}

			for (int neighbor = 0; neighbor < ((4 - edge - 1) * (size - 1) - endBuffer); neighbor++)
			{
				extendPath(edgePaths[0][edge], false, edgePathNumber);
				// Repeat for counterclockwise
				extendPath(edgePaths[1][edge], true, edgePathNumber);
			}
		}
		// Rings shrink by two per level: 5 -> 3 -> 1, where 1 stops, or 4 -> 2 -> 0.
		if (size > 1)
			buildPaths(size - 2, level + 1);
	}


	/**
	 * Set the subtype for the transition.
	 *
	 * @param  newName  the subtype; the default subtype is used if null or empty
	 * @param  newForward  not used
	 * @throws MappingException  if the subtype is unknown
	 */
	public void setDirection (String newName, boolean newForward) throws MappingException
	{
		// The name is set before validation, so it stays set even when the exception is thrown.
		setName(SPIRAL_WIPE_TYPE);
		if (newName == null || newName.length() == 0)
			newName = DEFAULT_SUBTYPE;

		// newForward is ignored; the direction is read from isForward() in setupGeometry.
		if (newName.equals("topLeftClockwise") || newName.equals("topRightClockwise") || newName.equals("bottomRightClockwise")
		 || newName.equals("bottomLeftClockwise") || newName.equals("topLeftCounterClockwise") || newName.equals("topRightCounterClockwise")
		 || newName.equals("bottomRightCounterClockwise") || newName.equals("bottomLeftCounterClockwise"))
			setType(newName);
		else
			throw new MappingException();
	}


	/**
	 * Add a layer element and movement interpolator to the scene graph.
	 * Builds geometry using DEF attributes for later USE references.
	 *
	 * @param document  the Document to add nodes for DOM tree
	 * @param imageGroup  the image group to use as geometry
	 * @param displacement  the initial displacement of the layer
	 * @param parent  a Node that contains a child node
	 * @param layerId  the id for the new Layer2D node
	 * @param interpolatorId  the id for the new PositionInterpolator2D node
	 * @param keyValues  the keyValues string
	 * @param ends  the size string for the Layer2D
	 */
	private void appendMovingLayer (Document document, String imageGroup, Vector2D displacement, Node parent,
			String layerId, String interpolatorId, String keyValues, String ends)
	{
		// The outer transform places the layer at its offset from the centre.
		Element element = document.createElement("Transform2D");
		element.setAttribute("translation",
			(new Vector2D(displacement.getXCoord(), displacement.getYCoord())).toString());
		parent.appendChild(element);

		Node childrenNode = document.createElement("children");
		element.appendChild(childrenNode);

		element = document.createElement("Layer2D");
		element.setAttribute("DEF", layerId);
		element.setAttribute("size", ends);
		childrenNode.appendChild(element);

		childrenNode = document.createElement("children");
		element.appendChild(childrenNode);

		// Children of the Layer2D need a transform that moves them back to origin
		element = document.createElement("Transform2D");
		element.setAttribute("translation",
			(new Vector2D(-displacement.getXCoord(), -displacement.getYCoord())).toString());
		childrenNode.appendChild(element);
		childrenNode = document.createElement("children");
		element.appendChild(childrenNode);
		element = document.createElement("OrderedGroup");
		element.setAttribute("USE", imageGroup);
		childrenNode.appendChild(element);

		element = document.createElement("PositionInterpolator2D");
		element.setAttribute("DEF", interpolatorId);
		// keyString must already be built by initGrid. Its 2 * squareCount keys match the 2 *
		// squareCount values from keyValuesString.
		element.setAttribute("key", keyString);
		element.setAttribute("keyValue", keyValues);
		parent.appendChild(element);
	}


	/**
	 * Use spiral wipe with Layer2D elements to build the transition.
	 *
	 * @return false if the geometry could not be set up
	 */
	public boolean buildTransition ()
	{
		Document document = getDocument();
		Node parent = getParentNode();
		String switchNodeId = getSwitchId();
		String mediaGroupId = getMediaGroupId();

		// Build paths and use these for initialized Layer2D
		readGridSize();
		// readGridSize must run first because setupGeometry calls initGrid, which reads gridSize
		// and squareCount. On false, nothing has been added to the document yet.
		if (!setupGeometry())
			return false;

		Element element = document.createElement("Insert");
		element.setAttribute("atNode", switchNodeId);
		parent.appendChild(element);

		Node newParent = document.createElement("OrderedGroup");
		element.appendChild(newParent);
		parent = document.createElement("children");
		newParent.appendChild(parent);

		// Need PositionInterpolator2D and Layer2D by corner/edge
		String[] layerIdCornerList = new String[4];
		String[] interpolatorIdCornerList = new String[4];
		String[] layerIdEdgeList = new String[4];
		String[] interpolatorIdEdgeList = new String[4];
		for (int i = 0; i < 4; i++)
		{
			// All ids are allocated before the routes that refer to them are written.
			layerIdCornerList[i] = IdManager.nextId(54);
			interpolatorIdCornerList[i] = IdManager.nextId(54);
			appendMovingLayer(document, mediaGroupId, cornerPoints[i],
				parent, layerIdCornerList[i], interpolatorIdCornerList[i],
				cornerKeyValues[i], cornerSizes[i]);
			layerIdEdgeList[i] = IdManager.nextId(54);
			interpolatorIdEdgeList[i] = IdManager.nextId(54);
			appendMovingLayer(document, mediaGroupId, edgePoints[i],
				parent, layerIdEdgeList[i], interpolatorIdEdgeList[i],
				edgeKeyValues[i], edgeSizes[i]);
		}

		String timeSensorId = IdManager.nextId(54);
		// One TimeSensor feeds all eight interpolators, so every layer follows the same timeline.
		Element timeSensorElement = document.createElement("TimeSensor");
		timeSensorElement.setAttribute("DEF", timeSensorId);
		timeSensorElement.setAttribute("cycleInterval", String.valueOf(getDuration()));
		timeSensorElement.setAttribute("loop", isLoop() ? "true" : "false");
		parent.appendChild(timeSensorElement);

		Element routeElement;
		for (int i=0; i < 4; i++)
		{
			// The routes are appended to the Insert element, not to the children of the
			// OrderedGroup.
			routeElement = document.createElement("ROUTE");
			routeElement.setAttribute("fromNode", timeSensorId);
			routeElement.setAttribute("fromField", "fraction_changed");
			routeElement.setAttribute("toNode", interpolatorIdEdgeList[i]);
			routeElement.setAttribute("toField", "set_fraction");
			element.appendChild(routeElement);
			routeElement = document.createElement("ROUTE");
			routeElement.setAttribute("fromNode", timeSensorId);
			routeElement.setAttribute("fromField", "fraction_changed");
			routeElement.setAttribute("toNode", interpolatorIdCornerList[i]);
			routeElement.setAttribute("toField", "set_fraction");
			element.appendChild(routeElement);
		}

		for (int i=0; i < 4; i++)
		{
			// Interpolator output goes to the Layer2D size field, so the layers change size over
			// time starting from the value passed as ends.
			routeElement = document.createElement("ROUTE");
			routeElement.setAttribute("fromNode", interpolatorIdEdgeList[i]);
			routeElement.setAttribute("fromField", "value_changed");
			routeElement.setAttribute("toNode", layerIdEdgeList[i]);
			routeElement.setAttribute("toField", "size");
			element.appendChild(routeElement);
			routeElement = document.createElement("ROUTE");
			routeElement.setAttribute("fromNode", interpolatorIdCornerList[i]);
			routeElement.setAttribute("fromField", "value_changed");
			routeElement.setAttribute("toNode", layerIdCornerList[i]);
			routeElement.setAttribute("toField", "size");
			element.appendChild(routeElement);
		}
		return true;
	}


	/**
	 * Add the next position to a path.
	 *  - if the path already has positions, repeats the last position
	 *  - otherwise adds the starting position for the given kind of path
	 */
	private void extendPath (Vector path, boolean ccw, int edgePath)
	{
		if (path.size() > 0)
		{
			// Repeating the last point keeps the layer unchanged for this slot.
			path.add(new Vector2D((Vector2D) path.lastElement()));
		}
		else
		{
			double nextX = 0;
			double nextY = 0;
			// Starting position depends on the kind of path
			if (edgePath == 0)
			{
				// Only corner paths pass 0, so they start at (margin, margin).
				nextX = getMargin();
				nextY = getMargin();
			}
			// Use zero for other parameter
			else if (edgePath == 1)
			{
				// Types 1 and 2 start at opposite corners, and the ccw flag swaps them, so a
				// type-1 ccw path starts where a type-2 clockwise path does.
				if (ccw)
				{
					nextX = getWidth();
					nextY = 0;
				}
				else
				{
					nextX = 0;
					nextY = getHeight();
				}
			}
			else
			{
				if (ccw)
				{
					nextX = 0;
					nextY = getHeight();
				}
				else
				{
					nextX = getWidth();
					nextY = 0;
				}
			}
			path.add(new Vector2D(nextX, nextY));
		}
	}


	/**
	 * Set up the start points, sizes and key values of the corner and edge
	 * layers from the built paths, depending on subtype and direction.
	 *
	 * @return false if the subtype is unknown
	 */
	private boolean setupGeometry ()
	{
		// Layer offsets are taken from the centre, so corners sit at (+/-halfWidth, +/-halfHeight)
		// and edges at the midpoints.
		double halfWidth = getWidth() / 2.0;
		double halfHeight = getHeight() / 2.0;

		// This rebuilds all paths on every call, so repeated builds do not extend earlier paths.
		initGrid();
		// Forward uses the first path position as size and the paths in order,
		// otherwise the last position and the paths reversed
		if (getType().equals("topLeftClockwise"))
		{
			// topLeftClockwise, bottomRightClockwise, topRightCounterClockwise and
			// bottomLeftCounterClockwise read path index 0. The other four subtypes read index 1.
			// When not forward, the last point is the initial size and the key values run
			// reversed.
			if (isForward())
			{
				cornerPoints[0] = new Vector2D(-halfWidth, halfHeight);
				cornerPoints[1] = new Vector2D(halfWidth, halfHeight);
				cornerPoints[2] = new Vector2D(halfWidth, -halfHeight);
				cornerPoints[3] = new Vector2D(-halfWidth, -halfHeight);
				edgePoints[0] = new Vector2D(0, halfHeight);
				edgePoints[1] = new Vector2D(halfWidth, 0);
				edgePoints[2] = new Vector2D(0, -halfHeight);
				edgePoints[3] = new Vector2D(-halfWidth, 0);
				for (int i = 0; i < 4; i++)
				{
					cornerSizes[i] = endpointString(cornerPaths[0][i], false);
					edgeSizes[i] = endpointString(edgePaths[0][i], false);
					cornerKeyValues[i] = keyValuesString(cornerPaths[0][i], false);
					edgeKeyValues[i] = keyValuesString(edgePaths[0][i], false);
				}
			}
			else
			{
				cornerPoints[0] = new Vector2D(-halfWidth, halfHeight);
				cornerPoints[1] = new Vector2D(halfWidth, halfHeight);
				cornerPoints[2] = new Vector2D(halfWidth, -halfHeight);
				cornerPoints[3] = new Vector2D(-halfWidth, -halfHeight);
				edgePoints[0] = new Vector2D(0, halfHeight);
				edgePoints[1] = new Vector2D(halfWidth, 0);
				edgePoints[2] = new Vector2D(0, -halfHeight);
				edgePoints[3] = new Vector2D(-halfWidth, 0);
				for (int i = 0; i < 4; i++)
				{
					cornerSizes[i] = endpointString(cornerPaths[0][i], true);
					edgeSizes[i] = endpointString(edgePaths[0][i], true);
					cornerKeyValues[i] = keyValuesString(cornerPaths[0][i], true);
					edgeKeyValues[i] = keyValuesString(edgePaths[0][i], true);
				}
			}
			return true;
		}
		else if (getType().equals("bottomRightClockwise"))
		{
			if (isForward())
			{
				cornerPoints[0] = new Vector2D(halfWidth, -halfHeight);
				cornerPoints[1] = new Vector2D(-halfWidth, -halfHeight);
				cornerPoints[2] = new Vector2D(-halfWidth, halfHeight);
				cornerPoints[3] = new Vector2D(halfWidth, halfHeight);
				edgePoints[0] = new Vector2D(0, -halfHeight);
				edgePoints[1] = new Vector2D(-halfWidth, 0);
				edgePoints[2] = new Vector2D(0, halfHeight);
				edgePoints[3] = new Vector2D(halfWidth, 0);
				for (int i = 0; i < 4; i++)
				{
					cornerSizes[i] = endpointString(cornerPaths[0][i], false);
					edgeSizes[i] = endpointString(edgePaths[0][i], false);
					cornerKeyValues[i] = keyValuesString(cornerPaths[0][i], false);
					edgeKeyValues[i] = keyValuesString(edgePaths[0][i], false);
				}
			}
			else
			{
				cornerPoints[0] = new Vector2D(halfWidth, -halfHeight);
				cornerPoints[1] = new Vector2D(-halfWidth, -halfHeight);
				cornerPoints[2] = new Vector2D(-halfWidth, halfHeight);
				cornerPoints[3] = new Vector2D(halfWidth, halfHeight);
				edgePoints[0] = new Vector2D(0, -halfHeight);
				edgePoints[1] = new Vector2D(-halfWidth, 0);
				edgePoints[2] = new Vector2D(0, halfHeight);
				edgePoints[3] = new Vector2D(halfWidth, 0);
				for (int i = 0; i < 4; i++)
				{
					cornerSizes[i] = endpointString(cornerPaths[0][i], true);
					edgeSizes[i] = endpointString(edgePaths[0][i], true);
					cornerKeyValues[i] = keyValuesString(cornerPaths[0][i], true);
					edgeKeyValues[i] = keyValuesString(edgePaths[0][i], true);
				}
			}
			return true;
		}
		else if (getType().equals("topRightCounterClockwise"))
		{
			if (isForward())
			{
				cornerPoints[0] = new Vector2D(halfWidth, halfHeight);
				cornerPoints[1] = new Vector2D(-halfWidth, halfHeight);
				cornerPoints[2] = new Vector2D(-halfWidth, -halfHeight);
				cornerPoints[3] = new Vector2D(halfWidth, -halfHeight);
				edgePoints[0] = new Vector2D(0, halfHeight);
				// The edges are assigned in the order 0, 3, 2, 1, which fills the same four slots.
				edgePoints[3] = new Vector2D(halfWidth, 0);
				edgePoints[2] = new Vector2D(0, -halfHeight);
				edgePoints[1] = new Vector2D(-halfWidth, 0);
				for (int i = 0; i < 4; i++)
				{
					cornerSizes[i] = endpointString(cornerPaths[0][i], false);
					edgeSizes[i] = endpointString(edgePaths[0][i], false);
					cornerKeyValues[i] = keyValuesString(cornerPaths[0][i], false);
					edgeKeyValues[i] = keyValuesString(edgePaths[0][i], false);
				}
			}
			else
			{
				cornerPoints[0] = new Vector2D(halfWidth, halfHeight);
				cornerPoints[1] = new Vector2D(-halfWidth, halfHeight);
				cornerPoints[2] = new Vector2D(-halfWidth, -halfHeight);
				cornerPoints[3] = new Vector2D(halfWidth, -halfHeight);
				edgePoints[0] = new Vector2D(0, halfHeight);
				edgePoints[3] = new Vector2D(halfWidth, 0);
				edgePoints[2] = new Vector2D(0, -halfHeight);
				edgePoints[1] = new Vector2D(-halfWidth, 0);
				for (int i = 0; i < 4; i++)
				{
					cornerSizes[i] = endpointString(cornerPaths[0][i], true);
					edgeSizes[i] = endpointString(edgePaths[0][i], true);
					cornerKeyValues[i] = keyValuesString(cornerPaths[0][i], true);
					edgeKeyValues[i] = keyValuesString(edgePaths[0][i], true);
				}
			}
			return true;
		}
		else if (getType().equals("bottomLeftCounterClockwise"))
		{
			if (isForward())
			{
				cornerPoints[0] = new Vector2D(-halfWidth, -halfHeight);
				cornerPoints[1] = new Vector2D(halfWidth, -halfHeight);
				cornerPoints[2] = new Vector2D(halfWidth, halfHeight);
				cornerPoints[3] = new Vector2D(-halfWidth, halfHeight);
				edgePoints[0] = new Vector2D(0, -halfHeight);
				edgePoints[3] = new Vector2D(-halfWidth, 0);
				edgePoints[2] = new Vector2D(0, halfHeight);
				edgePoints[1] = new Vector2D(halfWidth, 0);
				for (int i = 0; i < 4; i++)
				{
					cornerSizes[i] = endpointString(cornerPaths[0][i], false);
					edgeSizes[i] = endpointString(edgePaths[0][i], false);
					cornerKeyValues[i] = keyValuesString(cornerPaths[0][i], false);
					edgeKeyValues[i] = keyValuesString(edgePaths[0][i], false);
				}
			}
			else
			{
				cornerPoints[0] = new Vector2D(-halfWidth, -halfHeight);
				cornerPoints[1] = new Vector2D(halfWidth, -halfHeight);
				cornerPoints[2] = new Vector2D(halfWidth, halfHeight);
				cornerPoints[3] = new Vector2D(-halfWidth, halfHeight);
				edgePoints[0] = new Vector2D(0, -halfHeight);
				edgePoints[3] = new Vector2D(-halfWidth, 0);
				edgePoints[2] = new Vector2D(0, halfHeight);
				edgePoints[1] = new Vector2D(halfWidth, 0);
				for (int i = 0; i < 4; i++)
				{
					cornerSizes[i] = endpointString(cornerPaths[0][i], true);
					edgeSizes[i] = endpointString(edgePaths[0][i], true);
					cornerKeyValues[i] = keyValuesString(cornerPaths[0][i], true);
					edgeKeyValues[i] = keyValuesString(edgePaths[0][i], true);
				}
			}
			return true;
		}
		else if (getType().equals("topRightClockwise"))
		{
			if (isForward())
			{
				cornerPoints[0] = new Vector2D(halfWidth, halfHeight);
				cornerPoints[1] = new Vector2D(halfWidth, -halfHeight);
				cornerPoints[2] = new Vector2D(-halfWidth, -halfHeight);
				cornerPoints[3] = new Vector2D(-halfWidth, halfHeight);
				edgePoints[0] = new Vector2D(halfWidth, 0);
				edgePoints[1] = new Vector2D(0, -halfHeight);
				edgePoints[2] = new Vector2D(-halfWidth, 0);
				edgePoints[3] = new Vector2D(0, halfHeight);
				for (int i = 0; i < 4; i++)
				{
					// This subtype reads path index 1.
					cornerSizes[i] = endpointString(cornerPaths[ 1 ][i], false);
					edgeSizes[i] = endpointString(edgePaths[ 1 ][i], false);
					cornerKeyValues[i] = keyValuesString(cornerPaths[ 1 ][i], false);
					edgeKeyValues[i] = keyValuesString(edgePaths[ 1 ][i], false);
				}
			}
			else
			{
				cornerPoints[0] = new Vector2D(halfWidth, halfHeight);
				cornerPoints[1] = new Vector2D(halfWidth, -halfHeight);
				cornerPoints[2] = new Vector2D(-halfWidth, -halfHeight);
				cornerPoints[3] = new Vector2D(-halfWidth, halfHeight);
				edgePoints[0] = new Vector2D(halfWidth, 0);
				edgePoints[1] = new Vector2D(0, -halfHeight);
				edgePoints[2] = new Vector2D(-halfWidth, 0);
				edgePoints[3] = new Vector2D(0, halfHeight);
				for (int i = 0; i < 4; i++)
				{
					cornerSizes[i] = endpointString(cornerPaths[ 1 ][i], true);
					edgeSizes[i] = endpointString(edgePaths[ 1 ][i], true);
					cornerKeyValues[i] = keyValuesString(cornerPaths[ 1 ][i], true);
					edgeKeyValues[i] = keyValuesString(edgePaths[ 1 ][i], true);
				}
			}
			return true;
		}
		else if (getType().equals("bottomLeftClockwise"))
		{
			if (isForward())
			{
				cornerPoints[0] = new Vector2D(-halfWidth, -halfHeight);
				cornerPoints[1] = new Vector2D(-halfWidth, halfHeight);
				cornerPoints[2] = new Vector2D(halfWidth, halfHeight);
				cornerPoints[3] = new Vector2D(halfWidth, -halfHeight);
				edgePoints[0] = new Vector2D(-halfWidth, 0);
				edgePoints[1] = new Vector2D(0, halfHeight);
				edgePoints[2] = new Vector2D(halfWidth, 0);
				edgePoints[3] = new Vector2D(0, -halfHeight);
				for (int i = 0; i < 4; i++)
				{
					cornerSizes[i] = endpointString(cornerPaths[ 1 ][i], false);
					edgeSizes[i] = endpointString(edgePaths[ 1 ][i], false);
					cornerKeyValues[i] = keyValuesString(cornerPaths[ 1 ][i], false);
					edgeKeyValues[i] = keyValuesString(edgePaths[ 1 ][i], false);
				}
			}
			else
			{
				cornerPoints[0] = new Vector2D(-halfWidth, -halfHeight);
				cornerPoints[1] = new Vector2D(-halfWidth, halfHeight);
				cornerPoints[2] = new Vector2D(halfWidth, halfHeight);
				cornerPoints[3] = new Vector2D(halfWidth, -halfHeight);
				edgePoints[0] = new Vector2D(-halfWidth, 0);
				edgePoints[1] = new Vector2D(0, halfHeight);
				edgePoints[2] = new Vector2D(halfWidth, 0);
				edgePoints[3] = new Vector2D(0, -halfHeight);
				for (int i = 0; i < 4; i++)
				{
					cornerSizes[i] = endpointString(cornerPaths[ 1 ][i], true);
					edgeSizes[i] = endpointString(edgePaths[ 1 ][i], true);
					cornerKeyValues[i] = keyValuesString(cornerPaths[ 1 ][i], true);
					edgeKeyValues[i] = keyValuesString(edgePaths[ 1 ][i], true);
				}
			}
			return true;
		}
		else if (getType().equals("topLeftCounterClockwise"))
		{
			if (isForward())
			{
				cornerPoints[0] = new Vector2D(-halfWidth, halfHeight);
				cornerPoints[1] = new Vector2D(-halfWidth, -halfHeight);
				cornerPoints[2] = new Vector2D(halfWidth, -halfHeight);
				cornerPoints[3] = new Vector2D(halfWidth, halfHeight);
				edgePoints[0] = new Vector2D(-halfWidth, 0);
				edgePoints[1] = new Vector2D(0, -halfHeight);
				edgePoints[2] = new Vector2D(halfWidth, 0);
				edgePoints[3] = new Vector2D(0, halfHeight);
				for (int i = 0; i < 4; i++)
				{
					cornerSizes[i] = endpointString(cornerPaths[ 1 ][i], false);
					edgeSizes[i] = endpointString(edgePaths[ 1 ][i], false);
					cornerKeyValues[i] = keyValuesString(cornerPaths[ 1 ][i], false);
					edgeKeyValues[i] = keyValuesString(edgePaths[ 1 ][i], false);
				}
			}
			else
			{
				cornerPoints[0] = new Vector2D(-halfWidth, halfHeight);
				cornerPoints[1] = new Vector2D(-halfWidth, -halfHeight);
				cornerPoints[2] = new Vector2D(halfWidth, -halfHeight);
				cornerPoints[3] = new Vector2D(halfWidth, halfHeight);
				edgePoints[0] = new Vector2D(-halfWidth, 0);
				edgePoints[1] = new Vector2D(0, -halfHeight);
				edgePoints[2] = new Vector2D(halfWidth, 0);
				edgePoints[3] = new Vector2D(0, halfHeight);
				for (int i = 0; i < 4; i++)
				{
					cornerSizes[i] = endpointString(cornerPaths[ 1 ][i], true);
					edgeSizes[i] = endpointString(edgePaths[ 1 ][i], true);
					cornerKeyValues[i] = keyValuesString(cornerPaths[ 1 ][i], true);
					edgeKeyValues[i] = keyValuesString(edgePaths[ 1 ][i], true);
				}
			}
			return true;
		}
		else if (getType().equals("bottomRightCounterClockwise"))
		{
			if (isForward())
			{
				cornerPoints[0] = new Vector2D(halfWidth, -halfHeight);
				cornerPoints[1] = new Vector2D(halfWidth, halfHeight);
				cornerPoints[2] = new Vector2D(-halfWidth, halfHeight);
				cornerPoints[3] = new Vector2D(-halfWidth, -halfHeight);
				edgePoints[0] = new Vector2D(halfWidth, 0);
				edgePoints[1] = new Vector2D(0, halfHeight);
				edgePoints[2] = new Vector2D(-halfWidth, 0);
				edgePoints[3] = new Vector2D(0, -halfHeight);
				for (int i = 0; i < 4; i++)
				{
					cornerSizes[i] = endpointString(cornerPaths[ 1 ][i], false);
					edgeSizes[i] = endpointString(edgePaths[ 1 ][i], false);
					cornerKeyValues[i] = keyValuesString(cornerPaths[ 1 ][i], false);
					edgeKeyValues[i] = keyValuesString(edgePaths[ 1 ][i], false);
				}
			}
			else
			{
				cornerPoints[0] = new Vector2D(halfWidth, -halfHeight);
				cornerPoints[1] = new Vector2D(halfWidth, halfHeight);
				cornerPoints[2] = new Vector2D(-halfWidth, halfHeight);
				cornerPoints[3] = new Vector2D(-halfWidth, -halfHeight);
				edgePoints[0] = new Vector2D(halfWidth, 0);
				edgePoints[1] = new Vector2D(0, halfHeight);
				edgePoints[2] = new Vector2D(-halfWidth, 0);
				edgePoints[3] = new Vector2D(0, -halfHeight);
				for (int i = 0; i < 4; i++)
				{
					cornerSizes[i] = endpointString(cornerPaths[ 1 ][i], true);
					edgeSizes[i] = endpointString(edgePaths[ 1 ][i], true);
					cornerKeyValues[i] = keyValuesString(cornerPaths[ 1 ][i], true);
					edgeKeyValues[i] = keyValuesString(edgePaths[ 1 ][i], true);
				}
			}
			return true;
		}
		else
			return false;
	}


	/**
	 * Returns the first or last point of the path as a String,
	 * or an empty String if the path is empty.
	 */
	private String endpointString (Vector path, boolean last)
	{
		// After initGrid every path holds squareCount points, at least 1, so the empty case is not
		// reached from setupGeometry.
		if (path.size() > 0)
		{
			if (!last)
			{
				return ((Vector2D) path.elementAt(0)).toString();
			}
			else
			{
				return ((Vector2D) path.elementAt(path.size() - 1)).toString();
			}
		}
		else
			return "";
	}


	/**
	 * Returns key values from path Vector, in order or reversed.
	 *  - each value is written twice to create hard edges
	 */
	private String keyValuesString (Vector path, boolean reverse)
	{
		StringBuffer buffer = new StringBuffer();
		if (!reverse)
		{
			// Each point is written twice, giving 2 * path.size() values to match keyString. An
			// empty path gives an empty string.
			for (int i = 0; i < path.size(); i++)
			{
				buffer.append(((Vector2D) path.elementAt(i)).toString());
				buffer.append(' ');
				buffer.append(((Vector2D) path.elementAt(i)).toString());
  				buffer.append(' ');
			}
		}
		else
		{
			for (int i = path.size() - 1; i >= 0; i--)
			{
				buffer.append(((Vector2D) path.elementAt(i)).toString());
				buffer.append(' ');
				buffer.append(((Vector2D) path.elementAt(i)).toString());
  				buffer.append(' ');
 			}
		}
		return buffer.toString();
	}
}
