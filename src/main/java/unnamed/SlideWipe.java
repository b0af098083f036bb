/*
 * Builds a slide wipe as DOM elements under an Insert node aimed at the switch id. buildTransition
 * first calls updateGeometry, which sets the layer size, the starting translation and the
 * translation keyframes for the subtype and direction. The media group is nested in a Transform2D
 * inside a window-sized Layer2D. A TimeSensor drives a PositionInterpolator2D whose output moves
 * that transform's translation. The constructor calls setDirection, so a subtype is always set.
 */
package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SlideWipe extends BaseTransition
{
	private static String TYPE_NAME = "slideWipe";
	private static String[] SUBTYPES = new String[] {"fromLeft", "fromRight", "fromTop", "fromBottom"};
	private static String DEFAULT_SUBTYPE = SUBTYPES[0];
	
	/**
	 * Starting translation of the sliding transform, replaced by updateGeometry.
	 */
	private String offset = "0.0 0.0";
	/**
	 * Layer size, set to the full window by updateGeometry.
	 */
	private String size = "0.0 0.0";
	/**
	 * The start and end translations, separated by a space.
	 */
	private String keyValue = "0.0 0.0 0.0 0.0";
	
    // CONSTRUCTORS /////////////////////////////////////////////////////////

	public SlideWipe() throws MappingException
	{
		super();
		
		setDirection(DEFAULT_SUBTYPE, false);
	}

    // PUBLIC METHODS ///////////////////////////////////////////////////////
    
    public void setDirection(String type, boolean reverse) throws MappingException
    {
    	// Null or empty becomes fromLeft. Reverse swaps fromLeft with fromRight and fromTop with
    	// fromBottom. Any other value throws MappingException without calling setType.
    	setName(TYPE_NAME);
    	
    	if ((type == null) || (type.length() == 0))
    		type = DEFAULT_SUBTYPE;
    	
    	if (type.equals("fromLeft"))
    	{
    		if (reverse)
    			type = "fromRight";
    	}
    	else if (type.equals("fromRight"))
    	{
    		if (reverse)
    			type = "fromLeft";
    	}
    	else if (type.equals("fromTop"))
    	{
    		if (reverse)
    			type = "fromBottom";
    	}
    	else if (type.equals("fromBottom"))
    	{
    		if (reverse)
    			type = "fromTop";
    	}
    	else
    		throw new MappingException();    	
    	
    	setType(type);    		
    }

    public boolean buildTransition()
	{
		Document doc = getDocument();
		Node node = getParentNode();
		
		String switchId = getSwitchId();
		
    	String mediaGroupId = getMediaGroupId();
    	
    	// Must run before the elements below read size, offset and keyValue.
    	updateGeometry();
		
		Element insert = doc.createElement("Insert");
		insert.setAttribute("atNode", switchId);		
		node.appendChild(insert);
		
		// add layer
		Element e = doc.createElement("Layer2D");
		// This layer's id is never routed, so its size stays fixed at the full window.
		e.setAttribute("DEF", IdManager.nextId(54));
		e.setAttribute("size", this.size);
		insert.appendChild(e);
		
		Node children = doc.createElement("children");
		e.appendChild(children);
	
		// add slide transform
		e = doc.createElement("Transform2D");
		// Target of the translation route added below.
		String transformId = IdManager.nextId(54);
		e.setAttribute("DEF", transformId);
		e.setAttribute("translation", this.offset);
		children.appendChild(e);
		
		// From here on, children belongs to the moving transform, so the media, sensor and
		// interpolator are all nested inside it.
		children = doc.createElement("children");
		e.appendChild(children);
	
		// add media group
		e = doc.createElement("OrderedGroup");
		e.setAttribute("USE", mediaGroupId);
		children.appendChild(e);
		
		// add time sensor
		e = doc.createElement("TimeSensor");
		String timerId = IdManager.nextId(54);
		e.setAttribute("DEF", timerId);
		e.setAttribute("cycleInterval", String.valueOf(getDuration()));
		e.setAttribute("loop", (isLoop() ? "true" : "false"));
		children.appendChild(e);
		
		// add translation interpolator
		e = doc.createElement("PositionInterpolator2D");
		String interpolatorId = IdManager.nextId(54);
		e.setAttribute("DEF", interpolatorId);
		e.setAttribute("key", "0.0 1.0");
		e.setAttribute("keyValue", this.keyValue);									
		children.appendChild(e);
		
		Element route = doc.createElement("ROUTE");
		route.setAttribute("fromNode", timerId);
		route.setAttribute("fromField", "fraction_changed");
		route.setAttribute("toNode", interpolatorId);
		route.setAttribute("toField", "set_fraction");
		insert.appendChild(route);
	
		// The interpolated position drives the transform's translation, which carries the media
		// group.
		route = doc.createElement("ROUTE");
		route.setAttribute("fromNode", interpolatorId);
		route.setAttribute("fromField", "value_changed");
		route.setAttribute("toNode", transformId);
		route.setAttribute("toField", "translation");
		insert.appendChild(route);
	
		return true;
	}	
	
	private void updateGeometry()
	{
		// layer size is always size of full window
		this.size = (new Vector2D(getWidth(), getHeight())).toString();

    	// Example with width 640 and fromLeft forward: x = -640, and going from 0 to 1 the
    	// keyframes run from (-640, 0) to (0, 0). The media starts one width to the left and comes
    	// to rest.
    	if (getType().equals("fromLeft"))
    	{
    		if (isForward())
    		{
    			double x = getWidth() * -1.0;
    			this.offset = new Vector2D(x * (1 - getStartFraction()), 0.0).toString();
    			
    			this.keyValue = 
    				(new Vector2D(x * (1 - getStartFraction()), 0.0)).toString() + 
    					" " +
    					(new Vector2D(x * (1 - getEndFraction()), 0.0)).toString();
    		}
    		else
    		{
    			// Backward uses the fractions directly with x = 640, so from 0 to 1 the media
    			// moves from (0, 0) to (640, 0).
    			double x = getWidth();
    			this.offset = new Vector2D(x * getStartFraction(), 0.0).toString();
    			
    			this.keyValue = 
    				(new Vector2D(x * getStartFraction(), 0.0)).toString() + 
    					" " +
    					(new Vector2D(x * getEndFraction(), 0.0)).toString();    			
    		}
    	}
    	else if (getType().equals("fromRight"))
    	{
    		if (isForward())
    		{
    			// Mirror of fromLeft. Forward runs from (640, 0) to (0, 0), and backward from (0,
    			// 0) to (-640, 0).
    			double x = getWidth();
    			this.offset = new Vector2D(x * (1 - getStartFraction()), 0.0).toString();
    			
    			this.keyValue = 
    				(new Vector2D(x * (1 - getStartFraction()), 0.0)).toString() + 
    					" " +
    					(new Vector2D(x * (1 - getEndFraction()), 0.0)).toString();    			
    		}
    		else
    		{
    			double x = getWidth() * -1.0;
    			this.offset = new Vector2D(x * getStartFraction(), 0.0).toString();
    			
    			this.keyValue = 
    				(new Vector2D(x * getStartFraction(), 0.0)).toString() + 
    					" " +
    					(new Vector2D(x * getEndFraction(), 0.0)).toString();    			
    		}
    	}
    	else if (getType().equals("fromTop"))
    	{
    		if (isForward())
    		{
    			// Vertical case with height 480. Forward runs from (0, 480) to (0, 0), and
    			// backward from (0, 0) to (0, -480).
    			double y = getHeight();
    			this.offset = new Vector2D(0.0, y * (1 - getStartFraction())).toString();
    			
    			this.keyValue = 
    				(new Vector2D(0.0, y * (1 - getStartFraction()))).toString() + 
    					" " +
    					(new Vector2D(0.0, y * (1 - getEndFraction()))).toString();
    		}
    		else
    		{
    			double y = getHeight() * -1.0;
    			this.offset = new Vector2D(0.0, y * getStartFraction()).toString();
    			
    			this.keyValue = 
    				(new Vector2D(0.0, y * getStartFraction())).toString() + 
    					" " +
    					(new Vector2D(0.0, y * getEndFraction())).toString();    			
    		}
    	}
    	else if (getType().equals("fromBottom"))
    	{
    		if (isForward())
    		{
    			// Mirror of fromTop. Forward runs from (0, -480) to (0, 0), and backward from (0,
    			// 0) to (0, 480).
    			double y = getHeight() * -1.0;
    			this.offset = new Vector2D(0.0, y * (1 - getStartFraction())).toString();
    			
    			this.keyValue = 
    				(new Vector2D(0.0, y * (1 - getStartFraction()))).toString() + 
    					" " +
    					(new Vector2D(0.0, y * (1 - getEndFraction()))).toString();    			
    		}
    		else
    		{
    			double y = getHeight();
    			this.offset = new Vector2D(0.0, y * getStartFraction()).toString();
    			
    			this.keyValue = 
    				(new Vector2D(0.0, y * getStartFraction())).toString() + 
    					" " +
    					(new Vector2D(0.0, y * getEndFraction())).toString();    			
    		}
    	}
    }	
} // end class SlideWipe
