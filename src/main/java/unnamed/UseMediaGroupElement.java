/*
 * Converts the timing of a use element into scene-update commands appended to the converter's
 * document. apply runs doTimingMapping, which reads each timing group for the node's key from the
 * TimingModel and validates its values. For each ElasId it then calls createInsertMapping and then
 * createDeleteMapping. createInsertMapping builds a "par" holding an Insert of a nested
 * OrderedGroup/Switch/Transform2D/TouchSensor structure, and createInsertMediaMapping fills the
 * innermost group. The delete side targets the DEF names that the insert side registered through
 * the same userUse_ name getters, so both sides must agree for a given ElasId. init must run first
 * because every mapping method goes through userUse_.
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
import org.w3c.dom.Node;

/**
 * Mapper for one UseElement. Each create method handles one ElasId, whose key and group, interval
 * and repeat indexes pick the timing group, interval and repeat being mapped.
 */
public class UseMediaGroupElement extends AbstractMapper {
    /**
     * Gates every level-1 trace message; while false, only the level-3 error logs are written.
     */
    private static boolean debug = false;

    /**
     * Set by init to the same node passed to the mapper; each create method dereferences it, so
     * calling one before init fails with a NullPointerException.
     */
    private UseElement              userUse_                       = null;
    /**
     * Loaded once when the class initializes, using the default locale; keys "c" and "h" supply
     * the MessageFormat patterns for the error messages. If the bundle is missing, getBundle
     * throws and the class cannot be initialized.
     */
    private static ResourceBundle   resources_ = ResourceBundle.getBundle (
							"xmto2xmta.resources.Xmto2XmtaRes", Locale.getDefault());

    /**
     * Creates the Grouped code for deleting media
     */
    public boolean createDeleteMapping (ElasId eid) {
      if (debug) log (1, 0, "UseMediaGroupElement.createDeleteMapping() - entered");
      Document document = getNode().getDocument();
      TimingModel gtm =
            (TimingModel)(getNode().getConverter().getTimeScheduler());
      // The ElasId's group index selects one timing group of its key; an index outside the vector
      // makes elementAt throw ArrayIndexOutOfBoundsException.
      TimingGroup tg = (TimingGroup)
	      (gtm.getTimingGroups(eid.getKey()).elementAt(eid.getGroupIndex()));
      Vector activeIntervals = tg.getIntervals();
      TimeValue endTime = null;

      // Resolved timing has active intervals; an empty interval vector means the timing is event
      // driven and comes from EventTiming instead.
      if (activeIntervals.size () > 0) {
            ActiveInterval ai = (ActiveInterval) activeIntervals.elementAt(eid.getIntervalIndex());
            // The repeat index selects the end time. For an interval with three ElasIds, repeats 0
            // and 1 end at repeat times 0 and 1, and repeat 2 (size-1) ends at the fill end time.
            // The repeat-time vector therefore needs at least size-1 entries.
            int numAiEndTimes = eid.getRepeatIndex();
            Vector aiEndTimes = ai.getRepeatTimes();
            if (ai.getElasIds().size()-1 == numAiEndTimes) {
               // the last entry uses the end time of the interval
               endTime = ai.getFillEndTime();
            } else {
               endTime = (TimeValue) aiEndTimes.elementAt(numAiEndTimes);
            }
      } else {
            // In the event branch the event-driven delete is built before the end time is tested.
            // If the end time has type 9, its nodes stay in place while no timed delete is added
            // below.
            endTime = gtm.getEventTiming(getNode().getKey()).getSceneDeleteTime();
            // create the event driven delete for the track
            if (!createEventDeleteMapping(eid)) {
                if (debug) log(1, 0, "UseMediaGroupElement.createDeleteMapping() - exiting success=false");
                return false;
            }
      }
      // Type 9 ends the method with success and adds no timed delete nodes.
      if (endTime.getType()  == 9) {
           // media never deleted from scene
           if ( debug ) {
              log ( 1, 0,
                   "UseMediaGroupElement.createDeleteMapping() - exiting " + "Media never deleted from scene success=true");
           }
           return true;
      }

      Element delElem = null;

      GroupElementInfo vgTree = null;
      // With no reference id, the group is the nearest GroupElementInfo ancestor of the node. With
      // an id, it is the id-map entry, which is accepted only if it is a GroupElementInfo;
      // otherwise vgTree stays null.
      String groupName=userUse_.getReferenceId();
      if (groupName == null || groupName.equals("")) {
         for (TreeNode2 node = getNode().getParent(); node != null; node = node.getParent()) {
             if (node instanceof GroupElementInfo) {
                 vgTree = (GroupElementInfo) node;
                 break;
             }
         }
      } else {
          Object obj = getNode().getIdMap().get(groupName);
	  if (obj instanceof GroupElementInfo)
	      vgTree = (GroupElementInfo)obj;
      }
      String group_name;
      // With no group found, a level-3 message is logged from pattern "c". Its argument is the
      // element name plus an optional id, e.g. use id="a". The node is then disposed and false is
      // returned.
      if (vgTree == null) {
          // Error limit conversion rule to first use element.
          MessageFormat mf = new MessageFormat(resources_.getString("c"));
          StringBuffer args = new StringBuffer();

          args.append(getNode().getElement().getNodeName());
          String id = getNode().getElementId();
          if (id != null && !id.equals(""))
              args.append(" ").append("id").append("=\"")
                  .append(id).append("\"");

          log(3, 0, mf.format(new Object[] { args }),
              getNode().getElement());

	  getNode().dispose();

          if (debug)
              log(1, 0, "UseMediaGroupElement.createDeleteMapping() - exiting success=false");

          return false;
      } else {
          // The group's unique id for the parent ElasId names the node whose order field the
          // positional Delete below edits.
          group_name = vgTree.getUniqueId(tg.getParentElasId());
      }

      // getGroupName(eid) is also the DEF of the OrderedGroup that createInsertMapping inserts, so
      // this Delete removes that group for the same ElasId.
      String atNode = userUse_.getGroupName(eid);

      // The delete "par" begins at the chosen end time, formatted by TimeFormat, and is added as a
      // leading node of the use element.
      Element parElem = document.createElement("par");
      parElem.setAttribute("begin", TimeFormat.format(endTime.getValue()));
      userUse_.addLeadingNode((Node) parElem);

      delElem = document.createElement("Delete");
      delElem.setAttribute("atNode", atNode);
      parElem.appendChild(delElem);

      // Only groups that track delete positions get a second Delete. It removes this ElasId's
      // entry from the group's order field, pairing with the Insert at position END added by
      // createInsertMapping.
      if (vgTree.usesDeletePositions()) {
            delElem = document.createElement("Delete");
            delElem.setAttribute("atNode", group_name);
            delElem.setAttribute("atField", "order");

            parElem.appendChild(delElem);

            // Setting the attribute after appendChild still takes effect, because delElem is the
            // same element that was appended.
            delElem.setAttribute("position",
				 String.valueOf(vgTree.getDeletePosition(eid)));
      }

      if (debug) log(1, 0, "UseMediaGroupElement.createDeleteMapping() - exiting success=true");
      return true;
    }

    /**
     * Removes inserted event node after the scene children inserted
     * have timed out.
     */
    public boolean createEventDeleteMapping (ElasId eid) {
      if (debug) log (1, 0, "UseMediaGroupElement.createEventDeleteMapping() - entered");
      Document doc = getNode().getDocument();
      // The name map records DEF names mapped to the elements that carry them; the mapping helpers
      // look targets up by these names.
      Hashtable idTable = getNode().getNameMap();
      EventTiming eventTime =
                      getNode().getConverter().getTimeScheduler().getEventTiming(getNode().getKey());

      // The local names differ from the getters: repeatCount holds the simple duration, repeatDur
      // the scene insert time and arcOffset the scene delete time.
      TimeValue repeatCount = eventTime.getSimpleDuration();
      TimeValue repeatDur = eventTime.getSceneInsertTime();
      TimeValue arcOffset = eventTime.getSceneDeleteTime();
      // Nodes are built when the end is unresolved, or when the end is resolved, the begin is
      // unresolved and the simple duration has type 1. Every other combination returns true and
      // adds nothing.
      if (eventTime.isEndResolved() &&
          (eventTime.isBeginResolved() || repeatCount.getType() != 1)) {
            // no end events nothing to map
          if ( debug ) {
              log ( 1, 0,
                   "UseMediaGroupElement.createEventDeleteMapping() - exiting " + "no end events  success=true");
          }
          return true;
      }

      // wrap it in a parallel node
      Element parElem = doc.createElement( "par" );
      // This "par" begins at the scene insert time and is attached to getNode(), not to userUse_.
      parElem.setAttribute( "begin", TimeFormat.format(repeatDur.getValue()));
      getNode().addLeadingNode(parElem);

      Element elem = doc.createElement("Insert");
      // getInsertName(eid) is also the DEF of the innermost OrderedGroup built by
      // createInsertMapping, so this Insert adds to that group. The Insert is stored under that
      // name only if the name is not yet present, so an earlier entry is kept.
      String deleteEventId = userUse_.getInsertName(eid);
      elem.setAttribute("atNode", deleteEventId);
      if (!idTable.containsKey(deleteEventId)) idTable.put(deleteEventId, elem);
      parElem.appendChild(elem);
      // the insert node is passed on to the end event mapping
      Element insertElem = elem;
      elem = doc.createElement("Conditional");
      String delBaseId = userUse_.getConditionalName(eid);
      elem.setAttribute("DEF",delBaseId);
      // The Conditional's name is stored unconditionally, replacing any earlier entry with the
      // same name.
      idTable.put(delBaseId,elem);
      insertElem.appendChild(elem);

      Element deleteBaseElem = elem;
      // The Conditional's buffer holds a Delete of the Switch named by getSwitchName(eid), which
      // is the first Switch created in createInsertMapping.
      Node delParent = deleteBaseElem.appendChild( doc.createElement( "buffer" ));

      elem = doc.createElement( "Delete" );
      elem.setAttribute( "atNode", userUse_.getSwitchName(eid));
      delParent.appendChild( elem );

      // For an unresolved begin, operand 2 of the begin event is its offset, and the simple
      // duration is added to it. For example, an offset of 2000 and a duration of 5000 give an end
      // offset of 7000.
      if ( !eventTime.isBeginResolved() && repeatCount.getType() == 1 ) {
        TimeValue offsetValue = (TimeValue) eventTime.getBeginEvent().getOperands().get(2);
        TimeValue endOffsetValue = offsetValue.plus(repeatCount);
        // The end-event helper receives the Insert element and the Conditional's DEF, so the nodes
        // it builds can refer to this buffered delete; on failure this method stops and returns
        // false.
        boolean success = MediaElementMapperBase.createEndEventDeleteMapping(
             getNode(), deleteEventId, repeatDur,
             arcOffset, insertElem, delBaseId,
             endOffsetValue );
        if ( !success ) {
             if ( debug ) log (1, 0,
                 "UseMediaGroupElement.createEventDeleteMapping() - exiting success=" + success);
             return success;
        }

      }

      // This block and the one above are independent, so with both begin and end unresolved two
      // end-event mappings are built, one per offset.
      if ( !eventTime.isEndResolved() ) {
            // map the end event; its offset value is stored at index 2
             TimeValue offsetValue = (TimeValue) eventTime.getEndEvent().getOperands().get(2);
             boolean success =  MediaElementMapperBase.createEndEventDeleteMapping(
                 getNode(), deleteEventId, repeatDur,
                 arcOffset, insertElem, delBaseId,
                 offsetValue );

           if ( !success ) {
                if ( debug ) log (1, 0,
                    "UseMediaGroupElement.createEventDeleteMapping() - exiting success=" + success);
                return success;
           }

      }

      if ( debug ) log (1, 0, "UseMediaGroupElement.createEventDeleteMapping() - exiting success=true");
      return true;
    }

    /**
     * Creates the switch nodes for the group of movable tracks in
     * a grouped element.
     */
    public boolean createInsertMapping(ElasId eid) {
      if (debug) log (1, 0, "UseMediaGroupElement.createInsertMapping() - entered");

      // The document and name map come from userUse_ here, while the delete methods take them from
      // getNode().
      Document document = userUse_.getDocument();
      Hashtable idTable = userUse_.getNameMap();

      TimingModel gtm = (TimingModel) getNode().getConverter().getTimeScheduler();
      TimingGroup tg =
            (TimingGroup)(gtm.getTimingGroups(eid.getKey()).elementAt(eid.getGroupIndex()));
      Vector activeIntervals = tg.getIntervals();
      TimeValue startTime = null;
      TimeValue endTime = null;

      // With resolved intervals, the end time passed on is the active duration. Repeat 0 starts at
      // the observed begin time, and repeat n starts at repeat time n-1. For example, repeat 2
      // starts at repeat time 1, which is where createDeleteMapping ends repeat 1.
      if (activeIntervals.size() > 0) {
            ActiveInterval ai = (ActiveInterval) activeIntervals.elementAt(eid.getIntervalIndex());
            endTime = ai.getActiveDuration();
            int numAiEndTimes = eid.getRepeatIndex();
            if (numAiEndTimes == 0) {
               startTime = ai.getObservedBeginTime();
            } else {
               Vector aiEndTimes = ai.getRepeatTimes();
               startTime = (TimeValue) aiEndTimes.elementAt(numAiEndTimes - 1);
            }
      } else {
            // In the event branch, the simple duration is passed on as the end time and the start
            // is the scene insert time.
            EventTiming telem = gtm.getEventTiming(getNode().getKey());
            endTime = telem.getSimpleDuration();
            startTime = telem.getSceneInsertTime();
      }
      GroupElementInfo vgTree = null;
      // search for the vector graphics tree. Should be the first ancestor found
      String groupName=userUse_.getReferenceId();
      if (groupName == null || groupName.equals("")) {
         // The group lookup matches createDeleteMapping, except that the ancestor search starts
         // from userUse_'s parent.
         for (TreeNode2 node = userUse_.getParent(); node != null; node = node.getParent()) {
             if (node instanceof GroupElementInfo) {
                 vgTree = (GroupElementInfo) node;
                 break;
             }
         }
      } else {
          Object obj = userUse_.getIdMap().get(groupName);
	  if (obj instanceof GroupElementInfo)
	      vgTree = (GroupElementInfo)obj;
      }
      String group_name;
      // This error path logs, disposes and returns false like createDeleteMapping, without the
      // debug exit trace.
      if (vgTree == null) {
          // Error limit conversion rule to first use element.
          MessageFormat mf = new MessageFormat(resources_.getString("c"));
          StringBuffer args = new StringBuffer();

          args.append(getNode().getElement().getNodeName());
          String id = getNode().getElementId();
          if (id != null && !id.equals(""))
              args.append(" ").append("id").append("=\"")
                  .append(id).append("\"");

          log(3, 0, mf.format(new Object[] { args }),
              getNode().getElement());

	  getNode().dispose();

          return false;
      } else {
          group_name = vgTree.getUniqueId(tg.getParentElasId());
      }

      Element parElem = document.createElement("par");
// The "par" is attached before its begin attribute is set; the attribute still appears because the
// same element object is referenced.
userUse_.addLeadingNode((Node) parElem);
      parElem.setAttribute("begin", TimeFormat.format( startTime.getValue()));

      Element elem = document.createElement("Insert");
      // The whole structure below is inserted into the group found above, identified by its unique
      // id.
      elem.setAttribute("atNode", group_name);
      parElem.appendChild(elem);
      Element insertElem = elem;

      elem = document.createElement("OrderedGroup");
      String orderedGrpId = userUse_.getGroupName(eid);
      // This DEF is the atNode of the Delete in createDeleteMapping, which removes the whole
      // inserted structure at the end time.
      elem.setAttribute("DEF", orderedGrpId);
      idTable.put(orderedGrpId,elem);
      insertElem.appendChild(elem);
      Element orderedGroup = elem;
      Node orderedGroupParent = orderedGroup.appendChild( document.createElement( "children" ) );

      // add the 1st switch (used to turn on/off the media)
      elem = document.createElement( "Switch" );
      // The first Switch starts on choice 0. Its DEF is the target of the buffered Delete in
      // createEventDeleteMapping.
      String refcompIdKey = userUse_.getSwitchName(eid);
      elem.setAttribute( "DEF", refcompIdKey );
      elem.setAttribute( "whichChoice", "0");
      idTable.put(refcompIdKey,elem);
      // The choice child is created before the Switch is attached to the group; DOM nodes can be
      // assembled in either order.
      Node choiceParent = elem.appendChild( document.createElement( "choice" ) );
      orderedGroupParent.appendChild( elem );

      elem = document.createElement( "Transform2D" );
      String transformId = userUse_.getTransformName(eid);
      elem.setAttribute( "DEF", transformId );
      idTable.put(transformId, elem);
      choiceParent.appendChild( elem );
      Node touchSensorParent = elem.appendChild( document.createElement( "children" ) );

      // The TouchSensor is registered by name but starts disabled.
      elem = document.createElement( "TouchSensor" );
      String touchSensorId = userUse_.getTouchSensorName(eid);
      elem.setAttribute( "DEF", touchSensorId );
      elem.setAttribute( "enabled", "false" );
      idTable.put(touchSensorId, elem);
      touchSensorParent.appendChild( elem );

      XmtoNode parentNode = (XmtoNode)userUse_.getParent();
      // If the parent is an AnchorElement with a non-empty url, an Anchor is added under the
      // Transform2D children. touchSensorParent is then rebound to the Anchor's own children, so
      // the second Switch ends up inside the Anchor.
      if (parentNode != null && parentNode instanceof AnchorElement) {
          String parentUrl = ((AnchorElement)parentNode).getUrl();

          if (parentUrl != null && !parentUrl.equals("")) {
              // the following nodes are wrapped in an Anchor
	      elem = document.createElement( "Anchor" );
              elem.setAttribute( "url", parentUrl );
	      touchSensorParent.appendChild(elem);
	      touchSensorParent = document.createElement( "children" );
              elem.appendChild(touchSensorParent);
          }
      }


     elem = document.createElement( "Switch" );
     // The second Switch is named by getOuterSwitchName(eid), starts on choice 0 and wraps the
     // inner groups.
     String refcompIdKey2 = userUse_.getOuterSwitchName(eid);
     elem.setAttribute( "DEF", refcompIdKey2 );
     elem.setAttribute( "whichChoice", "0");
     idTable.put(refcompIdKey2,elem);
     choiceParent = elem.appendChild( document.createElement( "choice" ) );
     touchSensorParent.appendChild( elem );


     elem = document.createElement("OrderedGroup");
     String sGroup = userUse_.getInnerGroupName(eid);
     elem.setAttribute("DEF", sGroup);
     idTable.put(sGroup,elem);
     Element layerOneGroup = elem;
     choiceParent.appendChild(layerOneGroup);
     Node layerOneGroupChildren = layerOneGroup.appendChild(document.createElement("children"));

     // addChildNodes receives the layer group for this ElasId. It is called after the group's
     // "children" element exists and before the insert group is appended to it.
     userUse_.addChildNodes(layerOneGroup, eid);
     elem = document.createElement("OrderedGroup");
     // getInsertName(eid) names the innermost group. The event Inserts in createEventDeleteMapping
     // and createInsertMediaMapping target this name, and its "children" element is where the
     // media mapping is placed.
     String insertTrackGroupId = userUse_.getInsertName(eid);
     elem.setAttribute("DEF", insertTrackGroupId);
     idTable.put(insertTrackGroupId,elem);
     Element insertGroup = elem;
     layerOneGroupChildren.appendChild(insertGroup);
     Element insertGroupChildren = document.createElement("children");
     insertGroup.appendChild(insertGroupChildren);

     // endTime becomes the duration given to the transition mapper; a false result aborts without
     // the positional Insert below.
     if (!createInsertMediaMapping(insertGroupChildren,
        insertTrackGroupId, eid, parElem, endTime)) {
         return false;
     }

     // With delete positions, the Insert appends to the group's order field at position END with
     // value -1; createDeleteMapping later deletes the matching position.
     if (vgTree.usesDeletePositions()) {
	 elem = document.createElement("Insert");
         elem.setAttribute("atNode", group_name);
         elem.setAttribute("atField", "order");
         elem.setAttribute("position", "END");
         elem.setAttribute("value", "-1");
         parElem.appendChild(elem);
     }

      return true;
    }

    /**
     * Creates the layer mapping and delete mapping
     * for the inserted media.
     */
    private boolean createInsertMediaMapping( Element parentElement,
        String insertGroupId,
        ElasId eid, Element orgAddParElement, TimeValue width) {
       if (debug) log (1, 0, "UseMediaGroupElement.createInsertMediaMapping() - entered");
       TimingModel gtm = (TimingModel)(getNode().getConverter().getTimeScheduler());
       TimingGroup tg = (TimingGroup)
                  (gtm.getTimingGroups(eid.getKey()).elementAt(eid.getGroupIndex()));
       Vector activeIntervals = tg.getIntervals();

       // With resolved intervals, the USE group is placed directly in the children element, and
       // transition nodes go into the insert "par".
       if (activeIntervals.size() > 0) {
            boolean success = createUseGroup( parentElement, eid);


            if ( debug ) log (1, 0,
                   "UseMediaGroupElement.createInsertMediaMapping() - "
                   + "resolved timing exiting success=" + success);

            if (success) {
               appendProvidedNodes(eid, width,
                    orgAddParElement);
            }
            return success;
        }

        if ( debug ) log ( 1, 0,
                  "UseMediaGroupElement.createInsertMediaMapping() - event timing");

        Document document = getNode().getDocument();
        Hashtable idTable = getNode().getNameMap();

        EventTiming eventTime = gtm.getEventTiming(getNode().getKey());

        // Event timing with a resolved begin is mapped the same way as resolved intervals.
        if ( eventTime.isBeginResolved() ) {
            // resolved begin: the use group is inserted directly
            boolean success = createUseGroup( parentElement, eid);


            if ( debug ) log ( 1, 0,
                "UseMediaGroupElement.createInsertMediaMapping() - " +
                    "resolved begin for event timing exiting success=" + success);

            if (success) {
               appendProvidedNodes(eid, width,
                    orgAddParElement);
            }

            return success;

        }
        // doTimingMapping rejects an unresolved begin unless the begin event has exactly three
        // operands, so index 2 holds the offset validated there.
        TimeValue endTimeValue = (TimeValue)eventTime.getBeginEvent().getOperands().elementAt(2);

        // buffer the inserted media in a conditional
        Element elem = document.createElement( "Conditional" );
        // The media Conditional's buffer holds an Insert of the USE group into the innermost
        // group, then the transition nodes, then a Delete of the Conditional itself.
        String deleteEventId = userUse_.getMediaConditionalName(eid);
        elem.setAttribute("DEF",deleteEventId);
        idTable.put(deleteEventId,elem);
        Element deleteBaseElem = elem;

        parentElement.appendChild( deleteBaseElem );
        Node delParent = deleteBaseElem.appendChild( document.createElement( "buffer" ));

        elem = document.createElement( "Insert" );
        elem.setAttribute( "atNode", insertGroupId );
        delParent.appendChild( elem );


        // Here the USE group goes inside the buffered Insert, and the transitions go into the
        // buffer rather than into the "par".
        boolean success = createUseGroup( elem, eid);

        if (!success) {
            if ( debug ) log (1, 0, "UseMediaGroupElement.createInsertMediaMapping() - exiting success=" + success);
            return success;
        }
        appendProvidedNodes(eid, width, delParent);


        // delete the conditional after the insert
        elem = document.createElement("Delete");
        elem.setAttribute("atNode", deleteEventId);
        delParent.appendChild(elem);

        boolean hasRepeatDur = false;
        // A positive offset adds a second Conditional with a TimeSensor. For example, 3000 gives
        // cycleInterval TimeFormat.format(3000); 0 or a negative value skips it.
        long dur = endTimeValue.getValue();
        String conditionalId = userUse_.getEndConditionalName(eid);

        if (dur > 0) {
	    hasRepeatDur = true;
        }

        if (hasRepeatDur) {
            elem = document.createElement( "Conditional" );
            elem.setAttribute("DEF",conditionalId);
            // The conditional name is computed in every case, but a node carries it only when dur
            // is positive; the ROUTE below targets it only in that case.
            idTable.put(conditionalId,elem);
            parentElement.appendChild( elem );
            Node conditionalRoot = elem.appendChild( document.createElement( "buffer" ));

            elem = document.createElement( "Insert" );
            elem.setAttribute( "atNode", insertGroupId );
            conditionalRoot.appendChild( elem );
            Element sensorInsert = elem;


            Element timeSensorElem = document.createElement( "TimeSensor" );
            String timeSensorDef = userUse_.getTimeSensorName(eid);
            timeSensorElem.setAttribute( "DEF", timeSensorDef );
            timeSensorElem.setAttribute( "cycleInterval", TimeFormat.format(dur));
            idTable.put(timeSensorDef,timeSensorElem);

            sensorInsert.appendChild( timeSensorElem );

            // add reverse activate --- it will kick in at repeat time
            elem = document.createElement( "ROUTE" );
            // The TimeSensor's isActive is routed to reverseActivate of the media Conditional, so
            // the Conditional is driven again whenever the sensor's active state changes.
            elem.setAttribute( "fromField", "isActive" );
            elem.setAttribute( "fromNode", timeSensorDef );
            elem.setAttribute( "toField", "reverseActivate" );
            elem.setAttribute( "toNode", deleteEventId  );
            sensorInsert.appendChild( elem );

            // need to reset the media at repeat
            elem = document.createElement( "Delete" );
            // The second Conditional's buffer also deletes that Conditional by name.
            elem.setAttribute( "atNode", conditionalId );
            conditionalRoot.appendChild( elem );
        }

        elem = document.createElement( "Valuator" );
        // The Valuator's DEF comes from IdManager.nextId rather than from the use element, so it
        // is not tied to the ElasId.
        String valuatorName = IdManager.nextId( 13 );
        elem.setAttribute( "DEF", valuatorName );
        idTable.put(valuatorName, elem);
        elem.setAttribute( "Factor1", "0" );
        elem.setAttribute( "Offset1", "1" );
        parentElement.appendChild( elem );


        // The route "par" begins at the scene insert time and is attached through addSecondNode
        // rather than addLeadingNode.
        Element parElem = document.createElement( "par" );
        TimeValue repeatDur = eventTime.getSceneInsertTime();
        parElem.setAttribute( "begin", TimeFormat.format(repeatDur.getValue()));
        getNode().addSecondNode(parElem);

        elem = document.createElement( "Insert" );
        parElem.appendChild( elem );
        Element routeInsert = elem;
        elem = document.createElement( "ROUTE" );
        elem.setAttribute( "fromField", "outSFBool" );
        elem.setAttribute( "fromNode", valuatorName );
        elem.setAttribute( "toField", "activate" );
        // The Valuator's outSFBool output activates the media Conditional when dur <= 0, and the
        // TimeSensor Conditional otherwise.
        if (dur <= 0) {
           elem.setAttribute( "toNode", deleteEventId );
        } else {
           elem.setAttribute( "toNode", conditionalId );
        }
        routeInsert.appendChild( elem );

        // find the parent of the time value if there is one
        String referenceNode = endTimeValue.getReference();
        PathProvider refDefProv = null;

        if (referenceNode == null) {
            refDefProv = (PathProvider)getNode();
        } else {
            refDefProv =  (PathProvider)
                      getNode().getIdMap().get(referenceNode);
        }

        TimeValue endTime = eventTime.getSceneDeleteTime();

        // The sensor-event helper receives the Valuator name, the insert time, the scene delete
        // time, the path provider, the offset and the insert group name.
        success = MediaElementMapperBase.createSensorEventMapping(getNode(),
             true, valuatorName, repeatDur, endTime, refDefProv, endTimeValue,
             insertGroupId );

        if ( !success ) {
            if ( debug ) log (1, 0, "UseMediaGroupElement.createInsertMediaMapping() - exiting success=" + success);
        	return success;
        }

        if ( debug ) log (1, 0, "UseMediaGroupElement.createInsertMediaMapping() - exiting success=true");
        return true;
    }


    /**
     * Maps the timing of the element that is being converted.
     */
    public void apply() {
        if (debug) log (1, 0, "UseMediaGroupElement.doMapping() - entered " +
            "convertElement=" + getNode());

        // The result is only written to the debug trace; apply gives its caller no indication of
        // failure.
        boolean error = true;
        boolean success = doTimingMapping();
        if (debug)
            log (1, 0, "UseMediaGroupElement.doMapping() - exiting success=" + success);
    }

    private boolean doTimingMapping() {

        if ( debug ) log (1, 0, "UseMediaElement.doTimingMapping() - entered",
				    getNode().getElement());
        boolean hasSetDelete = true;
        TimingModel timingModel = (TimingModel)(getNode().getConverter().getTimeScheduler());

	// Each timing group of the node's key is either interval based or event based. An empty vector
	// skips the loop, and the method returns true.
	Vector vec = timingModel.getTimingGroups(getNode().getKey());

        if ( debug ) MediaElementMapperBase.logLifeCycles (getNode(),
          "UseMediaGroupElement.doTimingMapping()", debug);
	Enumeration e = vec.elements();
	while (e.hasMoreElements()) {
	    TimingGroup timingGroup = (TimingGroup) e.nextElement();

	    Vector activeIntervals = timingGroup.getIntervals();

	    // Each interval is checked in turn: computed and observed begin times must have type 1,
	    // the fill end type 1 or 9, and every repeat time type 1. A missing value sets the flag.
	    if (activeIntervals.size() > 0) {
		Enumeration enum1 = activeIntervals.elements();

	    while (enum1.hasMoreElements()) {
		    ActiveInterval ai = (ActiveInterval) enum1.nextElement();

		    TimeValue tvBegin = ai.getComputedBeginTime();
		    TimeValue tvRefCycle = ai.getObservedBeginTime();
		    TimeValue tvEnd = ai.getFillEndTime();
		    boolean errorFlag = false;

		    if (tvBegin == null || tvRefCycle == null
			|| tvEnd == null) {
			errorFlag = true;
		    }
		    
		    if (!errorFlag) {
			switch (tvBegin.getType()) {
			case 1:
			    break;
			default:
			    errorFlag = true;
			}
		    }
		    
		    if (!errorFlag) {
			switch (tvRefCycle.getType()) {
			case 1:
			    break;
			default:
			    errorFlag = true;
			}
		    }
		    
		    if (!errorFlag) {
			switch (tvEnd.getType()) {
			case 1:
			case 9:
			    break;
			default:
			    errorFlag = true;
			}
		    }

		    // also check the time offsets.
		    if ( !errorFlag ) {
			Vector offsets = ai.getRepeatTimes();

			TimeValue tv;
			// The loop keeps scanning after a bad repeat time; the flag just stays set.
			for (Enumeration offsetEnum = offsets.elements(); offsetEnum.hasMoreElements(); ) {
			    tv = (TimeValue) offsetEnum.nextElement();
			    switch (tv.getType()) {
                            case 1:
                               break;
                            default:
                               errorFlag = true;
			    }
			}
		    }

		    
		    // On a bad interval, a level-3 message from pattern "h" is logged, the node is
		    // disposed and false is returned. Nodes already built for earlier intervals or groups
		    // stay in the document.
		    if (errorFlag) {
			MessageFormat mf = new MessageFormat(resources_.getString("h"));
			StringBuffer args = new StringBuffer();
			
			args.append(getNode().getElement().getNodeName());
			if (getNode().getElementId() != null
			    && !getNode().getElementId().equals(""))
			    args.append(" ").append("id")
				.append("=\"").append(getNode().getElementId())
				.append("\"");
			
			log(3, 0,
			    mf.format(new Object[] { args }),
			    getNode().getElement());
			
			getNode().dispose();
			
			if (debug)
			    log(1, 0,
				"UseMediaGroupElement.doTimingMapping() - exiting success=false");
			
			return false;
		    }
		    
		    // For each ElasId of the interval, the insert mapping runs before the delete mapping;
		    // the first failure stops the rest.
		    Vector vec2 = ai.getElasIds();

		    Enumeration enum2 = vec2.elements();

		    while (enum2.hasMoreElements()) {
			boolean success;
			ElasId xmtoStartTime = (ElasId) enum2.nextElement();

			success = createInsertMapping(xmtoStartTime);
			if (!success) {
			    if (debug)
				log(1, 0,
				    "UseMediaGroupElement.doTimingMapping() - exiting success=false");
			    
			    return success;
			}
			success = createDeleteMapping(xmtoStartTime);
			if (!success) {
			    if (debug)
				log(1, 0,
				    "UseMediaGroupElement.doTimingMapping() - exiting success=false");
			    
			    return success;
			}
		    }
		}
	    } else {
		boolean errorFlag = false;
		EventTiming telem = timingModel.getEventTiming(getNode().getKey());
		if (telem == null) {
		    errorFlag = true;
		}
		TimeValue tvBegin = null;
		TimeValue tvRepeatDur = null;
		TimeValue tvRepCount = null;
		TimeValue tvRepeatDelay = null;
		TimeValue tvRepeatEnd = null;
		TimeValue tvRepeatBegin = null;
		TimeValue tvEnd = null;
		
		if ( !errorFlag ) {
		    tvBegin = telem.getSceneInsertTime();
		    // The local names differ from the getters: tvRepeatDur is the observed begin time,
		    // tvRepCount the begin event, tvRepeatDelay the scene delete time, tvRepeatEnd the
		    // fill end time, tvRepeatBegin the end event and tvEnd the simple duration.
		    tvRepeatDur = telem.getObservedBeginTime();
		    tvRepCount = telem.getBeginEvent();
		    tvRepeatDelay = telem.getSceneDeleteTime();
		    tvRepeatEnd = telem.getFillEndTime();
		    tvRepeatBegin = telem.getEndEvent();
		    tvEnd = telem.getSimpleDuration();
		}
		// When telem is null, all values stay null and this test sets the flag again; it also
		// requires a type-1 scene insert time.
		if (tvRepeatDelay == null || tvEnd == null || !(tvBegin != null
		    && tvBegin.getType() == 1)) {
		    
		    errorFlag = true;
		}
		
		if (!errorFlag) {
		    switch (tvRepeatDelay.getType()) {
		    case 1:
		    case 9:
			break;
		    default:
			errorFlag = true;
		    }
		}
		if (!errorFlag) {
		    switch (tvEnd.getType()) {
		    case 1:
		    case 9:
			break;
		    default:
			errorFlag = true;
		    }
		}
		if (!errorFlag) {
		    // A resolved begin needs a type-1 observed begin time. An unresolved begin needs a
		    // type-11 begin event with three operands: [0] type 1, [1] type 1 or 9, and [2] type 4
		    // with one of the listed kinds. Operand [2]'s reference must resolve to a PathProvider
		    // that is also a TimingElement; a null reference means this node.
		    if (telem.isBeginResolved()) { // is resolved
			if (tvRepeatDur == null
			    || tvRepeatDur.getType() != 1) {
			    errorFlag = true;
			}
		    } else
			if (tvRepCount != null
			    && tvRepCount.getType() == 11) {
			Vector vals = tvRepCount.getOperands();
			
			if (vals.size() != 3) {
			    errorFlag = true;
			} else {
			    TimeValue tv = null;
			    
			    tv = (TimeValue) vals.get(0);
			    if (tv.getType() != 1) {
				errorFlag = true;
			    }
			    tv = (TimeValue) vals.get(1);
			    switch (tv.getType()) {
			    case 1:
			    case 9:
				break;
			    default:
				errorFlag = true;
			    }
			    
			    tv = (TimeValue) vals.get(2);
			    if (tv.getType() != 4) {
				errorFlag = true;
			    } else {
				switch (tv.getKind()) {
				case 0:
				case 3:
				case 4:
				case 11:
				case 15:
				case 16:
				    break;
				default:
				    errorFlag = true;
				}
				String refName = tv.getReference();
				Object refObj = null;
				if (refName == null) {
				    refObj = getNode();
				} else {
				    refObj = getNode().getIdMap().get(refName);
				}
				if (refObj == null
				    || !(refObj instanceof PathProvider)
				    || !(refObj instanceof TimingElement)) {
				    
				    errorFlag = true;
				}
			    }
			}
		    } else {
			errorFlag = true;
		    }
		}
		
		if (!errorFlag) {
		    // The end is checked the same way: a resolved end needs a fill end of type 1 or 9, and
		    // an unresolved end needs a type-11 end event of the same three-operand shape.
		    if (telem.isEndResolved()) { // is resolved
			if (tvRepeatEnd == null) {
			    errorFlag = true;
			} else {
			    switch (tvRepeatEnd.getType()) {
			    case 1:
			    case 9:
				break;
			    default:
				errorFlag = true;
			    }
			}
		    } else
			if (tvRepeatBegin != null
			    && tvRepeatBegin.getType() == 11) {
			Vector vals = tvRepeatBegin.getOperands();
			
			if (vals.size() != 3) {
			    errorFlag = true;
			} else {
			    TimeValue tv = null;
			    
			    tv = (TimeValue) vals.get(0);
			    if (tv.getType() != 1) {
				errorFlag = true;
			    }
			    tv = (TimeValue) vals.get(1);
			    switch (tv.getType()) {
			    case 1:
			    case 9:
				break;
			    default:
				errorFlag = true;
			    }
			    tv = (TimeValue) vals.get(2);
			    if (tv.getType() != 4) {
				errorFlag = true;
			    } else {
				switch (tv.getKind()) {
				case 0:
				case 3:
				case 4:
				case 11:
				case 15:
				case 16:
				    break;
				default:
				    errorFlag = true;
				}
				String refName = tv.getReference();
				Object refObj = null;
				if (refName == null) {
				    refObj = getNode();
				} else {
				    refObj = getNode().getIdMap().get(refName);
				}
				if (refObj == null
				    || !(refObj instanceof PathProvider)
				    || !(refObj instanceof TimingElement)) {
				    
				    errorFlag = true;
				}
			    }
			}
		    } else {
			errorFlag = true;
		    }
		}
		
		// Any failed event check logs the "h" message, disposes the node and returns false,
		// exactly like the interval branch.
		if (errorFlag) {
		    MessageFormat mf = new MessageFormat(resources_.getString("h"));
		    StringBuffer args = new StringBuffer();
		    
		    args.append(getNode().getElement().getNodeName());
		    if (getNode().getElementId() != null
			&& !getNode().getElementId().equals(""))
			args.append(" ").append("id")
			    .append("=\"").append(getNode().getElementId())
				.append("\"");
		    
		    log(3, 0,
			mf.format(new Object[] { args }),
			getNode().getElement());
		    
		    getNode().dispose();
		    
		    if (debug)
			log(1, 0,
			    "UseMediaGroupElement.doTimingMapping() - exiting success=false");
		    
		    return false;
		}
		
		// Event timing has a single ElasId, which is mapped with insert first, then delete.
		ElasId eid = telem.getElasId();
		
		boolean success;
		success = createInsertMapping(eid);
		if (!success) {
		    if (debug)
			log(1, 0,
			    "UseMediaGroupElement.doTimingMapping() - exiting success="
			    + success);
	    
		    return success;
		}
		success = createDeleteMapping(eid);
		if (!success) {
		    if (debug)
			log(1, 0,
			    "UseMediaGroupElement.doTimingMapping() - exiting success="
			    + success);
	    
		    return success;
		}
	    }
	}

	// Reaching this point means every group and every ElasId was mapped successfully.
	if ( debug ) log ( 1, 0, "UseMediaGroupElement.doTimingMapping() - exiting success=true");
        return true;
    }

    /**
     * Appends an OrderedGroup that USEs the defs id of the used element. It always returns true,
     * so the callers' failure branches are never taken because of this method.
     */
    public boolean createUseGroup(Element parentUseGroup, ElasId eid) {
        Document doc = getNode().getDocument();

        Element orderedGroupUse = doc.createElement ("OrderedGroup");
        orderedGroupUse.setAttribute("USE", userUse_.getUsedElement().getDefsId());
        parentUseGroup.appendChild(orderedGroupUse);

       return true;
}

    /**
     * Initializes the rule with the node that is to
     * be converted.
     */
    public void init (XmtoToXmtaConverter converter,
		      XmtoNode node) throws Exception {
	// super.init runs before the type check, so a node that is not a UseElement is already passed
	// to the base class when the exception with an empty message is thrown.
	super.init(converter, node);
	if (!(node instanceof UseElement)) {
	    if (debug) log (1, 0,
		"UseMediaGroupElement.init() - element=" + node + " is not an instance of use");
	    throw new Exception("");
	}
	userUse_ = (UseElement)node;
	if (debug) log (1, 0,
	    "UseMediaGroupElement.init() - treeUse_ =" + userUse_);
    }

    /**
     * Creates a transition out and transition in
     * if necessary.
     */
    private void appendProvidedNodes( ElasId eid,
        TimeValue duration, Node appendToNode ) {
        // A null transition mapper means no transition nodes are added for any ElasId.
        TransitionMapper tmapper =
            this.userUse_.getConverter().getTransitionMapper();

        if ( tmapper == null ) {
            // never map transitions.
            return;
        }

        // The mapper's nodes are appended in array order to the given parent; a null array appends
        // nothing.
        Node[] nodes = tmapper.map( this.userUse_, eid, duration);

        if ( nodes != null ) {
            for( int i=0, len = nodes.length; i < len; i++ ) {
                appendToNode.appendChild ( nodes[i] );
            }
        }

    }

    /**
     * Wraps the base string in tags, e.g. base text X gives
     * <UseMediaGroupElement>X</UseMediaGroupElement>.
     */
    public String toString() {
        return new StringBuffer("<UseMediaGroupElement>")
            .append(super.toString())
            .append("</UseMediaGroupElement>")
            .toString();
    }
}
