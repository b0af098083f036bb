package unnamed;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/*
 * <p>This class converts info from an XMT-O body that is represented by
 * class IdResolvingElement into a duration <meta> node in the header of
 * the enclosing XMT-A scene description.</p>
 *
 * @see		IdResolvingElement
 *
 */
public class BodyConverter extends AbstractMapping {

  private static boolean debug = false;

  private IdResolvingElement treeBody = null;
  private static ResourceBundle messages =  
    ResourceBundle.getBundle("xmto2xmta.resources.Xmto2XmtaRes",  
			     Locale.getDefault());

  /*
   * Convert the body info into header meta in XMT-A. This is the spot
   * to calculate the overall total time of program.
   * Target is:
   * <meta name="duration" content="60.5"/>
   *
   * @return <code>true</code> if the node mapping succeeded, otherwise <code>false</code>
   */
  public boolean convertBody() {

	SceneDescriptionXml sceneDescription = null;
   
    // Get the enclosing scene element
    //
    for (TreeNode2 child = treeBody.getParent();
              child != null;
              child = child.getParent()) 
      if (child instanceof SceneDescriptionXml) 
        sceneDescription = (SceneDescriptionXml)child;
    // The loop above keeps the outermost scene. With none, the body is logged as unmapped and no
    // duration meta is written.
    if (sceneDescription == null) {
 	 String pattern = messages.getString("c");
 	 MessageFormat formatter = new MessageFormat(pattern);
 	 StringBuffer tagSB = new StringBuffer();
 	 tagSB.append(getNode().getElement().getNodeName());
 	 String nodeId = getNode().getElementId();
 	 if (nodeId != null && ! nodeId.equals(""))
 	   tagSB.append(" ").append("id").append("=\"").append(nodeId).append("\"");
 	 String unmapped = formatter.format(new Object[]{tagSB});
 	 log(3, 0, unmapped, getNode().getElement());
 	 treeBody.dispose();
 	 return false;
    }
    
    if (debug)
      TimeContainerMapper2.logTimingState(getNode(),
					  "StrBody.doTimingMapping()", debug);

	Document document = treeBody.getDocument();
	Element meta = document.createElement("meta");
	
	// Append to surrounding <header> node
	//
	sceneDescription.getHeader().appendChild(meta);
	
	// Set attributes
	//
	meta.setAttribute("name", "duration");
    // Only type 1 with a positive value yields a duration. Every other type, including 9 for
    // indefinite, leaves "0.0".
    TimeValue timeValue = determineDuration();
    String duration = "0.0"; // used unless a positive definite time is known
    switch (timeValue.getType()) {
      case 1:
    	double time = timeValue.getValue();
    	// Example: 60500 ms gives "60.5".
    	if (time > 0)
      	  duration = String.valueOf(time/1000); // convert from msec to sec
    	break;

      default:
        break;
    }
	meta.setAttribute("content", duration);
    return true;
  }

  /**
   * Calculate the overall duration by analyzing global timing tree
   * @return the duration specified or calculated in this timing model
   */
  private TimeValue determineDuration() {
    if (debug)
      log(1, 0,
	  "StrBody.determineDuration() - entered");

    // type 9 stands for an indefinite duration
    TimeValue duration = new TimeValue(9);
    TimingModel scheduler = getNode().getConverter().getTimeScheduler();
    Vector groups = scheduler.getTimingGroups(getNode().getKey());
    if (debug)
      TimeContainerMapper2.logTimingState(getNode(),
					  "StrBody.determineDuration()", debug);
    // With no groups at all, the initial indefinite value is returned unchanged.
    Enumeration e = groups.elements();
    while (e.hasMoreElements()) {
      TimingGroup group = (TimingGroup) e.nextElement();
      // Groups with intervals use each interval's duration. A group without any falls back to the
      // node's event timing.
      if (group.getIntervals().size() > 0) {
	Enumeration intervals = group.getIntervals().elements();
	while (intervals.hasMoreElements()) {
	  ActiveInterval interval = (ActiveInterval)intervals.nextElement();
	  // Overwritten on every interval, so a definite result is the last duration seen. Any null or
	  // type 9 ends the search at once as indefinite.
	  duration = interval.getActiveDuration();
	  if (duration == null ||
	      duration.getType() == 9) {
            if (debug)
              log(1, 0,
	          "StrBody.determineDuration() - exiting duration=indefinite");
	    return new TimeValue(9);
	  }
	}
      } else {			// use event timing
        // A missing event timing also makes the whole duration indefinite.
        EventTiming event = scheduler.getEventTiming(getNode().getKey());
	if (event == null) {
          if (debug)
              log(1, 0,
	          "StrBody.determineDuration() - exiting duration=indefinite");
	  return new TimeValue(9);
	}
	duration = event.getSimpleDuration();
	if (duration == null ||
	    duration.getType() == 9) {
          if (debug)
            log(1, 0,
                "StrBody.determineDuration() - exiting duration=indefinite");
	  return new TimeValue(9);
	}
      }
    }

    if (debug)
      log(1, 0,
	  "StrBody.determineDuration() - exiting duration=" +
	  duration.toString());

    return duration;
  }
  
  /*
   * Convert the body info into header meta in XMT-A, ie transpose
   * data from XMT-O to XMT-A
   */
  public void apply() {
    if (debug)
      log(1, 0,
	  "StrBody.doMapping() - entered convertElement=" +
	  getNode());
	
	boolean success;
	// The result only feeds debug logging. A failure is recorded by dispose inside
	// convertBody.
	success = convertBody();
	
	if (debug)
      log(1, 0,
	  "StrBody.doMapping() - exiting success=" + success);
  }
  
  /**
   *
   * @param   converter the converter this mapping belongs to.
   * @param   element the element that this converter is associated with.
   * @exception  thrown if element's class is not of valid type for this converter,
   *             ie <code>IdResolvingElement</code>
   */
  public void init(XmtoToXmtaConverter converter, XmtoNode element)
    throws Exception
  {
    super.init(converter, element);

    if (! (element instanceof IdResolvingElement)) {
      if (debug)
        log(1, 0,
	        "StrBody.init() - element="+ element +" is not an instance of body");
      throw new Exception("");
    }
    treeBody = (IdResolvingElement)element;

    if (debug)
      log(1, 0,
      "StrBody.init() - treeBody_=" + treeBody);

  }

  public String toString() {
    StringBuffer sb = new StringBuffer("<body>");
    sb.append(super.toString());
    sb.append("</body>");
    return sb.toString();
  }
}
