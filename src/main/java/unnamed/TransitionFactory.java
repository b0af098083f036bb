/*
 * Maps a transition element to a configured transition object. A static registry, filled once on
 * first use, maps type names to classes loaded by reflection. create looks up the element's type
 * name in that registry and builds an instance with its no-argument constructor. It then sets the
 * direction, and for a TargetElement a false forward flag reverses it. After that it copies
 * duration, colour and start/end fractions, plus begin/end delays for a TransitionTimedElement. A
 * missing or unknown type, or a failed construction or direction, makes create return null.
 */
package unnamed;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Contains routines to handle creating a transition object.
 */
public class TransitionFactory {

  //
  // class registry info
  //
  private static boolean initialized = false;
  /**
   * Keys are transition type names such as "fade". Values are the Class objects loaded for them.
   * The table is static, so every create call shares it once it is filled.
   */
  private static Hashtable classRegistry = new Hashtable();
  /**
   * While this is false, a class that fails to load is passed over without any report. Its type is
   * then absent from the registry, and create returns null for it.
   */
  private static boolean debugEnabled = false;

  /**
   * This routine initializes the class registry, keyed by transition type name.
   * This function will be called by create if the registry isn't initialized.
   */
  private static void initializeClassLists(TransitionElement element) {

    //
    // return if already initialized
    //
    if (initialized)
      return;
    // The flag is set before any class is loaded, so a class that failed to load is not tried
    // again on later calls.
    initialized = true;

    //
    // load each transition class and register it by type name
    //
    Class mpClass;

    // Each class is loaded in its own try block, so one failure does not stop the remaining types
    // from being registered.
    try {
      // The class loaded here is registered under the name "barnDoorWipe". Its constructor sets
      // the default "vertical" direction.
      mpClass = Class.forName("unnamed.I4rs");
      if (mpClass != null)
        classRegistry.put("barnDoorWipe", mpClass);
    }
    catch(Exception ex) {
      // The element passed in is used only as the target of error reports. Reports go to whichever
      // element happened to trigger initialization.
      if (debugEnabled) {
        element.reportError(1, 0, "TransitionFactory.initializeClassLists() - Unable to create classes"
            + " for barnDoorWipe"
            + " exception=" + ex);
      }
    }

    try {
      mpClass = Class.forName("unnamed.BarWipeTransition");
      if (mpClass != null)
        classRegistry.put("barWipe", mpClass);
    }
    catch(Exception ex) {
      if (debugEnabled) {
        element.reportError(1, 0, "TransitionFactory.initializeClassLists() - Unable to create classes"
            + " for barWipe"
            + " exception=" + ex);
      }
    }

    try {
      mpClass = Class.forName("unnamed.BoxWipeTransition");
      if (mpClass != null)
        classRegistry.put("boxWipe", mpClass);
    }
    catch(Exception ex) {
      if (debugEnabled) {
        element.reportError(1, 0, "TransitionFactory.initializeClassLists() - Unable to create classes"
            + " for boxWipe"
            + " exception=" + ex);
      }
    }

    try {
      mpClass = Class.forName("unnamed.FadeTransition");
      if (mpClass != null)
        classRegistry.put("fade", mpClass);
    }
    catch(Exception ex) {
      if (debugEnabled) {
        element.reportError(1, 0, "TransitionFactory.initializeClassLists() - Unable to create classes"
            + " for fade"
            + " exception=" + ex);
      }
    }

    try {
      mpClass = Class.forName("unnamed.FourBoxWipe");
      if (mpClass != null)
        classRegistry.put("fourBoxWipe", mpClass);
    }
    catch(Exception ex) {
      if (debugEnabled) {
        element.reportError(1, 0, "TransitionFactory.initializeClassLists() - Unable to create classes"
            + " for fourBoxWipe"
            + " exception=" + ex);
      }
    }

    try {
      mpClass = Class.forName("unnamed.IrisWipe");
      if (mpClass != null)
        classRegistry.put("irisWipe", mpClass);
    }
    catch(Exception ex) {
      if (debugEnabled) {
        element.reportError(1, 0, "TransitionFactory.initializeClassLists() - Unable to create classes"
            + " for irisWipe"
            + " exception=" + ex);
      }
    }

    try {
      mpClass = Class.forName("unnamed.SlideWipe");
      if (mpClass != null)
        classRegistry.put("slideWipe", mpClass);
    }
    catch(Exception ex) {
      if (debugEnabled) {
        element.reportError(1, 0, "TransitionFactory.initializeClassLists() - Unable to create classes"
            + " for slideWipe"
            + " exception=" + ex);
      }
    }

    try {
      mpClass = Class.forName("unnamed.SnakeWipe");
      if (mpClass != null)
        classRegistry.put("snakeWipe", mpClass);
    }
    catch(Exception ex) {
      if (debugEnabled) {
        element.reportError(1, 0, "TransitionFactory.initializeClassLists() - Unable to create classes"
            + " for snakeWipe"
            + " exception=" + ex);
      }
    }

    try {
      mpClass = Class.forName("unnamed.SpiralWipeTransition");
      if (mpClass != null)
        classRegistry.put("spiralWipe", mpClass);
    }
    catch(Exception ex) {
      if (debugEnabled) {
        element.reportError(1, 0, "TransitionFactory.initializeClassLists() - Unable to create classes"
            + " for spiralWipe"
            + " exception=" + ex);
      }
    }

    try {
      mpClass = Class.forName("unnamed.VenetianBlind");
      if (mpClass != null)
        classRegistry.put("venetianBlind", mpClass);
    }
    catch(Exception ex) {
      if (debugEnabled) {
        element.reportError(1, 0, "TransitionFactory.initializeClassLists() - Unable to create classes"
            + " for venetianBlind"
            + " exception=" + ex);
      }
    }

    try {
      mpClass = Class.forName("unnamed.WaterfallWipe");
      if (mpClass != null)
        classRegistry.put("waterfallWipe", mpClass);
    }
    catch(Exception ex) {
      if (debugEnabled) {
        element.reportError(1, 0, "TransitionFactory.initializeClassLists() - Unable to create classes"
            + " for waterfallWipe"
            + " exception=" + ex);
      }
    }

    try {
      // The registry key "zoom" differs from the class name, so the element must name the type
      // "zoom".
      mpClass = Class.forName("unnamed.ZoomVortexTransition");
      if (mpClass != null)
        classRegistry.put("zoom", mpClass);
    }
    catch(Exception ex) {
      if (debugEnabled) {
        element.reportError(1, 0, "TransitionFactory.initializeClassLists() - Unable to create classes"
            + " for zoom"
            + " exception=" + ex);
      }
    }

    //
    // debugging
    //
    if (debugEnabled) {
      // This only lists what was registered, for debugging. It does not change the registry.
      for (Enumeration e = classRegistry.keys() ; e.hasMoreElements() ;) {
        String type = (String)e.nextElement();
        mpClass = (Class)classRegistry.get(type);
        {
          element.reportError(1, 0, "UseUse.initializeClassLists() - Created type=" + type
              + " mpClass=" + mpClass);
        }
      }
    }
    return;
  }

  /**
   * factory method
   *
   * @param element TransitionElement
   * @return a BaseTransition object or null if the type isn't supported.
   */
  public static BaseTransition create(TransitionElement element) {

    //
    // cannot proceed if the XMT element is null
    //
    if (element == null)
      return null;

    //
    // cannot proceed if the XMT element doesn't have a type
    //
    String name = element.getTransitionType();
    // A null or empty type returns before the registry is initialized, so such an element never
    // triggers class loading.
    if (name == null || name.length() == 0)
      return null;

    //
    // if the transitions haven't been created, create them
    // and fill in the table
    //
    if (!initialized)
      initializeClassLists(element);

    //
    // look for the class name in the table
    //
    Object obj = classRegistry.get(name);
    // An unregistered name yields null. TransitionMapper.addTransition reports that case as an
    // unsupported transition.
    if (obj == null)
      return null;

    //
    // create the transition object type
    //
    BaseTransition trans = null;
    Object tobj = null;
    try {
      // Any exception from the no-argument constructor, or from the cast, is caught below and
      // makes create return null.
      trans = (BaseTransition) ((Class)obj).newInstance();
    }

    //
    // return null if there was a problem
    //
    catch(Exception ex) {
      return null;
    }

    //
    // get the direction
    //
    String direction = element.getDirection();
    // A null direction becomes the empty string, so setDirection applies its own default. For
    // example, the barnDoorWipe class turns "" into "vertical".
    if (direction == null)
      direction = "";
    boolean isReverse = false;
    // Only a TargetElement can reverse the direction here. With forward false, barnDoorWipe swaps
    // "vertical" to "horizontal". A TransitionTimedElement instead gets its flag through
    // setForward further down.
    if (element instanceof TargetElement)
      isReverse = !((TargetElement)element).isForward();

    //
    // set the direction of the transition object.
    //
    try {
      // A direction the class rejects throws here. For example, "diagonal" for barnDoorWipe throws
      // MappingException, and create returns null.
      trans.setDirection(direction, isReverse);
    }

    //
    // if exception , return null.
    //
    catch(Exception ex3) {
      return null;
    }

    //
    // cannot proceed without a transition object
    //
    if (trans == null)
      return trans;

    //
    // set the transition duration
    //
    TimeValue transitionDuration = element.getDuration();
    if (transitionDuration != null) {
      // A duration is applied only when its type is 1 and its value is at least zero. Otherwise
      // the transition keeps its own default duration.
      if (transitionDuration.getType() == 1) {
        if (transitionDuration.getValue() >= 0L) {
          // For example, a value of 1500 milliseconds is set as a duration of 1.5 seconds.
          trans.setDuration(toSeconds(transitionDuration.getValue()));
        }
      }
    }

    //
    // set the color
    //
    Color color = element.getColor();
    if (color != null)
      trans.setColor(color);

    //
    // set the values based on the type of element
    //
    if (element instanceof TargetElement) {

      //
      // set the start fraction
      //
      TargetElement xelement = (TargetElement)element;
      // A fraction outside 0.0 to 1.0 is ignored rather than clamped. For example, 1.2 leaves the
      // start fraction at its default.
      Double startFraction = xelement.getStartFraction();
      if (startFraction != null) {
        if (startFraction.doubleValue() >= 0.0 && startFraction.doubleValue() <= 1.0)
          trans.setStartFraction(startFraction.doubleValue());
      }

      //
      // set the end fraction
      //
      Double endFraction = xelement.getEndFraction();
      if (endFraction != null) {
        if (endFraction.doubleValue() >= 0.0 && endFraction.doubleValue() <= 1.0)
          trans.setEndFraction(endFraction.doubleValue());
      }

    }
    else if (element instanceof TransitionTimedElement) {

      //
      // set the time of the transition
      //
      double reverseDuration = 0.0;
      // Timed elements take their delays from the begin and end times. The result is passed to
      // setReverseDuration.
      TransitionTimedElement xelement = (TransitionTimedElement)element;
      TimeValue xValue = xelement.getBeginTime();
      if (xValue != null) {
        if (xValue.getType() == 1) {
          // A negative begin time is clamped to zero. For example, -200 ms becomes 0.0 seconds.
          reverseDuration = toSeconds(xValue.getValue());
          if (reverseDuration < 0.0)
            reverseDuration = 0.0;

          trans.setReverseDuration(reverseDuration);
        }
      }
      xValue = xelement.getEndTime();
      if (xValue != null) {
        if (xValue.getType() == 1) {
          // The end time replaces the delay only when it is larger. With a begin of 500 ms and an
          // end of 2000 ms, the delay becomes 2.0 seconds. With an end of 300 ms, it stays at 0.5
          // seconds. Without a begin time, any positive end time applies.
          double endDelay = toSeconds(xValue.getValue());
          if (endDelay > reverseDuration)
            trans.setReverseDuration(endDelay);
        }
      }

      //
      // indicate whether it's forward or reverse
      //
      trans.setForward(xelement.isForwardTransition());

      //
      // set the start fraction
      //
      Double startFraction = xelement.getTransitionStartFraction();
      // Timed elements read their fractions through separate getters but follow the same 0.0 to
      // 1.0 rule.
      if (startFraction != null) {
        if (startFraction.doubleValue() >= 0.0 && startFraction.doubleValue() <= 1.0)
          trans.setStartFraction(startFraction.doubleValue());
      }

      //
      // set the end fraction
      //
      Double endFraction = xelement.getTransitionEndFraction();
      if (endFraction != null) {
        if (endFraction.doubleValue() >= 0.0 && endFraction.doubleValue() <= 1.0)
          trans.setEndFraction(endFraction.doubleValue());
      }
    }

    // The caller stores this object under the element's key and applies it later, when the source
    // node is mapped.
    return trans;
  }

  /**
   * converts milliseconds to seconds
   *
   * @return double duration in seconds
   */
  public static double toSeconds(long milliseconds) {
    // Dividing as a double keeps fractional seconds. For example, 250 becomes 0.25, where integer
    // division would give 0.
    return ((double)milliseconds / 1000.00);
  }
}
