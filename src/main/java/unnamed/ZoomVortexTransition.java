/*
 * Builds a zoom or vortex transition as scene-graph XML. setDirection checks the transition type
 * and can reverse it. computeAnimation turns the type, the spinRate property, the fractions and
 * the duration into start and end scale and angle strings. buildTransition then writes a
 * Transform2D, a timer, two interpolators and four ROUTEs into the document. The type must be set
 * before computeAnimation reads it, and the constructor ensures this by selecting zoomIn.
 */
package unnamed;

import java.util.Enumeration;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ZoomVortexTransition extends BaseTransition {

    private static String zoomName = "zoom";

    private static String []transitionNames =
        {"zoomIn",
         "zoomOut",
         "vortexInClockwise",
         "vortexOutClockwise",
         "vortexOutCounterClockwise",
         "vortextOutCounterClockwise", };

    private static String defaultTransition = transitionNames[0];

    private static String spinRateName = "spinRate";
    private static double minSpinRate = 1.0, maxSpinRate = 10.0;
    private static double unitScale = 1.0;
    
    private String scaleFrom = null;
    private String scaleTo = null;
    /**
     * Overwritten by computeAnimation: zero for zoom types, and the configured or default rate for
     * vortex types.
     */
    private double spinRate = minSpinRate;
    /**
     * Sign of the rotation once computeAnimation has run: 0 for zoom, -1 for clockwise, +1 for
     * counterclockwise.
     */
    private double direction = unitScale;
    private String angleFrom = null;
    private String angleTo = null;

    public ZoomVortexTransition() throws MappingException
    {
	setDirection(defaultTransition, false);
    }

    /**
     * Resets spinRate to 1.0, then scans every property named spinRate. A value that fails to
     * parse is skipped; any other value is clamped. With several entries, the last parsable one
     * wins.
     */
    private void readSpinRate()
    {
	spinRate = minSpinRate;
	for(Enumeration patternPropertiesEnum = getProperties().elements(); patternPropertiesEnum.hasMoreElements(); ) {
	    ConfigEntry configEntry = (ConfigEntry) patternPropertiesEnum.nextElement();
	    if(configEntry.getName() != null && configEntry.getName().equals(spinRateName)) {
		try {
		    spinRate = new Double(configEntry.getValue()).doubleValue();
		} catch(Exception e) {
		    continue;
		} 
		// Negative values become 1.0 and values above 10.0 become 10.0. Values from 0.0 to 10.0
		// pass unchanged, so 0.5 stays 0.5 and 12 becomes 10.
		if(spinRate < 0.0) {
		    spinRate = minSpinRate;
		} else if(spinRate > maxSpinRate) {
		    spinRate = maxSpinRate;
		}
	    }
	}
    }

    /**
     * Accepts zoomIn, zoomOut, vortexInClockwise, vortexOutClockwise, vortexInCounterClockwise and
     * vortexOutCounterClockwise, with null or empty meaning zoomIn. Any other string throws
     * MappingException without changing the type. When reverseDirection is true, zoom swaps in and
     * out and vortex swaps clockwise and counterclockwise; for example, vortexOutClockwise becomes
     * vortexOutCounterClockwise.
     */
    public void setDirection(String transformDirection, boolean reverseDirection) throws MappingException {
        
	setName(zoomName);
	if(transformDirection == null || transformDirection.length() == 0) {
	    transformDirection = defaultTransition;
	}
	if(transformDirection.equals(transitionNames[0])) {
	    // these are the possibilities we might see on input
	    if(reverseDirection) transformDirection = transitionNames[1];
	} else if(transformDirection.equals(transitionNames[1])) {
	    if(reverseDirection) transformDirection = transitionNames[0];
	} else if(transformDirection.equals(transitionNames[2])) {
	    if(reverseDirection) transformDirection = "vortexInCounterClockwise";
	} else if(transformDirection.equals(transitionNames[3])) {
	    if(reverseDirection) transformDirection = transitionNames[4];
	} else if(transformDirection.equals("vortexInCounterClockwise")) {
	    if(reverseDirection) transformDirection = transitionNames[2];
	} else if(transformDirection.equals(transitionNames[4])) {
	    if(reverseDirection) transformDirection = transitionNames[3];
        } else {
	    throw new MappingException();
	}
	
	setType(transformDirection);
    }

    /**
     * Calls computeAnimation first because the scale and angle strings it sets become the
     * Transform2D's initial values and the interpolators' key values. Returns true on every path.
     */
    public boolean buildTransition()
    {
	Document transitionDocument = getDocument();
	Node parentNode = getParentNode();
	String switchId = getSwitchId();
	String mediaGroupId = getMediaGroupId();

	Element transitionInsert, transformNode, transformChildrenNode, orderedGroupNode;
	Element transitionTimerNode, positionInterpolatorNode, rotationInterpolatorNode;
	Element timeToPositionRoute, positionToScaleRoute, timeToRotationRoute, rotationToRotationAngleRoute;

	computeAnimation();

	// The Insert targets the switch node by id and holds both the transform subtree and the four
	// ROUTE elements.
	transitionInsert = (Element) transitionDocument.createElement("Insert");
	transitionInsert.setAttribute("atNode", switchId);
	parentNode.appendChild(transitionInsert);

	transformNode = (Element) transitionDocument.createElement("Transform2D");
	// Each generated id is used here as a DEF and referenced later by the ROUTE elements, which
	// connect nodes only through these ids.
	String transformNodeId = IdManager.nextId(54);
	transformNode.setAttribute("DEF", transformNodeId);
	transformNode.setAttribute("scale", scaleFrom);
	transformNode.setAttribute("rotationAngle", angleFrom);
	transitionInsert.appendChild(transformNode);
	
	transformChildrenNode = transitionDocument.createElement("children");
	transformNode.appendChild(transformChildrenNode);
	
	orderedGroupNode = (Element) transitionDocument.createElement("OrderedGroup");
	// The media group is referenced with USE rather than rebuilt, so the transform scales and
	// rotates the existing group.
	orderedGroupNode.setAttribute("USE", mediaGroupId);	
	transformChildrenNode.appendChild(orderedGroupNode);

	transitionTimerNode = (Element) transitionDocument.createElement("TimeSensor");
	String transitionTimerNodeId = IdManager.nextId(54);
	transitionTimerNode.setAttribute("DEF", transitionTimerNodeId);
	transitionTimerNode.setAttribute("cycleInterval", String.valueOf(getDuration()));
	transitionTimerNode.setAttribute("loop", isLoop() ? "true" : "false");
	transformChildrenNode.appendChild(transitionTimerNode);

	positionInterpolatorNode = (Element) transitionDocument.createElement("PositionInterpolator2D");
	String positionInterpolatorNodeId = IdManager.nextId(54);
	positionInterpolatorNode.setAttribute("DEF", positionInterpolatorNodeId);
	// Two keys map fraction 0 to scaleFrom and fraction 1 to scaleTo, and the interpolator blends
	// between them as the timer advances.
	positionInterpolatorNode.setAttribute("key", "0.0 1.0");
	positionInterpolatorNode.setAttribute("keyValue", scaleFrom + " " + scaleTo);
	transformChildrenNode.appendChild(positionInterpolatorNode);

	rotationInterpolatorNode = (Element) transitionDocument.createElement("ScalarInterpolator");
	String rotationInterpolatorNodeId = IdManager.nextId(54);
	rotationInterpolatorNode.setAttribute("DEF", rotationInterpolatorNodeId);
	rotationInterpolatorNode.setAttribute("key", "0.0 1.0");
	rotationInterpolatorNode.setAttribute("keyValue", angleFrom + " " + angleTo);
	transformChildrenNode.appendChild(rotationInterpolatorNode);

	// The routes send the timer's fraction to each interpolator, and each interpolator's value to
	// the transform's scale or rotationAngle field.
	timeToPositionRoute = (Element) transitionDocument.createElement("ROUTE");
	timeToPositionRoute.setAttribute("fromNode", transitionTimerNodeId);
	timeToPositionRoute.setAttribute("fromField", "fraction_changed");
	timeToPositionRoute.setAttribute("toNode", positionInterpolatorNodeId);
	timeToPositionRoute.setAttribute("toField", "set_fraction");
	transitionInsert.appendChild(timeToPositionRoute);
	
	positionToScaleRoute = (Element) transitionDocument.createElement("ROUTE");
	positionToScaleRoute.setAttribute("fromNode", positionInterpolatorNodeId);
	positionToScaleRoute.setAttribute("fromField", "value_changed");
	positionToScaleRoute.setAttribute("toNode", transformNodeId);
	positionToScaleRoute.setAttribute("toField", "scale");
	transitionInsert.appendChild(positionToScaleRoute);
	
	timeToRotationRoute = (Element) transitionDocument.createElement("ROUTE");
	timeToRotationRoute.setAttribute("fromNode", transitionTimerNodeId);
	timeToRotationRoute.setAttribute("fromField", "fraction_changed");
	timeToRotationRoute.setAttribute("toNode", rotationInterpolatorNodeId);
	timeToRotationRoute.setAttribute("toField", "set_fraction");
	transitionInsert.appendChild(timeToRotationRoute);
	
	rotationToRotationAngleRoute = (Element) transitionDocument.createElement("ROUTE");
	rotationToRotationAngleRoute.setAttribute("fromNode", rotationInterpolatorNodeId);
	rotationToRotationAngleRoute.setAttribute("fromField", "value_changed");
	rotationToRotationAngleRoute.setAttribute("toNode", transformNodeId);
	rotationToRotationAngleRoute.setAttribute("toField", "rotationAngle");
	transitionInsert.appendChild(rotationToRotationAngleRoute);
	
	return(true);


    }

    /**
     * Zoom types get zero spin and zero direction, so both angles come out as 0.0 and only the
     * scale changes.
     */
    private void computeAnimation()
    {
	// zoom-in/out has no rotation, so spin rate and direction are zeroed
	if(getType().equals(transitionNames[0]) || getType().equals(transitionNames[1])) {
	    spinRate = 0.0; // no rotation
	    direction = 0.0;
	} else {
	    readSpinRate(); // from properties
	    // Any vortex type that does not end in CounterClockwise turns with direction -1.
	    if(!getType().endsWith("CounterClockwise"))
		direction = -1.0;
	    else
		direction = 1.0;
	}

	// Reverse example: start 0.2 and end 0.8 give a scale going from 0.8 to 0.2 in both
	// components, that is, 1 minus each fraction.
	if(isForward()) {
	    scaleFrom = (new Vector2D(getStartFraction(), getStartFraction())).toString();
	    scaleTo = (new Vector2D(getEndFraction(), getEndFraction())).toString();
	} else {
	    // reversed scales are 1-val for val in [0 1]
	    scaleFrom = (new Vector2D(1.0-getStartFraction(), 1.0-getStartFraction())).toString();
	    scaleTo = (new Vector2D(1.0-getEndFraction(), 1.0-getEndFraction())).toString();
	}
	// total angle = spin-rate * duration * 2 * PI * direction,
	// scaled by the start and end fractions
	
	double perimeterFactor = 2.0 * Math.PI;

	// Example: spinRate 2, duration 3 and a clockwise type give 2*3*2π*(-1) ≈ -37.70 radians. With
	// start 0 and end 1, angleFrom is 0.0 and angleTo is about -37.70.
	double radiansPerSecond = spinRate * getDuration() * perimeterFactor * direction;

	angleFrom = new Double(radiansPerSecond * getStartFraction()).toString();
	angleTo = new Double(radiansPerSecond * getEndFraction()).toString();

    }


}
