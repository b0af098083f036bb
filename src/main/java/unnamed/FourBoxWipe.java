/*
 * Builds a four-box wipe as DOM elements under an Insert node aimed at the switch id.
 * buildTransition first calls updateGeometry, which sets the quadrant offsets, the starting layer
 * size and the size keyframes from the width, height, fractions and direction. addQuadrant is then
 * called once per offset and returns a fresh layer id. One TimeSensor drives one
 * PositionInterpolator2D, and ROUTE elements send its output to the size of all four layers. The
 * constructor calls setDirection, so a subtype is set before buildTransition reads it.
 */
package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class FourBoxWipe extends BaseTransition
{
	private static String TYPE_NAME = "fourBoxWipe";
	/**
	 * setDirection swaps these two subtypes when reverse is requested.
	 */
	private static String[] SUBTYPES = new String[] {"cornersIn", "cornersOut"};
	private static String DEFAULT_SUBTYPE = SUBTYPES[0];
	
	/**
	 * Translation of each quadrant layer, numbered 1 2 / 3 4 as in updateGeometry. updateGeometry
	 * fills it before any quadrant is built.
	 */
	private Vector2D[] corners = new Vector2D[4];
	/**
	 * The interpolator's start size and end size, joined by a space. The initial text holds only
	 * until updateGeometry replaces it.
	 */
	private String keyValue = "0.0 0.0 0.0 0.0";
	/**
	 * Starting layer size. It is null until updateGeometry runs, and addQuadrant dereferences it.
	 */
	private Vector2D size = null;
	
    // CONSTRUCTORS /////////////////////////////////////////////////////////

	public FourBoxWipe() throws MappingException
	{
		super();
		
		setDirection(DEFAULT_SUBTYPE, false);
	}

    /**
     * Sets the name, then resolves the subtype. Null or empty becomes cornersIn, and reverse swaps
     * the pair, so cornersIn with reverse becomes cornersOut. Any other value throws
     * MappingException before setType is called.
     */
    public void setDirection(String type, boolean reverse) throws MappingException
    {
    	setName(TYPE_NAME);
    	
    	if ((type == null) || (type.length() == 0))
    		type = DEFAULT_SUBTYPE;
    	
    	if (type.equals(SUBTYPES[0]))
    	{
    		if (reverse)
    			type = SUBTYPES[1];
    	}
    	else if (type.equals(SUBTYPES[1]))
    	{
    		if (reverse)
    			type = SUBTYPES[0];
    	}
    	else
    		throw new MappingException();    	
    	
    	setType(type);    		
    }
	
	// helper method - creates and adds four box wipe quadrant
	private String addQuadrant(Document doc, String mediaGroupId, Vector2D offset, Node node)
	{
		// Nests Transform2D(offset) > Layer2D > Transform2D(-offset) > OrderedGroup USE media. The
		// inner counter-translation cancels the outer one, so the shared media keeps its position
		// while its layer sits at the quadrant.
		Element e = doc.createElement("Transform2D");
		e.setAttribute("translation", offset.toString());
		node.appendChild(e);
		
		Node children = doc.createElement("children");
		e.appendChild(children);
		
		e = doc.createElement("Layer2D");
		// The caller routes the interpolated size to this returned id.
		String layerId = IdManager.nextId(54);
		e.setAttribute("DEF", layerId);
		e.setAttribute("size", this.size.toString());
		children.appendChild(e);
		
		children = doc.createElement("children");
		e.appendChild(children);
		
		e = doc.createElement("Transform2D");
		e.setAttribute("translation", new Vector2D(-offset.getXCoord(), -offset.getYCoord()).toString());
		children.appendChild(e);
		
		children = doc.createElement("children");
		e.appendChild(children);
		
		e = doc.createElement("OrderedGroup");
		e.setAttribute("USE", mediaGroupId);
		children.appendChild(e);
		
		return layerId;
	}
	
	public boolean buildTransition()
	{
		Document doc = getDocument();
		Node node = getParentNode();
		
		String switchId = getSwitchId();
		
    	String mediaGroupId = getMediaGroupId();
    	
    	// Must run before quadrants are added, because they read corners and size.
    	updateGeometry();
		
		// Quadrants, sensor and interpolator go into one OrderedGroup, while each ROUTE is a
		// direct child of the Insert.
		Element insert = doc.createElement("Insert");
		insert.setAttribute("atNode", switchId);		
		node.appendChild(insert);
		
		Node group = doc.createElement("OrderedGroup");
		insert.appendChild(group);
		
		Node children = doc.createElement("children");
		group.appendChild(children);
	
		String layerIds[] = new String[4];
		for (int i = 0; i < 4; i++)
		{
			// quadrants are numbered out as follows:
			//
			// 1 2
			// 3 4
			//
			// note that we're flipping the X-axis in some cases, so the left coordinates will 
			// become negative
			layerIds[i] = addQuadrant(doc, mediaGroupId, corners[i], children);
		}		
		
		// add time sensor
		Element e = doc.createElement("TimeSensor");
		String timerId = IdManager.nextId(54);
		e.setAttribute("DEF", timerId);
		e.setAttribute("cycleInterval", String.valueOf(getDuration()));
		e.setAttribute("loop", (isLoop() ? "true" : "false"));
		children.appendChild(e);
		
		// add size interpolator
		e = doc.createElement("PositionInterpolator2D");
		String interpolatorId = IdManager.nextId(54);
		e.setAttribute("DEF", interpolatorId);
		// Keys 0 and 1 map the timer fraction linearly between the two sizes in keyValue.
		e.setAttribute("key", "0.0 1.0");
		e.setAttribute("keyValue", this.keyValue);									
		children.appendChild(e);
		
		Element route = doc.createElement("ROUTE");
		route.setAttribute("fromNode", timerId);
		route.setAttribute("fromField", "fraction_changed");
		route.setAttribute("toNode", interpolatorId);
		route.setAttribute("toField", "set_fraction");
		insert.appendChild(route);
	
		// add size routes
		for (int i = 0; i < 4; i++)
		{ 
			// One route per quadrant sends the same interpolated size to every layer, so all four
			// resize together.
			route = doc.createElement("ROUTE");
			route.setAttribute("fromNode", interpolatorId);
			route.setAttribute("fromField", "value_changed");
			route.setAttribute("toNode", layerIds[i]);
			route.setAttribute("toField", "size");
			insert.appendChild(route);
		} 
		return true;
	}	
	
	private void updateGeometry()
	{
		// Example: width 640 and height 480 give halfX 320, halfY 240, quarterX 160 and quarterY
		// 120.
		double halfX = getWidth() / 2.0;
		double halfY = getHeight() / 2.0;
		double quarterX = getWidth() / 4.0;
		double quarterY = getHeight() / 4.0;
    	
    	// For cornersIn, the layers are centred on the window corners (±halfX, ±halfY) and scale
    	// with the full window. Going forward from start 0 to end 1, each grows from (0, 0) to
    	// (640, 480).
    	if (getType().equals("cornersIn"))
    	{
    		// center GS coords, four corners in
    		//
    		// quadrants are numbered out as follows:
    		//
    		// 1 2
    		// 3 4
    		this.corners[0] = new Vector2D(-halfX, halfY);
    		this.corners[1] = new Vector2D(halfX, halfY);
    		this.corners[2] = new Vector2D(-halfX, -halfY);
    		this.corners[3] = new Vector2D(halfX, -halfY);

    		if (isForward())
    		{
    			this.size = new Vector2D(getWidth() * getStartFraction(), getHeight() * getStartFraction());
    			
    			this.keyValue = 
    				(new Vector2D(getWidth() * getStartFraction(), 
    						getHeight() * getStartFraction())).toString() + 
    					" " +
    					(new Vector2D(getWidth() * getEndFraction(), 
    						getHeight() * getEndFraction())).toString();    			
    		}
    		else
    		{
    			// Backward uses the complement of each fraction, so from 0 to 1 the layers shrink
    			// from (640, 480) to (0, 0).
    			this.size = new Vector2D(getWidth() * (1 - getStartFraction()), getHeight() * (1 - getStartFraction()));
    			
    			this.keyValue = 
    				(new Vector2D(getWidth() * (1 - getStartFraction()),
    						getHeight() * (1 - getStartFraction()))).toString() + 
    					" " +
    					(new Vector2D(getWidth() * (1 - getEndFraction()),
    						getHeight() * (1 - getEndFraction()))).toString();    			
    		}
    	}
    	else if (getType().equals("cornersOut"))
    	{
    		// center GS coords, four corners out
    		//
    		// quadrants are numbered out as follows:
    		//
    		// 1 2
    		// 3 4
    		this.corners[0] = new Vector2D(-quarterX, quarterY);
    		this.corners[1] = new Vector2D(quarterX, quarterY);
    		this.corners[2] = new Vector2D(-quarterX, -quarterY);
    		this.corners[3] = new Vector2D(quarterX, -quarterY);

    		// For cornersOut, the layers sit at the quadrant centres (±160, ±120) and scale with
    		// half the window. Going forward from 0 to 1, each grows from (0, 0) to (320, 240).
    		if (isForward())
    		{
    			this.size = new Vector2D(halfX * getStartFraction(), halfY * getStartFraction());
    			
    			this.keyValue = 
    				(new Vector2D(halfX * getStartFraction(), 
    						halfY * getStartFraction())).toString() + 
    					" " +
    					(new Vector2D(halfX * getEndFraction(), 
    						halfY * getEndFraction())).toString();    			
    		}
    		else
    		{
    			// Backward complement: from 0 to 1, each shrinks from (320, 240) to (0, 0).
    			this.size = new Vector2D(halfX * (1 - getStartFraction()), halfY * (1 - getStartFraction()));
    			
    			this.keyValue = 
    				(new Vector2D(halfX * (1 - getStartFraction()),
    						halfY * (1 - getStartFraction()))).toString() + 
    					" " +
    					(new Vector2D(halfX * (1 - getEndFraction()),
    						halfY * (1 - getEndFraction()))).toString();    			
    		}
    	}
    }	
} // end class FourBoxWipe
