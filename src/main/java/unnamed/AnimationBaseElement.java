/*
 * Turns an animation node's scheduled timing into insert and delete mappings for the converted
 * document. apply() runs doTimingMapping, which reads the node's timing groups from the
 * converter's time scheduler and checks every time value's type. Each accepted interval goes to
 * the subclass's mapTimeNode, and event-timed nodes go to createInsertMapping and
 * createDeleteMapping. createInsertMapping picks the insert, cycle and end times for one ElasId
 * and passes them to the abstract addInsertMapping. A rejected node is reported through a
 * localized message and disposed; getTargetId caches the lookup key of the enclosing scene.
 */
package unnamed;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import org.w3c.dom.Node;

public abstract class AnimationBaseElement extends AbstractMapper
{
  private static boolean debug = false;
  /**
   * Message bundle for the rejection warning in doTimingMapping; it is loaded during class
   * initialization, so a missing bundle makes the class fail to load.
   */
  private static ResourceBundle resources = ResourceBundle.getBundle("xmto2xmta.resources.Xmto2XmtaRes", Locale.getDefault());

  /**
   * Cache for getTargetId: null until the first call, then the scene key or an empty string, and
   * never recomputed.
   */
  private String targetId;

  public abstract boolean createDeleteMapping(ElasId elasId);

  public abstract boolean reportUnsupported(ElasId elasId);

  /**
   * The ElasId locates its own interval: its key selects the timing groups, its group index
   * selects one group and its interval index selects one interval in that group; an index out of
   * range throws from Vector.elementAt.
   */
  public boolean createInsertMapping(ElasId elasId)
  {
    if (AnimationBaseElement.debug)
    {
      log(1, 0, "AniAnimationBaseElement.createInsertMapping() - entered");
    }

    boolean success;

    TimingModel timingModel = getNode().getConverter().getTimeScheduler();

    TimingGroup timingGroup = (TimingGroup) timingModel.getTimingGroups(elasId.getKey()).elementAt(elasId.getGroupIndex());
    Vector activeIntervals = timingGroup.getIntervals();
    if (activeIntervals.size() > 0)
    {
      ActiveInterval activeInterval = (ActiveInterval) activeIntervals.elementAt(elasId.getIntervalIndex());
      TimeValue beginValue;
      TimeValue cycleTime;
      int index = elasId.getRepeatIndex();
      // Repeat 0 begins at the observed begin and uses the computed begin as its cycle time.
      // Repeat n begins at repeat time n-1, which also serves as its cycle time, so repeat 2 reads
      // element 1 of getRepeatTimes. The end is the fill end in both cases.
      if (index == 0)
      {
        beginValue = activeInterval.getObservedBeginTime();
        cycleTime = activeInterval.getComputedBeginTime();
      }
      else
      {
        beginValue = cycleTime = (TimeValue) activeInterval.getRepeatTimes().elementAt(index - 1);
      }
      TimeValue endValue = activeInterval.getFillEndTime();
      success = addInsertMapping(elasId, beginValue, cycleTime, endValue);
    }
    else
    {
      // With no intervals, the event timing is looked up by this node's key. It yields a mapping
      // only when the begin is resolved, starting at the scene insert time with the observed begin
      // as cycle time; otherwise reportUnsupported decides the result.
      EventTiming eventInterval = timingModel.getEventTiming(getNode().getKey());

      if (eventInterval.isBeginResolved())
      {
        // An end that waits for an event has no fill end yet: the mapping runs to an indefinite one.
        success = addInsertMapping(elasId,
                eventInterval.getSceneInsertTime(),
                eventInterval.getObservedBeginTime(),
                eventInterval.isEndResolved() ? eventInterval.getFillEndTime() : new TimeValue(9));
      }
      else
      {
        success = reportUnsupported(elasId);
      }
    }

    if (AnimationBaseElement.debug)
    {
      log(1, 0, "AniAnimationBaseElement.createInsertMapping() - exiting success=" +
              success);
    }

    return success;
  }

  /**
   * Writes the actual insert; createInsertMapping passes the insert moment, the begin used for the
   * cycle, and the end, in that order.
   */
  public abstract boolean addInsertMapping(ElasId elasId, TimeValue targetTime, TimeValue beginValue, TimeValue cycleTime);

  /**
   * Entry point of the mapping. The result of doTimingMapping is only logged, so a failure shows
   * only as the logged warning and the disposed node.
   */
  public void apply()
  {
    if (AnimationBaseElement.debug)
    {
      log(1, 0, "AniAnimationBaseElement.doMapping() - entered" +
              " convertElement=" + getNode());
    }

    boolean success = doTimingMapping();

    if (AnimationBaseElement.debug)
    {
      log(1, 0, "AniAnimationBaseElement.doMapping() - exiting success=" + success);
    }
  }

  /**
   * failed only ever goes from false to true. After the first rejected interval the loops still
   * run to the end, but each later interval skips its checks and mapping, and the node is reported
   * and disposed once at the end. A false from mapTimeNode, createInsertMapping or
   * createDeleteMapping returns at once, without that report.
   */
  private boolean doTimingMapping()
  {
    // Checking of supported timing values for animation
    if (AnimationBaseElement.debug)
    {
      log(1, 0, "AniAnimationBaseElement.doTimingMapping() - entered");
    }
    int index = 1;
    boolean failed = false;

    TimingModel timingModel = getNode().getConverter().getTimeScheduler();
    Vector timingGroups = timingModel.getTimingGroups(getNode().getKey());
    if (AnimationBaseElement.debug)
    {
      TimeContainerMapper2.logTimingState(getNode(), "AniAnimationBaseElement.doTimingMapping()", AnimationBaseElement.debug);
    }
    // A node without any timing group is rejected, although the empty loop below still runs.
    if (timingGroups.isEmpty())
    {
      failed = true;
    }
    for (Enumeration e = timingGroups.elements(); e.hasMoreElements();)
    {
      TimingGroup timingGroup = (TimingGroup) e.nextElement();
      int size = timingGroup.getIntervals().size();
      if (size > 0)
      {
        for (Enumeration f = timingGroup.getIntervals().elements(); f.hasMoreElements();)
        {
          ActiveInterval activeInterval = (ActiveInterval) f.nextElement();

          TimeValue startTime = activeInterval.getComputedBeginTime();
          TimeValue initialValue = activeInterval.getObservedBeginTime();
          TimeValue duration = activeInterval.getActiveDuration();
          TimeValue endValue = activeInterval.getFillEndTime();
          // If any of the four interval times is missing, the node is rejected; each type check
          // below runs only while nothing has failed.
          if ((startTime == null) || (initialValue == null) || (duration == null) || (endValue == null))
          {
            failed = true;
          }

          if (!failed)
          {
            // Begin times must be of type 1, while the active duration and the fill end may also
            // be of type 9.
            int timeKind = startTime.getType();
            switch (timeKind)
            {
              case 1:
                break;
              default:
                failed = true;
            }
          }
          if (!failed)
          {
            int timeKind = initialValue.getType();
            switch (timeKind)
            {
              case 1:
                break;
              default:
                failed = true;
            }
          }
          if (!failed)
          {
            int timeKind = duration.getType();
            switch (timeKind)
            {
              case 1:
              case 9:
                break;
              default:
                failed = true;
            }
          }
          if (!failed)
          {
            int timeKind = endValue.getType();
            switch (timeKind)
            {
              case 1:
              case 9:
                break;
              default:
                failed = true;
            }
          }
          if (!failed)
          {
            // Every repeat time must be of type 1 as well; one entry of another type rejects the
            // node.
            for (Enumeration g = activeInterval.getRepeatTimes().elements(); g.hasMoreElements();)
            {
              int timeKind = ((TimeValue) g.nextElement()).getType();
              switch (timeKind)
              {
                case 1:
                  break;
                default:
                  failed = true;
              }
            }
          }

          if (!failed)
          {
            // Only an interval that passed every check is mapped, and a false result from it ends
            // the whole method.
            boolean success = mapTimeNode(activeInterval);
            if (!success)
            {
              if (AnimationBaseElement.debug)
              {
                log(1, 0, "AniAnimationBaseElement.doTimingMapping()" +
                        " - exiting success=" + success);
              }
              return success;
            }
          }
        }
      }
      else
      {
        // An event timing that is missing rejects the node, and every read below is guarded by
        // failed, so a null is never dereferenced.
        EventTiming eventInterval = timingModel.getEventTiming(getNode().getKey());
        if (eventInterval == null)
        {
          failed = true;
        }

        TimeValue beginValue = null,
                beginEvent = null,
                endValue = null,
                endEvent = null,
                beginSecondary = null,
                endSecondary = null,
                cycleTime = null,
                cycleSecondary = null,
                endTime = null;
        if (!failed)
        {
          // The local names differ from the getters: the fill end is held as cycleTime and the
          // simple duration as endValue, and the checks below use these local names.
          beginValue = eventInterval.getSceneInsertTime();
          beginEvent = eventInterval.getObservedBeginTime();
          beginSecondary = eventInterval.getBeginEvent();
          endTime = eventInterval.getSceneDeleteTime();
          cycleTime = eventInterval.getFillEndTime();
          cycleSecondary = eventInterval.getEndEvent();
          endValue = eventInterval.getSimpleDuration();
        }
        // The scene insert time must be present and of type 1. The scene delete time and the
        // simple duration must be present and may be type 1 or 9.
        if ((endTime == null) || (endValue == null) ||
                (beginValue == null) || (beginValue.getType() != 1))
        {
          failed = true;
        }
        if (!failed)
        {
          switch (endTime.getType())
          {
            case 1:
            case 9:
              break;
            default:
              failed = true;
          }
        }
        if (!failed)
        {
          switch (endValue.getType())
          {
            case 1:
            case 9:
              break;
            default:
              failed = true;
          }
        }
        if (!failed)
        {
          // A resolved begin needs an observed begin of type 1. An unresolved begin passes only if
          // its event is of type 11 with exactly three operands: the first of type 1, the second
          // of type 1 or 9, and the third of type 4 with one of the listed kinds. That third
          // operand must also refer to a node that is both a PathProvider and a TimingElement.
          if (eventInterval.isBeginResolved())
          {
            if ((beginEvent == null) || (beginEvent.getType() != 1))
            {
              failed = true;
            }
          }
          else if ((beginSecondary != null) &&
                  (beginSecondary.getType() == 11))
          {
            Vector items = beginSecondary.getOperands();
            if (items.size() != 3)
            {
              failed = true;
            }
            else
            {
              if (((TimeValue) items.get(0)).getType() != 1)
              {
                failed = true;
              }
              switch (((TimeValue) items.get(1)).getType())
              {
                case 1:
                case 9:
                  break;
                default:
                  failed = true;
              }
              TimeValue timeIngredient = (TimeValue) items.get(2);
              if (timeIngredient.getType() != 4)
              {
                failed = true;
              }
              else
              {
                switch (timeIngredient.getKind())
                {
                  case 0:
                  case 3:
                  case 4:
                  case 11:
                  case 15:
                  case 16:
                    break;
                  default:
                    failed = true;
                }
                Object timingNode = null;
                String timingRef = timeIngredient.getReference();
                // A null reference makes the event come from this node itself; otherwise the id is
                // resolved through the node's id map, and an unknown id gives null and rejects the
                // node.
                if (timingRef == null)
                {
                  timingNode = getNode();
                }
                else
                {
                  timingNode = getNode().getIdMap().get(timingRef);
                }
                if ((timingNode == null) || !(timingNode instanceof PathProvider) ||
                        !(timingNode instanceof TimingElement))
                {
                  failed = true;
                }
              }
            }
          }
          else
          {
            failed = true;
          }
        }
        if (!failed)
        {
          // The end side applies the same rules: a resolved end needs a fill end of type 1 or 9,
          // and an unresolved end needs an end event with the same three-operand shape.
          if (eventInterval.isEndResolved())
          {
            if (cycleTime == null)
            {
              failed = true;
            }
            else
            {
              switch (cycleTime.getType())
              {
                case 1:
                case 9:
                  break;
                default:
                  failed = true;
              }
            }
          }
          else if ((cycleSecondary != null) &&
                  (cycleSecondary.getType() == 11))
          {
            Vector items = cycleSecondary.getOperands();
            if (items.size() != 3)
            {
              failed = true;
            }
            else
            {
              if (((TimeValue) items.get(0)).getType() != 1)
              {
                failed = true;
              }
              switch (((TimeValue) items.get(1)).getType())
              {
                case 1:
                case 9:
                  break;
                default:
                  failed = true;
              }
              TimeValue timeIngredient = (TimeValue) items.get(2);
              if (timeIngredient.getType() != 4)
              {
                failed = true;
              }
              else
              {
                switch (timeIngredient.getKind())
                {
                  case 0:
                  case 3:
                  case 4:
                  case 11:
                  case 15:
                  case 16:
                    break;
                  default:
                    failed = true;
                }
                Object timingNode = null;
                String timingRef = timeIngredient.getReference();
                if (timingRef == null)
                {
                  timingNode = getNode();
                }
                else
                {
                  timingNode = getNode().getIdMap().get(timingRef);
                }
                if ((timingNode == null) || !(timingNode instanceof PathProvider) ||
                        !(timingNode instanceof TimingElement))
                {
                  failed = true;
                }
              }
            }
          }
          else
          {
            failed = true;
          }
        }
        if (!failed)
        {
          // The event timing's own ElasId drives the insert and then the delete; when that ElasId
          // points at a group without intervals, both calls take their event branches.
          ElasId elasId = eventInterval.getElasId();
          boolean success = createInsertMapping(elasId);
          if (!success)
          {
            if (AnimationBaseElement.debug)
            {
              log(1, 0, "AniAnimationBaseElement.doTimingMapping()" +
                      " - exiting success=" + success);
            }
            return success;
          }

          success = createDeleteMapping(elasId);
          if (!success)
          {
            if (AnimationBaseElement.debug)
            {
              log(1, 0, "AniAnimationBaseElement.doTimingMapping()" +
                      " - exiting success=" + success);
            }
            return success;
          }
        }
      }
    }

    if (failed)
    {
      // The pattern gets one argument: the element name, followed by an id attribute when the id
      // is non-empty, for example animateMotion id="a1". The message is logged at level 3 against
      // the source element, and then the node is disposed.
      MessageFormat formatter = new MessageFormat(AnimationBaseElement.resources.getString("h"));

      Node hostElement = getNode().getElement();
      StringBuffer nodeInfo = new StringBuffer();
      nodeInfo.append(hostElement.getNodeName());
      String idValue = getNode().getElementId();
      if ((idValue != null) && !idValue.equals(""))
      {
        nodeInfo.append(" ").append("id").append("=\"").append(idValue).append("\"");
      }
      log(3, 0, formatter.format(new Object[] { nodeInfo }), getNode().getElement());
      getNode().dispose();
      if (AnimationBaseElement.debug)
      {
        log(1, 0, "AniAnimationBaseElement.doTimingMapping()" +
                " - exiting success=" + !failed);
      }
      return !failed;
    }

    if (AnimationBaseElement.debug)
    {
      log(1, 0, "AniAnimationBaseElement.doTimingMapping() - exiting success=" +
              !failed);
    }
    return !failed;
  }

  public abstract boolean mapTimeNode(ActiveInterval activeInterval);

  /**
   * Walks up from the parent to the nearest SceneDescriptionXml and caches its lookup key. With no
   * such ancestor, or with a null key, the empty string is cached so the walk runs only once. Each
   * ancestor is cast to XmtoNode, so any other parent type throws ClassCastException.
   */
  public String getTargetId()
  {
    if (targetId != null)
    {
      return targetId;
    }
    for (TreeNode2 parent = (XmtoNode) getNode().getParent(); parent != null; parent = (XmtoNode) parent.getParent())
    {
      if (parent instanceof SceneDescriptionXml)
      {
        SceneDescriptionXml scene = (SceneDescriptionXml) parent;
        targetId = scene.getLookupKey4();
        break;
      }
    }
    if (targetId == null)
    {
      targetId = "";
    }
    return targetId;
  }
}
