/*
 * Builds an iris wipe as DOM elements under an Insert node aimed at the switch id. buildTransition
 * first calls updateGeometry, which chooses between one centred region and four edge bands and
 * sets their offsets, start sizes and keyframes. The singleRoute flag passes this choice to the
 * build loop. Each region gets its own Layer2D and PositionInterpolator2D through addIrisRegion.
 * One shared TimeSensor feeds every interpolator, and each interpolator feeds its own layer's
 * size.
 */
package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class IrisWipe extends BaseTransition
{
	private static String TYPE_NAME = "irisWipe";
	/**
	 * setDirection accepts only the first entry as input. The second is reached only through the
	 * reverse flag.
	 */
	private static String[] SUBTYPES = new String[] {"rectangle", "reverseRectangle"};
	private static String DEFAULT_SUBTYPE = SUBTYPES[0];
	
	/**
	 * Translation of each region. In single-region mode only index 0 is set.
	 */
	private Vector2D[] corners = new Vector2D[4];
	/**
	 * The start and end sizes for each region's interpolator.
	 */
	private String[] keyValues = new String[4];
	/**
	 * When true, buildTransition emits only region 0. updateGeometry sets this flag for each
	 * subtype and direction.
	 */
	private boolean singleRoute = true;
	/**
	 * Initial layer size of each region. Indexes 2 and 3 reuse 0 and 1, because opposite bands
	 * have equal dimensions.
	 */
	private Vector2D[] sizes = new Vector2D[4];
	
    // CONSTRUCTORS /////////////////////////////////////////////////////////

    public IrisWipe() throws MappingException
	{
		super();
		
		setDirection(DEFAULT_SUBTYPE, false);
	}

    // PUBLIC METHODS ///////////////////////////////////////////////////////
    
    public void setDirection(String type, boolean reverse) throws MappingException
    {
    	// Null or empty becomes rectangle, and rectangle with reverse becomes reverseRectangle.
    	// Any other value, including "reverseRectangle" itself, throws MappingException without
    	// calling setType.
    	setName(TYPE_NAME);
    	
    	if ((type == null) || (type.length() == 0))
    		type = DEFAULT_SUBTYPE;
    	
    	if (type.equals(SUBTYPES[0]))
    	{
    		if (reverse)
    			type = SUBTYPES[1];
    	}
    	else
    		throw new MappingException();    	
    	
    	setType(type);    		
    }

	/**
	 * Uses the same nesting and counter-translation as a single quadrant, but takes the ids from
	 * the caller. It also places this region's own interpolator next to the layer, so each region
	 * animates on its own keyframes.
	 */
	private void addIrisRegion(Document doc, String mediaGroupId, Vector2D offset, 
				Node node, String layerId, String interpId, String keyValue, String size)
	{
		Element e = doc.createElement("Transform2D");
		e.setAttribute("translation", offset.toString());
		node.appendChild(e);
		
		Node regionChildren = doc.createElement("children");
		e.appendChild(regionChildren);
		
		e = doc.createElement("Layer2D");
		e.setAttribute("DEF", layerId);
		e.setAttribute("size", size);
		regionChildren.appendChild(e);
		
		Node children = doc.createElement("children");
		e.appendChild(children);
		
		e = doc.createElement("Transform2D");
		e.setAttribute("translation", new Vector2D(-offset.getXCoord(), -offset.getYCoord()).toString());
		children.appendChild(e);
		
		children = doc.createElement("children");
		e.appendChild(children);
		
		e = doc.createElement("OrderedGroup");
		e.setAttribute("USE", mediaGroupId);
		children.appendChild(e);

		// add size interpolator
		e = doc.createElement("PositionInterpolator2D");
		e.setAttribute("DEF", interpId);
		e.setAttribute("key", "0.0 1.0");
		e.setAttribute("keyValue", keyValue);									
		regionChildren.appendChild(e);		
	}
	
	public boolean buildTransition()
	{
		Document doc = getDocument();
		Node node = getParentNode();
		
		String switchId = getSwitchId();
		
    	String mediaGroupId = getMediaGroupId();
    	
    	// Must run first, because it sets singleRoute, corners, sizes and keyValues for this
    	// build.
    	updateGeometry();
		
		Element insert = doc.createElement("Insert");
		insert.setAttribute("atNode", switchId);		
		node.appendChild(insert);
		
		Node group = doc.createElement("OrderedGroup");
		insert.appendChild(group);
		
		Node children = doc.createElement("children");
		group.appendChild(children);
	
		// add time sensor
		Element e = doc.createElement("TimeSensor");
		String timerId = IdManager.nextId(54);
		e.setAttribute("DEF", timerId);
		e.setAttribute("cycleInterval", String.valueOf(getDuration()));
		e.setAttribute("loop", (isLoop() ? "true" : "false"));
		children.appendChild(e);

		// add interpolators; either 1 or 4, depending on the transition
		for (int i = 0; i < 4; i++)
		{
			// Each region gets two fresh ids. The routes below connect the shared timer to this
			// interpolator and this interpolator to this layer's size.
			String layerId = IdManager.nextId(54);
			String interpId = IdManager.nextId(54);
			addIrisRegion(doc, mediaGroupId, corners[i], children, layerId, interpId,
							keyValues[i], sizes[i].toString());

			Element route = doc.createElement("ROUTE");
			route.setAttribute("fromNode", timerId);
			route.setAttribute("fromField", "fraction_changed");
			route.setAttribute("toNode", interpId);
			route.setAttribute("toField", "set_fraction");
			insert.appendChild(route);
	
			route = doc.createElement("ROUTE");
			route.setAttribute("fromNode", interpId);
			route.setAttribute("fromField", "value_changed");
			route.setAttribute("toNode", layerId);
			route.setAttribute("toField", "size");
			insert.appendChild(route);
		
			// In single-region mode the loop stops after index 0. Indexes 1 to 3 may still be null
			// then, and sizes[i].toString() would throw on them.
			if (singleRoute)
				break;
		}
		
		return true;
	}	
	
	private void updateGeometry()
	{
		// Example: 640x480 gives halfX 320 and halfY 240, which place the bands at the edge
		// midpoints.
		double halfX = getWidth() / 2.0;
		double halfY = getHeight() / 2.0;
    	
    	if (getType().equals("rectangle"))
    	{
    		// One centred layer scales with the window. Going from 0 to 1, it grows from (0, 0) to
    		// (640, 480).
    		if (isForward())
    		{
    			singleRoute = true;	    		
    			this.corners[0] = new Vector2D(0.0, 0.0);
    			
    			this.sizes[0] = new Vector2D(getWidth() * getStartFraction(), getHeight() * getStartFraction());
				this.keyValues[0] = 
				    (new Vector2D(getWidth() * getStartFraction(), 
						getHeight() * getStartFraction())).toString() + 
					" " + (new Vector2D(getWidth() * getEndFraction(), 
							getHeight() * getEndFraction())).toString();
    		}
    		else
    		{
    			// Four bands sit at (0, ±240) and (±320, 0). The top and bottom bands are 640 wide
    			// with height 480*(1-f), and the side bands are 480 high with width 640*(1-f).
    			// Going from 0 to 1, they shrink from the full window to zero thickness.
    			singleRoute = false;
    			
    			this.corners[0] = new Vector2D(0.0, halfY);    			
    			this.corners[1] = new Vector2D(halfX, 0.0);
    			this.corners[2] = new Vector2D(0.0, -halfY);    			
    			this.corners[3] = new Vector2D(-halfX, 0.0);
    			
    			this.sizes[0] = new Vector2D(getWidth(), getHeight() * (1 - getStartFraction()));
    			this.sizes[1] = new Vector2D(getWidth() * (1 - getStartFraction()), getHeight());
    			this.sizes[2] = this.sizes[0];
    			this.sizes[3] = this.sizes[1];
    			
 			this.keyValues[0] = 
				    (new Vector2D(getWidth(), 
						getHeight() * (1 - getStartFraction()))).toString() + 
					" " + (new Vector2D(getWidth(), 
						getHeight() * (1 - getEndFraction()))).toString();
			this.keyValues[1] = 
				    (new Vector2D(getWidth() * (1 - getStartFraction()), 
						getHeight())).toString() + 
					" " + (new Vector2D(getWidth() * (1 - getEndFraction()), 
						getHeight())).toString();
			this.keyValues[2] = this.keyValues[0];
			this.keyValues[3] = this.keyValues[1];
    		}
    	}
    	else if (getType().equals("reverseRectangle"))
    	{
    		if (isForward())
    		{
    			// Same four bands, but with the fractions used directly, so from 0 to 1 their
    			// thickness grows from 0 to the full height or width.
    			singleRoute = false;
    			
    			this.corners[0] = new Vector2D(0.0, halfY);    			
    			this.corners[1] = new Vector2D(halfX, 0.0);
    			this.corners[2] = new Vector2D(0.0, -halfY);    			
    			this.corners[3] = new Vector2D(-halfX, 0.0);
    			
    			this.sizes[0] = new Vector2D(getWidth(), getHeight() * getStartFraction());
    			this.sizes[1] = new Vector2D(getWidth() * getStartFraction(), getHeight());
    			this.sizes[2] = this.sizes[0];
    			this.sizes[3] = this.sizes[1];

 			this.keyValues[0] = 
				    (new Vector2D(getWidth(), 
						getHeight() * getStartFraction())).toString() +
					" " + (new Vector2D(getWidth(), 
							getHeight() * getEndFraction())).toString();
			
			this.keyValues[1] = 
				    (new Vector2D(getWidth() * getStartFraction(), 
						getHeight())).toString() +
					" " + (new Vector2D(getWidth() * getEndFraction(), 
						getHeight())).toString();
			
			this.keyValues[2] = this.keyValues[0];
			this.keyValues[3] = this.keyValues[1];
    		}
    		else
    		{
    			// One centred layer with complemented fractions, shrinking from (640, 480) to (0,
    			// 0) when going from 0 to 1.
    			singleRoute = true;
    			
    			this.corners[0] = new Vector2D(0.0, 0.0);    			
    			
    			this.sizes[0] = new Vector2D(getWidth() * (1 - getStartFraction()), 
							getHeight() * (1 - getStartFraction()));
				
				this.keyValues[0] = 
				    (new Vector2D(getWidth() * (1 - getStartFraction()), 
						getHeight() * (1 - getStartFraction()))).toString() +
					" " + (new Vector2D(getWidth() * (1 - getEndFraction()), 
							getHeight() * (1 - getEndFraction()))).toString();
    		}
    	}
    }	
} // end class IrisWipe
