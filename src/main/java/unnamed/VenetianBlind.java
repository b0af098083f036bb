/*
 * Builds the DOM markup for a venetian-blind transition, in which the media group is seen through
 * a row of slat-shaped Layer2D windows whose size changes over time. setDirection sets the
 * orientation to vertical or horizontal. buildTransition then reads the slat count from the
 * inherited properties, has computePositions fill the per-slat size and translation fields, and
 * emits an Insert element of nested nodes and ROUTEs under the parent node. Those fields are
 * filled only by computePositions, so it must run before the slat loop reads them. One TimeSensor
 * drives every slat's interpolator.
 */
package unnamed;

import java.util.Enumeration;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 Venetian blind transition effect (implemented via Layer2D).
 Builds its node structure into an XML DOM.
*/
public class VenetianBlind extends BaseTransition {
    private static String blindTypeName = "venetianBlind";
    /**
     * Index 0 is vertical and index 1 is horizontal; setDirection and computePositions compare
     * against these entries, not literals.
     */
    private static String [] orientations = { "vertical", "horizontal" };
    private static String defaultOrientation = orientations[0];
    private static String numberOfSlatsKey = "_NUMBER_OF_SLATS_";
    private static int defaultSlatCount = 10;
    /**
     * Replaced only by a positive parsed property value and never reset, so a count read by one
     * build carries over to later builds.
     */
    private int slatCount = defaultSlatCount;
    /**
     * Interpolator keyValue holding the start size, then the end size; it is the same for every
     * slat.
     */
    private String keyValues = null;
    private String [] sizes = null;
    private String [] translations = null;
    private String [] mirroredTranslations = null;

    /**
     Constructor - create a new VenetianBlind object.
     @exception MappingException if the default orientation is rejected
    */
    public VenetianBlind () throws MappingException {
	super ();
	// A new instance is vertical with no swap until setDirection is called again.
	setDirection (defaultOrientation, false);
    }

        /**
         Read slat count specification
        */
        private void readSlatCount () {
	  Enumeration propertyList = getProperties ().elements ();
	  while (propertyList.hasMoreElements ()) {
	      ConfigEntry property = (ConfigEntry) propertyList.nextElement ();
	      if (property.getName () != null
		  && property.getName ().equals 
		  (numberOfSlatsKey)) {
		  try {
		      // A value of "12" gives 12, "0" or "-3" is ignored by the check below, and
		      // non-numeric text throws and is caught, so slatCount always stays at least 1.
		      int slatCountEntry = new Integer (property.getValue ());
		      if (slatCountEntry > 0)
			  slatCount = slatCountEntry;
		  } catch (Exception ex) {
		      // slat count remains default value
		  }
		  // Stops at the first entry with the key, so later duplicates are ignored even when the
		  // first one is invalid.
		  break;
	      }
	  }
    }

    /**
     Sets the name and the orientation type; the flag swaps the orientation.
     @param type vertical or horizontal, defaults to vertical
     @param isForward swap the orientation
     @exception MappingException if the type is neither vertical nor horizontal
    */
    public void setDirection (String type, boolean isForward) throws MappingException {
	// The name is set before validation, so it stays set even when a MappingException is thrown.
	this.setName (blindTypeName);

	// type defaults to vertical
	if (type == null || type.length () == 0)
	    type = defaultOrientation;
	// is the transition going horizontal or vertical 

	if (type.equals (orientations[0])) {
	    // orientations [0] is vertical
	    if (isForward)
		type = orientations[1];

	} else if (! type.equals (orientations[1]))
	    // orientations [1] is horizontal
	    throw new MappingException ();
	else if (isForward)
	    type = orientations [0];
	// Examples: ("vertical", true) stores horizontal, ("horizontal", true) stores vertical, and
	// (null, false) stores vertical.
	this.setType (type);
    }

    /**
     Create the corresponding XML transition text structure.
     @return always true
    */
    public boolean buildTransition () {
	Document document = getDocument ();
	Node parentNode = getParentNode ();
	String switchId = getSwitchId ();
	String mediaGroupId = getMediaGroupId ();

	// prepare geometry

        readSlatCount ();
	// The slat count must be read first, because computePositions sizes its arrays from it.
	computePositions ();

	// create insert element

	Element insertElement = (Element) document.createElement ("Insert");
	// Every slat node and every ROUTE goes inside this one Insert element aimed at the switch
	// node.
	insertElement.setAttribute ("atNode", switchId);
	parentNode.appendChild (insertElement);

	// for each slat a Transform2D holding a Layer2D whose size is driven
	// via ROUTE TimeSensor to interpolator to Layer2D.size
	Object andTransitionId = null;
	String timeSensorId = null;
	for (int slat = 0; slat < slatCount; slat++) {
	    // transform node

	    Element transformNode = (Element) 
		document.createElement ("Transform2D");
	    transformNode.setAttribute ("DEF", IdManager.nextId (54));
	    // The outer translation moves the slat to its own centre, such as (-45, 0) for the first
	    // of ten slats across a width of 100.
	    transformNode.setAttribute ("translation", translations [slat]);
	    insertElement.appendChild (transformNode);

	    Node childrenNode = document.createElement ("children");
	    transformNode.appendChild (childrenNode);

	    // layer 2D node

	    Element layerNode = (Element) 
		document.createElement ("Layer2D");
	    String layerNodeId = IdManager.nextId (54);
	    layerNode.setAttribute ("DEF", layerNodeId);
	    // This is only the starting size; the second ROUTE below changes it while the sensor runs.
	    layerNode.setAttribute ("size", sizes [slat]);
	    childrenNode.appendChild (layerNode);
	    Node subChildrenNode = document.createElement ("children");
	    layerNode.appendChild (subChildrenNode);

	    // inner transform node

	    Element subTransformNode = (Element) 
		document.createElement ("Transform2D");
	    subTransformNode.setAttribute ("DEF", IdManager.nextId (54));
	    subTransformNode.setAttribute ("translation", 
					   mirroredTranslations [slat]);
	    // The inner translation negates the outer one, so (-45, 0) plus (45, 0) puts the media
	    // group back at the transition origin. Each layer therefore clips its own strip of one
	    // aligned picture.
	    subChildrenNode.appendChild (subTransformNode);
	    Node subSubChildrenNode = document.createElement ("children");
	    subTransformNode.appendChild (subSubChildrenNode);

	    // media group

	    Element useMediaGroup = (Element) 
		document.createElement ("OrderedGroup");
	    // USE refers to the media group already defined under that id, so each slat shows the same
	    // group.
	    useMediaGroup.setAttribute ("USE", mediaGroupId);
	    subSubChildrenNode.appendChild (useMediaGroup);

	    // Only the first slat creates the sensor, inside its own children. Because slatCount is at
	    // least 1, timeSensorId is set before any ROUTE reads it.
	    if (slat == 0) {
		// time sensor
		
		Element timeSensor = (Element) 
		    document.createElement ("TimeSensor");
		timeSensorId = IdManager.nextId (54);
		timeSensor.setAttribute ("DEF", timeSensorId);
		timeSensor.setAttribute ("cycleInterval", 
					 String.valueOf (getDuration ()));
		timeSensor.setAttribute ("loop", 
					 isLoop () ? "true" : "false");
		childrenNode.appendChild (timeSensor);
	    }

	    // interpolator 

	    Element interpolator = (Element)
		document.createElement ("PositionInterpolator2D");
	    String interpolatorId = IdManager.nextId (54);
	    interpolator.setAttribute ("DEF", interpolatorId);
	    // Keys 0 and 1 match the sensor's fraction range, so keyValues maps fraction 0 to the
	    // start size and fraction 1 to the end size.
	    interpolator.setAttribute ("key", "0.0 1.0");
	    interpolator.setAttribute ("keyValue", keyValues);
	    childrenNode.appendChild (interpolator);

	    // route sensor to interpolator

	    Element routeElement = (Element)
		document.createElement ("ROUTE");
	    routeElement.setAttribute ("fromNode", timeSensorId);
	    routeElement.setAttribute ("fromField", "fraction_changed");
	    routeElement.setAttribute ("toNode", interpolatorId);
	    routeElement.setAttribute ("toField", "set_fraction");
	    insertElement.appendChild (routeElement);

	    // route interpolator to target 

	    routeElement = (Element)
		document.createElement ("ROUTE");
	    routeElement.setAttribute ("fromNode", interpolatorId);
	    routeElement.setAttribute ("fromField", "value_changed");
	    // Routing value_changed into size lets the interpolator's 2D output resize the layer.
	    routeElement.setAttribute ("toNode", layerNodeId);
	    routeElement.setAttribute ("toField", "size");
	    insertElement.appendChild (routeElement);

	}

	// return now
	return true;
    }

        /**
         Compute the slat sizes, translations and interpolator key values
        */
        private void computePositions  () {
	  // If the type matches neither orientation, the arrays keep only nulls and keyValues stays
	  // null.
	  keyValues = null;
	  sizes = new String [slatCount];
	  translations = new String [slatCount];
	  mirroredTranslations = new String [slatCount];
	  Object key = null;

	  double startTranslation = 0.0;
	  double endTranslation = 0.0;
	  double mirroredStartTranslation = 0.0;

	  // size initialization

	  if (getType ().equals (orientations [0])) {
	      // vertical
	      double slatWidth = getWidth () / slatCount;
	      // Slat centres start half a slat in from the left edge. For a width of 100 and 10 slats,
	      // slatWidth is 10 and the centres run -45, -35, … 45.
	      startTranslation = - getWidth () / 2.0 + slatWidth / 2.0;
	      // isForward() is the base-class state, not the flag passed to setDirection.
	      if (isForward ()) {
		  // open direction
		  for (int slat = 0; slat < slatCount; slat += 1) {
		      // Open direction scales the slat width by the fractions. With start fraction 0 and
		      // end fraction 1 the width grows from 0 to 10, and keyValues is rebuilt with the
		      // same text on each pass.
		      Vector2D size = new Vector2D (slatWidth * getStartFraction (), getHeight ());
		      sizes [slat] = size.toString ();
		      keyValues = 
			  new StringBuffer (size.toString ()) .append (" ") 
			  .append (new Vector2D (slatWidth * getEndFraction (), getHeight ()).toString ()) .toString ();
		      translations [slat] = 
			  new Vector2D (startTranslation, 0.0) .toString ();
		      mirroredTranslations [slat] = 
			  new Vector2D (-startTranslation, 0.0) .toString ();
		      // Advancing by one slat width moves to the next slat's centre.
		      startTranslation += slatWidth;
		  }
	      } else {
		  // close direction
		  for (int slat = 0; slat < slatCount; slat += 1) {
		      // Close direction uses the complements, so the same fractions shrink the width from
		      // 10 to 0.
		      Vector2D size = new Vector2D (slatWidth * (1.0 - getStartFraction ()), getHeight ());
		      sizes [slat] = size.toString ();
		      keyValues = 
			  new StringBuffer (size.toString ()) .append (" ") 
			  .append (new Vector2D (slatWidth * (1.0 - getEndFraction ()), getHeight ()).toString ()) .toString ();
		      translations [slat] = 
			  new Vector2D (startTranslation, 0.0) .toString ();
		      mirroredTranslations [slat] = 
			  new Vector2D (-startTranslation, 0.0) .toString ();
		      startTranslation += slatWidth;
		  }
	      }
	  } else if (getType ().equals (orientations [1])) {
	      // horizontal
	      double slatHeight = getHeight () / slatCount;
	      // Same layout along y: for a height of 50 and 10 slats the centres run -22.5 to 22.5 in
	      // steps of 5.
	      startTranslation = - getHeight () / 2.0 + slatHeight / 2.0;
	      if (isForward ()) {
		  // open direction
		  for (int slat = 0; slat < slatCount; slat += 1) {
		      // Horizontal slats keep the full width and scale only their height.
		      Vector2D size = new Vector2D (getWidth (), slatHeight * getStartFraction ());
		      sizes [slat] = size.toString ();
		      keyValues = 
			  new StringBuffer (size.toString ()) .append (" ") 
			  .append (new Vector2D (getWidth (), slatHeight * getEndFraction ()).toString ()) .toString ();
		      translations [slat] = 
			  new Vector2D (0.0, startTranslation) .toString ();
		      mirroredTranslations [slat] = 
			  new Vector2D (0.0, -startTranslation) .toString ();
		      startTranslation += slatHeight;
		  }
	      } else {
		  // close direction
		  for (int slat = 0; slat < slatCount; slat += 1) {
		      // The complements shrink the slat height as the fraction rises.
		      Vector2D size = new Vector2D (getWidth (), slatHeight * (1.0 - getStartFraction ()));
		      sizes [slat] = size.toString ();
		      keyValues = 
			  new StringBuffer (size.toString ()) .append (" ") 
			  .append (new Vector2D (getWidth (), slatHeight * (1.0 - getEndFraction ())).toString ()) .toString ();
		      translations [slat] = 
			  new Vector2D (0.0, startTranslation) .toString ();
		      mirroredTranslations [slat] = 
			  new Vector2D (0.0, -startTranslation) .toString ();
		      startTranslation += slatHeight;
		  }
	      }
	  }
    }
}
