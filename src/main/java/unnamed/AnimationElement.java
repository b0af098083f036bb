/*
 * Writes the converted scene fragments for one animation. For each ElasId, an insert places a
 * TimeSensor and an interpolator under the scene target and routes the sensor's fraction into the
 * interpolator and the interpolator's value into the animated attribute. A delete disables the
 * sensor at the active end, deletes both nodes at the fill end and restores the attribute with a
 * Replace. Each fragment is a par element with a begin time, added to the AnimationNode's leading
 * or second node list; under a timing ancestor, routes and replaces target the id the attribute
 * provider gives for each overlapping ElasId. Subclasses supply only getAttributeName.
 */
package unnamed;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class AnimationElement extends AnimationBaseElement
{
  /**
   * Message bundle for the error logged by reportUnsupported and the warning logged by
   * mapTimeNode; it is loaded during class initialization.
   */
  private static ResourceBundle resources7 =  ResourceBundle.getBundle("xmto2xmta.resources.AnimationElementRes", Locale.getDefault());
  private static boolean debug2 = false;

  /**
   * Assigned by init; every document, name and provider lookup below reads it, so init must run
   * before any mapping.
   */
  private AnimationNode element;

  /**
   * Delete step for event-timed nodes; its false result makes doTimingMapping return false right
   * after the insert unless a subclass overrides it.
   */
  public boolean deleteSingleMapping(ElasId elasId)
  {
    return false;
  }

  /**
   * For an interval, the active end is the observed begin plus the active duration, and the fill
   * end is the delete time; a begin of 2 and a duration of 3 give an active end of 5.
   */
  public boolean createDeleteMapping(ElasId elasId)
  {
    if (AnimationElement.debug2)
    {
      log(1, 0, "AniAnimationElement.createDeleteMapping() - entered");
    }

    boolean success;

    TimingGroup timingGroup = (TimingGroup) getNode().getConverter().getTimeScheduler().getTimingGroups(elasId.getKey()).elementAt(elasId.getGroupIndex());
    Vector activeIntervals = timingGroup.getIntervals();
    if (activeIntervals.size() > 0)
    {
      ActiveInterval activeInterval = (ActiveInterval) activeIntervals.elementAt(elasId.getIntervalIndex());
      TimeValue cycleTime = activeInterval.getFillEndTime();
      success = addDeleteMappings(elasId, activeInterval.getObservedBeginTime().plus(activeInterval.getActiveDuration()), cycleTime);
    }
    else
    {
      success = deleteSingleMapping(elasId);
    }

    if (AnimationElement.debug2)
    {
      log(1, 0, "AniAnimationElement.createDeleteMapping() - exiting success=" + success);
    }

    return success;
  }

  /**
   * initialValue is the active end and endValue is the fill end. With an active end of 5 and a
   * fill end of 8, the sensor is disabled at 5 and both nodes are deleted at 8; when the two are
   * equal, no disabling Replace is written.
   */
  public boolean addDeleteMappings(ElasId elasId, TimeValue initialValue, TimeValue endValue)
  {
    Document newDocument = element.getDocument();
    // An active end of type 9 writes nothing at all.
    if (initialValue.getType() == 9)
    {
      return true;
    }

    String timeSensorName = element.timeSensorNameFor(elasId);
    // The time sensor is disabled at the initial value (the active end) when that comes before
    // the end value (the fill end), so a frozen animation stops there.
    if (initialValue.isBefore(endValue))
    {
      Element wrapper = newDocument.createElement("par");
      wrapper.setAttribute("begin", TimeFormat.format(initialValue.getValue()));
      element.addLeadingNode(wrapper);

      Element replaceNode = newDocument.createElement("Replace");
      replaceNode.setAttribute("atNode", timeSensorName);
      replaceNode.setAttribute("atField", "enabled");
      replaceNode.setAttribute("value", "false");
      wrapper.appendChild(replaceNode);
    }

    // A fill end of type 9 leaves both nodes in place, and the attribute is never restored.
    if (endValue.getType() == 9)
    {
      return true;
    }

    // Sensor and interpolator are deleted in one par, and then addInsertMappingAt restores the
    // attribute's value at that same fill end.
    Element wrapper = newDocument.createElement("par");
    wrapper.setAttribute("begin", TimeFormat.format(endValue.getValue()));
    element.addLeadingNode(wrapper);

    Element deleteNode = newDocument.createElement("Delete");
    deleteNode.setAttribute("atNode", timeSensorName);
    wrapper.appendChild(deleteNode);

    deleteNode = newDocument.createElement("Delete");
    deleteNode.setAttribute("atNode", element.interpolatorNameFor(elasId));
    wrapper.appendChild(deleteNode);

    return addInsertMappingAt(endValue);
  }

  /**
   * Builds the same name-and-id text as the rejection in the base class, logs it at level 3,
   * disposes the node and always returns false, which createInsertMapping passes back.
   */
  public boolean reportUnsupported(ElasId elasId)
  {
    MessageFormat formatter = new MessageFormat(resources7.getString("e"));

    StringBuffer nodeInfo = new StringBuffer();
    nodeInfo.append(getNode().getElement().getNodeName());

    if ((getNode().getElementId() != null) && !getNode().getElementId().equals(""))
    {
      nodeInfo.append(" ").append("id").append("=\"").append(getNode().getElementId()).append("\"");
    }

    log(3, 0, formatter.format(new Object[] { nodeInfo }), getNode().getElement());

    getNode().dispose();
    return false;
  }

  /**
   * Puts the Insert at the scene target id, so an element without an enclosing scene inserts at
   * the empty id. Both DEF names go into the name map, which lets later steps find the created
   * elements by name.
   */
  public boolean addInsertMapping(ElasId elasId, TimeValue targetTime, TimeValue beginValue, TimeValue cycleTime)
  {
    if (AnimationElement.debug2)
    {
      log(1, 0, "AniAnimationElement.createInsertMapping() - entered");
    }

    Document newDocument = element.getDocument();
    Hashtable nameMap = element.getNameMap();

    Element wrapper = newDocument.createElement("par");
    wrapper.setAttribute("begin", TimeFormat.format(targetTime.getValue()));
    element.addLeadingNode(wrapper);

    Element insertNode = newDocument.createElement("Insert");
    insertNode.setAttribute("atNode", getTargetId());
    wrapper.appendChild(insertNode);

    Element timeSensorNode = newDocument.createElement("TimeSensor");
    String timeSensorName = element.timeSensorNameFor(elasId);
    timeSensorNode.setAttribute("DEF", timeSensorName);
    // When the insert comes before the cycle begin, startTime and stopTime are relative to the
    // insert. An insert at 2 with a begin at 5 and a cycle interval of 4 gives startTime 3 and
    // stopTime 7; otherwise neither attribute is set.
    if (targetTime.isBefore(beginValue))
    {
      TimeValue startTime = beginValue.minus(targetTime);
      TimeValue endTime = startTime.plus(element.getCycleInterval());
      timeSensorNode.setAttribute("startTime", TimeFormat.format(startTime.getValue()));
      timeSensorNode.setAttribute("stopTime", TimeFormat.format(endTime.getValue()));
    }
    timeSensorNode.setAttribute("cycleInterval", TimeFormat.format(element.getCycleInterval().getValue()));
    timeSensorNode.setAttribute("loop", element.getLoopValue());
    nameMap.put(timeSensorName, timeSensorNode);
    insertNode.appendChild(timeSensorNode);

    Element interpolator = null;
    AttributeProvider ap = element.getAttributeProvider();
    String timingMapping = getAttributeName();
    // The attribute's map type chooses the interpolator element: types 4, 10 and 2 have their own
    // elements, and every other type gets a ScalarInterpolator.
    int interpolatorKind = ap.getAttributeMapType(timingMapping);
    switch (interpolatorKind)
    {
      case 4:
        interpolator = newDocument.createElement("PositionInterpolator2D");
        break;
      case 10:
        interpolator = newDocument.createElement("CoordinateInterpolator2D");
        break;
      case 2:
        interpolator = newDocument.createElement("ColorInterpolator");
        break;
      default:
        interpolator = newDocument.createElement("ScalarInterpolator");
    }
    String interpolatorName = element.interpolatorNameFor(elasId);
    interpolator.setAttribute("DEF", interpolatorName);
    interpolator.setAttribute("key", element.getKeys());
    interpolator.setAttribute("keyValue", element.getKeyValues());
    nameMap.put(interpolatorName, interpolator);
    insertNode.appendChild(interpolator);

    Element routeNode = newDocument.createElement("ROUTE");
    routeNode.setAttribute("fromNode", timeSensorName);
    routeNode.setAttribute("fromField", "fraction_changed");
    routeNode.setAttribute("toNode", interpolatorName);
    routeNode.setAttribute("toField", "set_fraction");
    insertNode.appendChild(routeNode);

    // The value routes come after the insert is built; the cycleTime passed here becomes the limit
    // past which addInsertMappings stops scanning intervals.
    boolean success = addInsertMappings(interpolatorName, targetTime, cycleTime);
    if (!success)
    {
      if (AnimationElement.debug2)
      {
        log(1, 0, "AniAnimationElement.createInsertMapping() - exiting success=" + success);
      }
      return success;
    }

    if (AnimationElement.debug2)
    {
      log(1, 0, "AniAnimationElement.createInsertMapping() - exiting success=true");
    }
    return true;
  }

  /**
   * Writes the Replace that restores the target's value at targetTime. The search starts at the
   * attribute provider itself, which must be an XmtoNode or the cast throws.
   */
  private boolean addInsertMappingAt(TimeValue targetTime)
  {
    Document newDocument = element.getDocument();
    AttributeProvider ap = element.getAttributeProvider();

    // nearest ancestor that is a timing element
    XmtoNode effectiveAnimation = null;
    for (XmtoNode currentNode = (XmtoNode) ap; currentNode != null; currentNode = (XmtoNode) currentNode.getParent())
    {
      if (currentNode instanceof TimingElement)
      {
        effectiveAnimation = currentNode;
        break;
      }
    }
    // Without a timing ancestor there is a single default target, so one Replace at targetTime
    // restores it.
    if (effectiveAnimation == null)
    {
      Element wrapper = newDocument.createElement("par");
      wrapper.setAttribute("begin", TimeFormat.format(targetTime.getValue()));
      element.addSecondNode(wrapper);
      return appendReplace(wrapper, ap);
    }
    else
    {
      // The ancestor's intervals are scanned in order. The first interval or repeat that begins at
      // or after targetTime ends the scan without a Replace, and the first one still spanning
      // targetTime gets a Replace aimed at its own target id and returns.
      for (Enumeration e = getNode().getConverter().getTimeScheduler().getTimingGroups(effectiveAnimation.getKey()).elements(); e.hasMoreElements();)
      {
        for (Enumeration f = ((TimingGroup) e.nextElement()).getIntervals().elements(); f.hasMoreElements();)
        {
          ActiveInterval activeInterval = (ActiveInterval) f.nextElement();
          if (activeInterval.getObservedBeginTime().isAtOrAfter(targetTime))
          {
            return true;
          }
          if (activeInterval.getFillEndTime().isAtOrAfter(targetTime))
          {
            Vector refs = activeInterval.getElasIds();
            Element wrapper = null;
            for (Enumeration g = activeInterval.getElasIds().elements(); g.hasMoreElements();)
            {
              ElasId elasId = (ElasId) g.nextElement();
              int index = elasId.getRepeatIndex();
              TimeValue begin = null;
              if (index == 0)
              {
                begin = activeInterval.getObservedBeginTime();
              }
              else
              {
                begin = (TimeValue) activeInterval.getRepeatTimes().elementAt(index - 1);
              }
              TimeValue end = null;
              // The span of an ElasId ends at the next repeat time, or at the fill end when its
              // repeat index is the last position among the interval's ElasIds.
              if (refs.size() - 1 == index)
              {
                end = activeInterval.getFillEndTime();
              }
              else
              {
                end = (TimeValue) activeInterval.getRepeatTimes().elementAt(index);
              }
              if (begin.isAtOrAfter(targetTime))
              {
                return true;
              }
              if (end.isAtOrAfter(targetTime))
              {
                wrapper = newDocument.createElement("par");
                wrapper.setAttribute("begin", TimeFormat.format(targetTime.getValue()));
                element.addSecondNode(wrapper);
                return appendReplaceForMapping(wrapper, ap, elasId);
              }
            }
          }
        }
      }
    }
    return true;
  }

  private boolean addInsertMappings(String interpolatorName, TimeValue startTime, TimeValue cycleTime)
  {
    Document newDocument = element.getDocument();
    AttributeProvider ap = element.getAttributeProvider();

    // nearest ancestor that is a timing element
    XmtoNode effectiveAnimation = null;
    for (XmtoNode currentNode = (XmtoNode) ap; currentNode != null; currentNode = (XmtoNode) currentNode.getParent())
    {
      if (currentNode instanceof TimingElement)
      {
        effectiveAnimation = currentNode;
        break;
      }
    }
    if (effectiveAnimation == null)
    {
      // Without a timing ancestor, a single Insert at time 0 routes the interpolator into the
      // attribute's default target node.
      Element wrapper = newDocument.createElement("par");
      wrapper.setAttribute("begin", TimeFormat.format(0L));
      element.addSecondNode(wrapper);
      Element insertNode = newDocument.createElement("Insert");
      wrapper.appendChild(insertNode);
      return appendRouteForKey(insertNode, interpolatorName, ap);
    }
    else
    {
      for (Enumeration e = getNode().getConverter().getTimeScheduler().getTimingGroups(effectiveAnimation.getKey()).elements(); e.hasMoreElements();)
      {
        for (Enumeration f = ((TimingGroup) e.nextElement()).getIntervals().elements(); f.hasMoreElements();)
        {
          ActiveInterval activeInterval = (ActiveInterval) f.nextElement();
          // Intervals and repeats that begin at or after cycleTime end the scan. Each earlier one
          // whose end reaches startTime gets its own par and route, so several routes can be
          // written for one insert.
          if (activeInterval.getObservedBeginTime().isAtOrAfter(cycleTime))
          {
            return true;
          }
          if (activeInterval.getFillEndTime().isAtOrAfter(startTime))
          {
            Vector refs = activeInterval.getElasIds();
            Element wrapper = null;
            for (Enumeration g = activeInterval.getElasIds().elements(); g.hasMoreElements();)
            {
              ElasId elasId = (ElasId) g.nextElement();
              int index = elasId.getRepeatIndex();
              TimeValue begin = null;
              if (index == 0)
              {
                begin = activeInterval.getObservedBeginTime();
              }
              else
              {
                begin = (TimeValue) activeInterval.getRepeatTimes().elementAt(index - 1);
              }
              // For three ElasIds with repeat times 4 and 7 and a fill end of 9, repeat 0 ends at
              // 4, repeat 1 spans 4 to 7 and repeat 2 spans 7 to 9.
              TimeValue end = null;
              if (refs.size() - 1 == index)
              {
                end = activeInterval.getFillEndTime();
              }
              else
              {
                end = (TimeValue) activeInterval.getRepeatTimes().elementAt(index);
              }
              if (begin.isAtOrAfter(cycleTime))
              {
                return true;
              }
              if (end.isAtOrAfter(startTime))
              {
                // The route starts at the later of the span's begin and startTime: with startTime
                // 2, a span from 0 to 4 starts at 2 and a span from 4 to 7 starts at 4.
                TimeValue currentTime = (begin.isAtOrAfter(startTime)) ? begin : startTime;
                wrapper = newDocument.createElement("par");
                wrapper.setAttribute("begin", TimeFormat.format(currentTime.getValue()));
                element.addSecondNode(wrapper);
                Element insertNode = newDocument.createElement("Insert");
                wrapper.appendChild(insertNode);
                boolean success = appendRouteForMapping(insertNode, interpolatorName, ap, elasId);
                if (!success)
                {
                  return success;
                }
              }
            }
          }
        }
      }
    }
    return true;
  }

  /**
   * Maps an interval through its first ElasId. The span checked runs from the computed begin to
   * the first repeat time, or to the active end when there is only one ElasId. A difference of
   * type 1 inserts and then deletes, type 9 only logs a warning with the element and its begin
   * time, and any other type writes nothing. The result is true unless the insert or the delete
   * fails.
   */
  public boolean mapTimeNode(ActiveInterval activeInterval)
  {
    int currentTime = 1;
    Vector refs = activeInterval.getElasIds();
    ElasId elasId = (ElasId) refs.firstElement();
    TimeValue startTime = activeInterval.getComputedBeginTime();
    TimeValue endTime = (refs.size() == 1) ? activeInterval.getObservedBeginTime().plus(activeInterval.getActiveDuration()) : (TimeValue) activeInterval.getRepeatTimes().elementAt(0);
    int endTimeValue = endTime.minus(startTime).getType();
    switch (endTimeValue)
    {
      case 1:
        boolean success = createInsertMapping(elasId);
        if (!success)
        {
          return success;
        }
        success = createDeleteMapping(elasId);
        if (!success)
        {
          return success;
        }
        break;
      case 9:
        MessageFormat formatter = new MessageFormat(resources7.getString("c"));

        StringBuffer nodeInfo = new StringBuffer();
        nodeInfo.append(getNode().getElement().getNodeName());

        if ((getNode().getElementId() != null) && !getNode().getElementId().equals(""))
        {
          nodeInfo.append(" ").append("id").append("=\"").append(getNode().getElementId()).append("\"");
        }

        String timeValue = activeInterval.getComputedBeginTime().toString();

        log(2, 0, formatter.format(new Object[] { nodeInfo, timeValue }), getNode().getElement());
        break;
      default:
        break;
    }
    return true;
  }

  /**
   * Shared by both route helpers: writes a ROUTE from the interpolator's value_changed to the
   * given node and field, and always returns true.
   */
  private boolean appendValueRoute(Element parent, String fromNode, String toNode, String toField)
  {
    Document newDocument = getNode().getDocument();

    Element routeNode = newDocument.createElement("ROUTE");
    routeNode.setAttribute("fromNode", fromNode);
    routeNode.setAttribute("fromField", "value_changed");
    routeNode.setAttribute("toNode", toNode);
    routeNode.setAttribute("toField", toField);
    parent.appendChild(routeNode);
    return true;
  }

  /**
   * Targets the provider's default node for the attribute; this is used only when no timing
   * ancestor exists.
   */
  private boolean appendRouteForKey(Element parent, String interpolatorName, AttributeProvider ap)
  {
    String timingMapping = getAttributeName();
    String toNode = ap.getDefaultString(timingMapping);
    String toField = ap.getAttributeMapName(timingMapping);
    return appendValueRoute(parent, interpolatorName, toNode, toField);
  }

  /**
   * Targets the id the provider gives for this ElasId, so each overlapping repeat gets its own
   * route.
   */
  private boolean appendRouteForMapping(Element parent, String interpolatorName, AttributeProvider ap, ElasId elasId)
  {
    String timingMapping = getAttributeName();
    String toNode = ap.getUniqueIdFor(timingMapping, elasId);
    String toField = ap.getAttributeMapName(timingMapping);
    return appendValueRoute(parent, interpolatorName, toNode, toField);
  }

  private boolean appendReplaceNode(Element parent, String atNode, String atField, String value)
  {
    Document newDocument = getNode().getDocument();

    Element replaceNode = newDocument.createElement("Replace");
    replaceNode.setAttribute("atNode", atNode);
    replaceNode.setAttribute("atField", atField);
    replaceNode.setAttribute("value", value);
    parent.appendChild(replaceNode);
    return true;
  }

  /**
   * Restores the value the provider reports for the attribute, on its default node.
   */
  private boolean appendReplace(Element parent, AttributeProvider ap)
  {
    String timingMapping = getAttributeName();
    String atNode = ap.getDefaultString(timingMapping);
    String atField = ap.getAttributeMapName(timingMapping);
    String value = ap.getAttributeValue(timingMapping);
    return appendReplaceNode(parent, atNode, atField, value);
  }

  /**
   * Writes the same restore, aimed at the id the provider gives for the ElasId.
   */
  private boolean appendReplaceForMapping(Element parent, AttributeProvider ap, ElasId elasId)
  {
    String timingMapping = getAttributeName();
    String atNode = ap.getUniqueIdFor(timingMapping, elasId);
    String atField = ap.getAttributeMapName(timingMapping);
    String value = ap.getAttributeValue(timingMapping);
    return appendReplaceNode(parent, atNode, atField, value);
  }

  public abstract String getAttributeName();

  public void init(XmtoToXmtaConverter converter, XmtoNode node)
          throws Exception
  {
    super.init(converter, node);

    AnimationNode convertElement;
    // The superclass init has already run when a node that is not an AnimationNode is rejected
    // here with an empty message, and element then stays unset.
    if (node instanceof AnimationNode)
    {
      element = convertElement = (AnimationNode) node;
    }
    else
    {
      if (AnimationElement.debug2)
      {
        log(1, 0, "AniAnimationElement.init() - element=" + node + " is not an instance of AnimationElement");
      }
      throw new Exception("");
    }
    if (AnimationElement.debug2)
    {
      log(1, 0, "AniAnimationElement.init() - treeAnimationElement_=" + convertElement);
    }
  }
}
