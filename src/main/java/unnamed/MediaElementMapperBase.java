/*
 * Converts the timing of one media element into scene commands in a DOM document: for each
 * appearance, identified by an ElasId, it builds a timed par that inserts a nested node tree under
 * the enclosing group, and a matching par or conditional that removes it again. apply calls
 * doTimingMapping, which validates each timing group's active intervals or its event timing and
 * then runs createInsertMapping before createDeleteMapping for every ElasId, returning at the
 * first mapping that fails. Begins and ends driven by events are wired through Conditional,
 * Valuator, TimeSensor and ROUTE elements by the static helpers createEndEventDeleteMapping,
 * createSensorEventMapping and createSensorEventMappingEvent. A subclass supplies the media node
 * itself through createMediaMapping. init must run first, because it sets the mediaElement field
 * whose name getters tie the insert and delete commands together, and on first use it loads
 * optional filler classes into static fields shared by all instances.
 */
package unnamed;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * Subclasses add only the media node through createMediaMapping; the timing, grouping and event
 * wiring are shared here. An instance is bound to its node by init, not by the constructor.
 */
public abstract class MediaElementMapperBase extends AbstractMapper
{
    /**
     * Gates every level-1 trace call. It is static so that the static helpers can check it too;
     * having no instance, they log through the reportError of the node passed to them.
     */
    private static boolean debugEnabled = false;
    /**
     * Set by init to the node being converted. The name getters called on it (group, switch,
     * insert, conditional, temporal names and so on) take the same ElasId in both the insert and
     * the delete mapping, which is how a Delete finds the node an earlier Insert defined.
     */
    private FieldNode mediaElement;
    /**
     * Shared by all instances and set before either class lookup is tried, so a lookup that fails
     * is not retried by later instances.
     */
    private static boolean initialized = false;          // initialized list of classes
    /**
     * Stays null if the lookup fails; createInsertMapping then skips both transformation filler
     * steps.
     */
    private static Class transformationClass = null;    // video transformation filler
    /**
     * Stays null if the lookup fails; createInsertMapping then skips the hotspot filler step.
     */
    private static Class hotspotClass = null;           // hotspot filler
    /**
     * Loaded once when the class initializes, for the default locale. Keys "c" (no enclosing
     * group) and "h" (failed timing validation) are read from it. A missing bundle makes getBundle
     * throw, which fails class initialization.
     */
    private static ResourceBundle messages = ResourceBundle.getBundle("xmto2xmta.resources.Xmto2XmtaRes", Locale.getDefault());

    /**
     * Does nothing; the converter and node are supplied later through init.
     */
    public MediaElementMapperBase()
    {
    }

    /**
     * Schedules the removal of one appearance. It picks a delete time, finds the enclosing group,
     * and adds a leading par at that time that deletes the appearance's OrderedGroup and, when the
     * group tracks positions, its entry in the parent's order field. It returns false when the
     * event wiring fails, or when no group is found, in which case the node is also disposed.
     */
    public boolean createDeleteMapping(ElasId elasId)
    {
        if (debugEnabled) log(1, 0, "MedMediaElement.createDeleteMapping() - entered");

        // Same group lookup as createInsertMapping; elementAt throws
        // ArrayIndexOutOfBoundsException if the group index is out of range.
        TimingModel timingModel = getNode().getConverter().getTimeScheduler();
        TimingGroup timingGroup = (TimingGroup) timingModel.getTimingGroups(elasId.getKey()).elementAt(elasId.getGroupIndex());
        Vector intervals = timingGroup.getIntervals();

        TimeValue deleteTime = null;
        // A group with intervals is treated as scheduled timing; an empty group means the element
        // is driven by event timing.
        if (intervals.size() > 0) { // Deterministic
            // For a deterministic node no delete par is built at all; success is returned before
            // any delete time is chosen or any group is looked up.
            if (timingModel.isDeterministic(getNode())) {
                return true;
            }

            ActiveInterval activeInterval = (ActiveInterval)intervals.elementAt(elasId.getIntervalIndex());
            int repeatIndex = elasId.getRepeatIndex();
            // The last repeat is removed at the interval's fill end. Any earlier repeat n is
            // removed at repeat time n, which is also where createInsertMapping inserts repeat
            // n+1. With repeat times r0 and r1 and three elasIds, repeat 1 is removed at r1 and
            // repeat 2 at the fill end.
            if (activeInterval.getElasIds().size()-1 == repeatIndex) { // last elasId
                deleteTime = activeInterval.getFillEndTime();
            } else {
                deleteTime = (TimeValue) activeInterval.getRepeatTimes().elementAt(repeatIndex);
            }
        } else { // Event timing
            // For event timing the delete time is the scene delete time, and
            // createEventDeleteMapping first adds the conditional wiring for ends that depend on
            // events. If that wiring fails, nothing further is built.
            EventTiming eventTiming = timingModel.getEventTiming(getNode().getKey());
            deleteTime = eventTiming.getSceneDeleteTime();
            if (!createEventDeleteMapping(elasId)) {
                return false;
            }
        }

        // A delete time of type 9 ends the method with success and no Delete element; the trace
        // text labels this path as media never deleted from the scene.
        if (deleteTime.getType() == 9) {
            if (debugEnabled) log(1, 0, "MedMediaElement.createDeleteMapping() - exiting Media never deleted from scene success=true");

            return true;
        }

        // Find the enclosing group element

        org.w3c.dom.Document document = (org.w3c.dom.Document) getNode().getDocument();
        // The group is found as in createInsertMapping. Without a reference id it is the nearest
        // GroupElementInfo among the ancestors; with one, the id map entry is used.
        GroupElementInfo groupElementInfo = null;

        String refId = mediaElement.getReferenceId();
        if (refId == null || refId.equals("")) {
            TreeNode2 node = (TreeNode2) getNode().getParent();
            while (node != null) {
                if (node instanceof GroupElementInfo) {
                    groupElementInfo = (GroupElementInfo) node;
                    break;
                }
                node = node.getParent();
            }
        } else {
            // An id that maps to anything other than a GroupElementInfo, or to nothing, leaves the
            // group null and takes the same error path as a missing ancestor.
            Object refObject = getNode().getIdMap().get(refId);
            if (refObject instanceof GroupElementInfo) {
                groupElementInfo = (GroupElementInfo) refObject;
            }
        }

        // Error path: the message from key "c" gets a description such as video id="v1" (just
        // video when the id is null or empty), is logged at level 3 against the element, and the
        // node is disposed before false is returned.
        if (groupElementInfo == null) {
            MessageFormat msg = new MessageFormat(messages.getString("c"));
            StringBuffer elementDesc = new StringBuffer();
            elementDesc.append(getNode().getElement().getNodeName());
            String elementId = getNode().getElementId();
            if (elementId != null && !elementId.equals("")) {
                elementDesc.append(" ").append("id").append("=\"").append(elementId).append("\"");
            }
            log(3, 0, msg.format(new Object[] {elementDesc}), getNode().getElement());
            // Remove the MedMediaElement from the XML Tree - bad association
            getNode().dispose();
            if (debugEnabled) log(1, 0, "MedMediaElement.createDeleteMapping() - exiting success=false");
            return false;
        }

        // The unique id is resolved for the parent's ElasId, so each instance of a repeated parent
        // group gets its own target. It is used only by the order-field Delete.
        ElasId parentElasId = timingGroup.getParentElasId();
        String parentUniqueId = groupElementInfo.getUniqueId(parentElasId);

        // Uses the same getGroupName(elasId) that createInsertMapping gives as the DEF of the
        // appearance's OrderedGroup, so this Delete removes that node.
        String deleteNodeName = mediaElement.getGroupName(elasId);

        // The par's begin is the delete time formatted by TimeFormat. It is registered through
        // addLeadingNode on the media element.
        Element deleteRootElement = document.createElement("par");
        deleteRootElement.setAttribute("begin", TimeFormat.format(deleteTime.getValue()));
        mediaElement.addLeadingNode((org.w3c.dom.Node) deleteRootElement);
        
        Element parentElement = deleteRootElement;
        Element deleteParentElement;

        // This first Delete is always added; the optional one below targets the parent group
        // rather than the media.
        deleteParentElement = document.createElement("Delete");
        deleteParentElement.setAttribute("atNode", deleteNodeName);
        parentElement.appendChild(deleteParentElement);

        // For groups that keep an order field, the appearance's slot is removed at the position
        // that getDeletePosition reports for this ElasId. This undoes the order Insert at END made
        // by createInsertMapping.
        if (groupElementInfo.usesDeletePositions()) {
            parentElement = deleteRootElement;
            deleteParentElement = document.createElement("Delete");
            deleteParentElement.setAttribute("atNode", parentUniqueId);
            deleteParentElement.setAttribute("atField", "order");
            parentElement.appendChild(deleteParentElement);
            deleteParentElement.setAttribute("position", String.valueOf(groupElementInfo.getDeletePosition(elasId)));
        }

        if (debugEnabled) log(1, 0, "MedMediaElement.createDeleteMapping() - exiting success=true");
        return true;
    }

    /**
     * Builds an end that depends on an event. An optional end Conditional (only for a positive end
     * offset) holds a TimeSensor whose isActive routes to reverseActivate of parentNodeName, and a
     * Valuator is appended under parentElement. A second-node par at insertTime routes the
     * valuator's outSFBool to activate either parentNodeName directly or the end conditional. The
     * valuator's name is then passed to createSensorEventMapping, whose result is returned.
     */
    public static boolean createEndEventDeleteMapping(XmtoNode elementNode, String conditionalNodeName, TimeValue insertTime, TimeValue deleteTimeValue, Element parentElement, String parentNodeName, TimeValue endTimeValue)
    {
        if (debugEnabled) elementNode.reportError(1, 0, "MedMediaElement.createEndEventDeleteMapping() - entered");

        org.w3c.dom.Document document = (org.w3c.dom.Document) elementNode.getDocument();
        Hashtable nameTable = elementNode.getNameMap();

        // Only a positive offset adds the delay stage. With 0 or a negative value the valuator
        // activates parentNodeName directly.
        long endTime = endTimeValue.getValue();

        String endConditionalName = IdManager.nextId(12);

        // The conditional is appended to parentElement, so it lives inside whatever Insert the
        // caller placed there.
        if (endTime > 0) {
            Element conditionalElement = document.createElement("Conditional");
            conditionalElement.setAttribute("DEF", endConditionalName);
            nameTable.put(endConditionalName, conditionalElement);
            parentElement.appendChild(conditionalElement);

            // When activated, the buffer inserts the TimeSensor and its ROUTE into
            // conditionalNodeName and then deletes this end conditional; that Delete is appended
            // after the Insert.
            org.w3c.dom.Node bufferNode = (org.w3c.dom.Node) conditionalElement.appendChild(document.createElement("buffer"));
            Element endInsertElement = document.createElement("Insert");
            endInsertElement.setAttribute("atNode", conditionalNodeName);
            bufferNode.appendChild(endInsertElement);

            // The cycleInterval equals the end offset, so reverseActivate of parentNodeName is
            // driven by the sensor's isActive over that span.
            Element timeSensorElement = document.createElement("TimeSensor");
            String timeSensorName = IdManager.nextId(10);
            timeSensorElement.setAttribute("DEF", timeSensorName);
            timeSensorElement.setAttribute("cycleInterval", TimeFormat.format(endTime));
            nameTable.put(timeSensorName, timeSensorElement);
            endInsertElement.appendChild(timeSensorElement);

            Element timeSensorRouteElement = document.createElement("ROUTE");
            timeSensorRouteElement.setAttribute("fromField", "isActive");
            timeSensorRouteElement.setAttribute("fromNode", timeSensorName);
            timeSensorRouteElement.setAttribute("toField", "reverseActivate");
            timeSensorRouteElement.setAttribute("toNode", parentNodeName);
            endInsertElement.appendChild(timeSensorRouteElement);

            Element deleteEndConditionalElement = document.createElement("Delete");
            deleteEndConditionalElement.setAttribute("atNode", endConditionalName);
            bufferNode.appendChild(deleteEndConditionalElement);
        }

        // Build a valuator to control the insert

        Element valuatorElement = document.createElement("Valuator");
        // With Factor1 0 and Offset1 1 the valuator's output does not depend on its input, so any
        // incoming event yields the same true outSFBool that triggers the activation below.
        String valuatorName = IdManager.nextId(13);
        valuatorElement.setAttribute("DEF", valuatorName);
        nameTable.put(valuatorName, valuatorElement);
        valuatorElement.setAttribute("Factor1", "0");
        valuatorElement.setAttribute("Offset1", "1");
        parentElement.appendChild(valuatorElement);

        // The par begins at insertTime and is registered as a second node; its ROUTE from the
        // valuator is added by an Insert with no atNode.
        Element valuatorParElement = document.createElement("par");
        valuatorParElement.setAttribute("begin", TimeFormat.format(insertTime.getValue()));
        elementNode.addSecondNode((org.w3c.dom.Node) valuatorParElement);

        org.w3c.dom.Node valuatorParNode = (org.w3c.dom.Node) valuatorParElement;
        org.w3c.dom.Node insertNode = document.createElement("Insert");
        valuatorParNode.appendChild(insertNode);

        Element insertRouteElement = document.createElement("ROUTE");
        insertRouteElement.setAttribute("fromField", "outSFBool");
        insertRouteElement.setAttribute("fromNode", valuatorName);
        insertRouteElement.setAttribute("toField", "activate");
        // Target choice: with no delay stage the valuator activates parentNodeName itself;
        // otherwise it activates the end conditional, which starts the TimeSensor.
        if (endTime <= 0) {
            insertRouteElement.setAttribute("toNode", parentNodeName);
        } else {
            insertRouteElement.setAttribute("toNode", endConditionalName);
        }
        insertNode.appendChild(insertRouteElement);

        // Create the mapping

        String refId = endTimeValue.getReference();
        // With no reference the element itself is the event source; otherwise the id map entry is
        // used. The cast throws ClassCastException for an entry that is not a PathProvider, while
        // a null entry reaches createSensorEventMapping, which rejects it.
        PathProvider endElement = null;
        if (refId == null) {
            endElement = (PathProvider) elementNode;
        } else {
            endElement = (PathProvider) elementNode.getIdMap().get(refId);
        }

        // isEndEvent is true, so each par built by createSensorEventMappingEvent is added as a
        // second node of elementNode.
        boolean success = createSensorEventMapping(elementNode, true, valuatorName, insertTime, deleteTimeValue, endElement, endTimeValue, conditionalNodeName);
        if (success == false) {
            if (debugEnabled) elementNode.reportError(1, 0, "MedMediaElement.createEndEventDeleteMapping() - exiting success=" + success);

            return success;
        }

        if (debugEnabled) elementNode.reportError(1, 0, "MedMediaElement.createEndEventDeleteMapping() - exiting success=true");
        return true;
    }

    /**
     * Adds the removal for event timing when an end still depends on an event. A par at the scene
     * insert time inserts, at the appearance's insert name, a Conditional whose buffer deletes the
     * appearance's inner Switch. End wiring then activates that Conditional: one chain for a begin
     * event plus simple duration and one for an end event; both may be added.
     */
    public boolean createEventDeleteMapping(ElasId elasId)
    {
        if (debugEnabled) log(1, 0, "MedMediaElement.createEventDeleteMapping() - entered");

        org.w3c.dom.Document document = (org.w3c.dom.Document) getNode().getDocument();
        Hashtable nameTable = getNode().getNameMap();

        TimingModel timingModel = getNode().getConverter().getTimeScheduler();
        EventTiming eventTiming = timingModel.getEventTiming(getNode().getKey());

        TimeValue simpleDuration = eventTiming.getSimpleDuration();
        TimeValue eventInsertTime = eventTiming.getSceneInsertTime();
        TimeValue eventDeleteTime = eventTiming.getSceneDeleteTime();

        // Nothing to wire when the end is resolved and the end cannot come from the begin event
        // plus duration. That happens when the begin is resolved or the simple duration is not of
        // type 1. It returns true with no elements added.
        if (eventTiming.isEndResolved() && (eventTiming.isBeginResolved() || simpleDuration.getType() != 1)) {
            if (debugEnabled) log(1, 0, "MedMediaElement.createEventDeleteMapping() - exiting no end events  success=true");

            return true;
        }

        // Scheduled at the scene insert time, so the removal conditional exists from the moment
        // the media can be shown.
        Element deleteParElement = document.createElement("par");
        deleteParElement.setAttribute("begin", TimeFormat.format(eventInsertTime.getValue()));
        getNode().addLeadingNode((org.w3c.dom.Node) deleteParElement);

        Element deleteElement = document.createElement("Insert");
        String insertName = mediaElement.getInsertName(elasId);
        deleteElement.setAttribute("atNode", insertName);
        // doTimingMapping runs createInsertMapping first, and that call already maps this name to
        // the OrderedGroup it built. In that case the entry is kept and this Insert element is not
        // registered.
        if (!nameTable.containsKey(insertName)) nameTable.put(insertName, deleteElement);
        deleteParElement.appendChild(deleteElement);

        Element conditionalElement = document.createElement("Conditional");
        // The Conditional's DEF is what the end wiring targets as parentNodeName when it calls
        // createEndEventDeleteMapping.
        String conditionalNodeName = mediaElement.getConditionalName(elasId);
        conditionalElement.setAttribute("DEF", conditionalNodeName);
        nameTable.put(conditionalNodeName, conditionalElement);
        deleteElement.appendChild(conditionalElement);

        org.w3c.dom.Node bufferNode = (org.w3c.dom.Node) conditionalElement.appendChild(document.createElement("buffer"));
        // Uses getSwitchName(elasId), the DEF of the inner Switch built by createInsertMapping, so
        // running this buffer removes the appearance's displayed subtree.
        Element activatingSwitchElement = document.createElement("Delete");
        activatingSwitchElement.setAttribute("atNode", mediaElement.getSwitchName(elasId));
        bufferNode.appendChild(activatingSwitchElement);

        // An unresolved begin with a type-1 simple duration ends at the begin event's offset plus
        // that duration. The offset is the third operand of the begin event, which doTimingMapping
        // has checked to be a three-operand value whose last operand is of type 4.
        if (!eventTiming.isBeginResolved() && simpleDuration.getType() == 1) {
            boolean success;
            TimeValue compoundTime = eventTiming.getBeginEvent();
            Vector compoundOperands = compoundTime.getOperands();
            TimeValue offsetTime = (TimeValue) compoundOperands.get(2);
            offsetTime = offsetTime.plus(simpleDuration);

            success = createEndEventDeleteMapping(getNode(), insertName, eventInsertTime, eventDeleteTime, deleteElement, conditionalNodeName, offsetTime);
            if (success == false) {
                if (debugEnabled) log(1, 0, "MedMediaElement.createEventDeleteMapping() - exiting success=" + success);

                return success;
            }
        }

        // An unresolved end uses the end event's own third operand unchanged. Each call appends
        // its own valuator, and a conditional when needed, under the Insert built above.
        if (!eventTiming.isEndResolved()) {
            boolean success;
            TimeValue compoundTime = eventTiming.getEndEvent();
            Vector compoundOperands = compoundTime.getOperands();
            TimeValue offsetTime = (TimeValue) compoundOperands.get(2);

            success = createEndEventDeleteMapping(getNode(), insertName, eventInsertTime, eventDeleteTime, deleteElement, conditionalNodeName, offsetTime);
            if (success == false) {
                if (debugEnabled) log(1, 0, "MedMediaElement.createEventDeleteMapping() - exiting success=" + success);

                return success;
            }
        }

        if (debugEnabled) log(1, 0, "MedMediaElement.createEventDeleteMapping() - exiting success=true");
        return true;
    }

    /**
     * Appends to the par an Insert under the scene root lookup node holding a TemporalTransform of
     * that duration with a fixed scalability of 1.0 1.0, and a TemporalGroup with meet true and
     * neither costart nor coend that USEs this transform first and the given timing node second;
     * the children keep that order. Returns the TemporalGroup.
     */
    private Element appendMeetGroup(Element parElement, long duration, Element timingNode)
    {
        // The new DEF names below are put in the node's name map, so the USE elements built here
        // can refer to them.
        org.w3c.dom.Document document = (org.w3c.dom.Document) getNode().getDocument();
        Hashtable nameTable = getNode().getNameMap();

        SceneDescriptionXml sceneDescription = null;
        // The search starts at the media element's parent and stops at the first
        // SceneDescriptionXml. If there is none, rootLookupNode stays null and is still set as the
        // Insert's atNode.
        TreeNode2 treeNode = (TreeNode2) mediaElement.getParent();
        while (treeNode != null) {
            if (treeNode instanceof SceneDescriptionXml) {
                sceneDescription = (SceneDescriptionXml) treeNode;
                break;
            }
            treeNode = treeNode.getParent();
        }

        String rootLookupNode = null;
        if (sceneDescription != null) {
            rootLookupNode = sceneDescription.getLookupKey6();
        }

        // The Insert is appended to the par handed in, so each meet group becomes a sibling of the
        // main Insert in the same par.
        Element insertElement = document.createElement("Insert");
        insertElement.setAttribute("atNode", rootLookupNode);
        parElement.appendChild(insertElement);

        Element transformElement = document.createElement("TemporalTransform");
        String temporalNodeName = IdManager.nextId(55);

        transformElement.setAttribute("DEF", temporalNodeName);
        nameTable.put(temporalNodeName, transformElement);
        transformElement.setAttribute("optimalDuration", TimeFormat.format(duration));
        transformElement.setAttribute("scalability", "1.0 1.0");
        insertElement.appendChild(transformElement);

        // The group itself is not placed inside the new transform; it is a second child of the
        // same Insert, and its children refer to both nodes by USE.
        Element temporalGroupElement = document.createElement("TemporalGroup");
        String temporalGroupNodeName = IdManager.nextId(56);
        temporalGroupElement.setAttribute("DEF", temporalGroupNodeName);
        temporalGroupElement.setAttribute("costart", "false");
        temporalGroupElement.setAttribute("coend", "false");
        temporalGroupElement.setAttribute("meet", "true");
        nameTable.put(temporalGroupNodeName, temporalGroupElement);
        insertElement.appendChild(temporalGroupElement);

        Element parentElement = (Element) temporalGroupElement.appendChild(document.createElement("children"));

        Element transformUseElement = document.createElement("TemporalTransform");
        transformUseElement.setAttribute("USE", temporalNodeName);
        parentElement.appendChild(transformUseElement);

        // The USE element copies the timing node's tag name and its DEF value, so the timing node
        // must already carry a DEF for the reference to resolve.
        Element timingUseElement = document.createElement(timingNode.getNodeName());
        timingUseElement.setAttribute("USE", timingNode.getAttribute("DEF"));
        parentElement.appendChild(timingUseElement);

        // The caller makes the returned group the next timing parent, so calls chain. Transition
        // then lead gives a transition group that USEs the transition transform and then the
        // media's TemporalTransform, and a lead group that USEs the lead transform and then that
        // transition group.
        return temporalGroupElement;
    }

    /**
     * Builds the par that shows one appearance. An Insert at the parent group's unique id holds,
     * for deterministic timing only, a TemporalTransform, then OrderedGroup, Switch, Transform2D,
     * a TouchSensor, an optional Anchor, an outer Switch, an inner group, and finally the
     * OrderedGroup that receives the media through createInsertMediaMapping. Filler classes, when
     * loaded, decorate the tree, and groups that track positions get an order-field Insert. It
     * returns false only when no enclosing group is found; otherwise it returns true.
     */
    public boolean createInsertMapping(ElasId elasId)
    {
        if (debugEnabled) log(1, 0, "MedMediaElement.createInsertMapping() - entered");

        org.w3c.dom.Document document = (org.w3c.dom.Document) getNode().getDocument();
        Hashtable nameTable = getNode().getNameMap();

        TimingModel timingModel = getNode().getConverter().getTimeScheduler();
        // elementAt throws ArrayIndexOutOfBoundsException if the ElasId's group index is out of
        // range.
        TimingGroup timingGroup = (TimingGroup ) timingModel.getTimingGroups(elasId.getKey()).elementAt(elasId.getGroupIndex());
        Vector activeIntervals = timingGroup.getIntervals();

        // The transition, lead, duration, stretch, shrink and scaling values are filled only on
        // the deterministic path and read only inside the deterministic branch further down.
        TimeValue insertTime = null;
        TimeValue beginTime = null;
        TimeValue activeDuration = null;
        TimeValue stretchTime = null;
        TimeValue shrinkTime = null;
        ScalingInfo scaling = null;
        TimeValue transitionDuration = null;
        TimeValue leadDuration = null;

        if (activeIntervals.size() > 0) {
            ActiveInterval activeInterval = (ActiveInterval) activeIntervals.elementAt(elasId.getIntervalIndex());
            // As in GroupConverter: the time handed to the transition mapper runs from the step's
            // start to the end of the interval, and a transOut starts its duration before it.
            int stepIndex = elasId.getRepeatIndex();
            // The begin value is observed begin plus active duration minus the step's start. With
            // observed begin B and active duration A, step 0 gives (B+A)-B = A; step 2 with repeat
            // times r0 and r1 gives B+A-r1. The result is what createInsertMediaMapping passes to
            // the transition mapper.
            beginTime = activeInterval.getObservedBeginTime().plus(activeInterval.getActiveDuration()).minus(stepIndex == 0
                ? activeInterval.getObservedBeginTime() : (TimeValue) activeInterval.getRepeatTimes().elementAt(stepIndex-1));

            // A deterministic appearance is inserted at time 0, and its placement in time is
            // carried by the TemporalTransform's attributes instead of the par's begin.
            if (timingModel.isDeterministic(getNode())) {
                insertTime = new TimeValue(0);

                transitionDuration = activeInterval.getTransitionDuration();
                leadDuration = activeInterval.getLeadDuration();
                activeDuration = activeInterval.getActiveDuration();
                stretchTime = activeInterval.getStretchTime();
                shrinkTime = activeInterval.getShrinkTime();
                scaling = activeInterval.getScaling();
            } else {    // nondeterministic
                int repeatIndex = elasId.getRepeatIndex();
                // Repeat 0 starts at the interval's observed begin time. Repeat n starts at repeat time n-1, so repeat 2 with
                // repeat times r0 and r1 is inserted at r1, the instant createDeleteMapping
                // removes repeat 1.
                if (repeatIndex == 0) {
                    insertTime = activeInterval.getObservedBeginTime();
                } else {
                    insertTime = (TimeValue) activeInterval.getRepeatTimes().elementAt(repeatIndex-1);
                }
            }
        } else { // Event timing
            // Event timing takes its begin from the observed begin and places the par at the scene
            // insert time.
            EventTiming eventTiming = timingModel.getEventTiming(getNode().getKey());

            beginTime = eventTiming.getObservedBeginTime();
            insertTime = eventTiming.getSceneInsertTime();
        }

        // Validate the insert node and return failure if necessary

        GroupElementInfo groupElementInfo = null;

        // Same search as createDeleteMapping, starting from the media element's parent and using
        // its id map.
        String refId = mediaElement.getReferenceId();
        if (refId == null || refId.equals("")) {
            TreeNode2 node = (TreeNode2) mediaElement.getParent();
            while (node != null) {
                if (node instanceof GroupElementInfo) {
                    groupElementInfo = (GroupElementInfo) node;
                    break;
                }
                node = node.getParent();
            }
        } else {
            Object refObject = mediaElement.getIdMap().get(refId);
            if (refObject instanceof GroupElementInfo) {
                groupElementInfo = (GroupElementInfo) refObject;
            }
        }

        // Error path identical to the one in createDeleteMapping: message key "c", a level-3 log
        // against the element, the node disposed, and false returned.
        if (groupElementInfo == null) {
            MessageFormat msg = new MessageFormat(messages.getString("c"));
            StringBuffer elementDesc = new StringBuffer();
            elementDesc.append(getNode().getElement().getNodeName());
            String elementId = getNode().getElementId();
            if (elementId != null && !elementId.equals("")) {
                elementDesc.append(" ").append("id").append("=\"").append(elementId).append("\"");
            }
            log(3, 0, msg.format(new Object[] {elementDesc}), getNode().getElement());
            // Remove the MedMediaElement from the XML Tree - bad association
            getNode().dispose();
            if (debugEnabled) log(1, 0, "MedMediaElement.createInsertMapping() - exiting success=false");
            return false;
        }

        // The Insert's atNode is resolved for the parent group's ElasId, so a repeated parent
        // receives each appearance in its own instance.
        ElasId parentElasId = timingGroup.getParentElasId();
        String parentUniqueId = groupElementInfo.getUniqueId(parentElasId);

        // Build the nodes

        Element insertRootElement = document.createElement("par");
        // The par is registered as a leading node before its begin is set. The attribute is placed
        // on the same element afterwards.
        mediaElement.addLeadingNode((org.w3c.dom.Node) insertRootElement);
        insertRootElement.setAttribute("begin", TimeFormat.format(insertTime.getValue()));

        // From here parentElement is the container being filled and insertParentElement the newest
        // element. The pair steps down one level at a time, building a single nested chain.
        Element parentElement = insertRootElement;
        Element insertParentElement = null;     // Part way down the left side

        insertParentElement = document.createElement("Insert");
        insertParentElement.setAttribute("atNode", parentUniqueId);
        parentElement.appendChild(insertParentElement);


        parentElement = insertParentElement;
        // Only deterministic timing gets a TemporalTransform. Without it, the OrderedGroup below
        // goes directly inside the Insert.
        if (timingModel.isDeterministic(getNode())) {
            insertParentElement = document.createElement("TemporalTransform");
            String temporalNodeName = mediaElement.getTemporalName(elasId);
            insertParentElement.setAttribute("DEF", temporalNodeName);
            nameTable.put(temporalNodeName, insertParentElement);

            // Placeholder value used when the active duration is not of type 1; it is formatted
            // into optimalDuration as is, and a non-positive duration switches scalability to the
            // raw stretch and shrink times.
            long scaledDuration = -1000;
            if (activeDuration.getType() == 1) {
                scaledDuration = (long) activeDuration.getValue();
            }
            insertParentElement.setAttribute("optimalDuration", TimeFormat.format(scaledDuration));
            // For a positive duration, a non-fixed stretch or shrink becomes a ratio to the active
            // duration. Duration 10000 with stretch 12000 and shrink 8000 gives 1.2 and 0.8; a
            // fixed side stays 1.0.
            if (scaledDuration > 0) {
                float stretchAmount = (float) 1.0;
                if (!scaling.isFixedStretch()) {
                    stretchAmount = (float)stretchTime.getValue()/(float)activeDuration.getValue();
                }
                float shrinkAmount = (float) 1.0;
                if (!scaling.isFixedShrink()) {
                    shrinkAmount = (float)shrinkTime.getValue()/(float)activeDuration.getValue();
                }
                insertParentElement.setAttribute("scalability", TimeFormat.format(stretchAmount, shrinkAmount));
            } else {
                // Without a positive duration no ratio can be formed, so both times are formatted
                // separately and joined with a space.
                insertParentElement.setAttribute("scalability", TimeFormat.format(stretchTime.getValue())  + " " + TimeFormat.format(shrinkTime.getValue()));
            }
            // The stretch and shrink modes come from the interval's ScalingInfo unchanged.
            insertParentElement.setAttribute("stretchMode", scaling.getStretchMode());
            insertParentElement.setAttribute("shrinkMode", scaling.getShrinkMode());

            // if the element is an object descriptor, then use an od url
            if (mediaElement instanceof ObjectDescriptorElement){
                String objectId = ((ObjectDescriptorElement)mediaElement).getObjectDescriptorId(elasId);
                insertParentElement.setAttribute("url", "od://"+ objectId);
            }
            parentElement.appendChild(insertParentElement);
            // The timing element is first given the TemporalTransform itself; the meet groups
            // below may replace it.
            Element timingParentElement = insertParentElement;

            // From here on the chain continues inside the transform's children, so the
            // OrderedGroup below is nested in the TemporalTransform.
            parentElement = (Element) insertParentElement.appendChild(document.createElement("children"));
            insertParentElement = parentElement;

            // A transition plays first: from here on, the timing element attaches to the
            // TemporalGroup that USEs the transition transform and then the media's own transform.
            if (transitionDuration.getValue() > 0) {
                timingParentElement = appendMeetGroup(insertRootElement, transitionDuration.getValue(), timingParentElement);
            }

            // A begin after the node's place in its step: as for a time container, a lead
            // TemporalTransform of that length plays first in a meet group, which the timing
            // element then takes instead.
            if (leadDuration.getValue() > 0) {
                timingParentElement = appendMeetGroup(insertRootElement, leadDuration.getValue(), timingParentElement);
            }
        
            // Find a timing Element and let it contribute a node

            TreeNode2 timingNode = mediaElement.getParent();
            // The nearest TimingElement ancestor of the media element receives the final timing
            // parent through attachTimingElement. If there is none, no timing node is attached.
            TimingElement timingElement = null;
            while (timingNode != null) {
                if (timingNode instanceof TimingElement) {
                    timingElement = (TimingElement) timingNode;
                    break;
                }
                timingNode = timingNode.getParent();
            }

            if (timingElement != null) {
                timingElement.attachTimingElement(timingParentElement);
            }
        }

        // Both paths meet here. parentElement becomes the transform's children element on the
        // deterministic path and the Insert otherwise.
        parentElement = insertParentElement;
        insertParentElement = document.createElement("OrderedGroup");
        String orderedGroupNodeName = mediaElement.getGroupName(elasId);
        insertParentElement.setAttribute("DEF", orderedGroupNodeName);
        nameTable.put(orderedGroupNodeName, insertParentElement);
        parentElement.appendChild(insertParentElement);

        parentElement = (Element) insertParentElement.appendChild(document.createElement("children"));
        // The inner Switch's DEF is the name that createEventDeleteMapping deletes to remove the
        // appearance.
        insertParentElement = document.createElement("Switch");
        String switchNodeName = mediaElement.getSwitchName(elasId);
        insertParentElement.setAttribute("DEF", switchNodeName);
        // whichChoice 0 selects the single choice element built next.
        insertParentElement.setAttribute("whichChoice", "0");
        nameTable.put(switchNodeName, insertParentElement);
        parentElement.appendChild(insertParentElement);
        Element switchElement = insertParentElement;

        parentElement = (Element) insertParentElement.appendChild(document.createElement("choice"));
        // The Transform2D is the node passed to the transformation filler, together with the inner
        // Switch.
        insertParentElement = document.createElement("Transform2D");
        String transform2DNodeName = mediaElement.getTransformName(elasId);
        insertParentElement.setAttribute("DEF", transform2DNodeName);
        nameTable.put(transform2DNodeName, insertParentElement);
        parentElement.appendChild(insertParentElement);

        // fill in the video transformation here

        if (transformationClass != null) {
            // Only the first TransformationNode child gets a filler, and the loop stops after that
            // attempt even if it throws. Each call makes a new filler instance, and any exception
            // is dropped and shown only in the debug log.
            Enumeration children = (Enumeration) getNode().getChildren().elements();
            // Loop over the node's children, looking for a TransformationNode child.
            XmtoNode child = null;
            while (children.hasMoreElements()) {
                child = (XmtoNode) children.nextElement();
                if (child instanceof TransformationNode) {
                    try {
                        // newInstance needs an accessible no-argument constructor, and the cast
                        // requires the loaded class to implement AppearanceFiller. Both kinds of
                        // failure are caught below.
                        AppearanceFiller appearanceFiller = (AppearanceFiller) transformationClass.newInstance();
                        appearanceFiller.fillInTextureTransform((XmtoNode)child, switchElement, insertParentElement, null);
                    } catch (Exception e) {
                        if (debugEnabled) log(1, 0, "MedMediaElement.createInsertMapping() - Unable to create object=MedTransformation exception=" + e);
                    }
                    break;
                }
            }
        }

        // The Transform2D's children element holds the TouchSensor and then either the Anchor or
        // the outer Switch.
        parentElement = insertParentElement;
        insertParentElement = document.createElement("children");
        parentElement.appendChild(insertParentElement);

        // Create the touch sensor element

        parentElement = insertParentElement;
        // The TouchSensor starts disabled. createSensorEventMappingEvent ends by replacing enabled
        // with true on the node whose name it is given.
        insertParentElement = document.createElement("TouchSensor");
        String touchSensorName = mediaElement.getTouchSensorName(elasId);
        insertParentElement.setAttribute("DEF", touchSensorName);
        insertParentElement.setAttribute("enabled", "false");
        nameTable.put(touchSensorName, insertParentElement);
        parentElement.appendChild(insertParentElement);

        // Create the anchor element

        TreeNode2 anchorElement = mediaElement.getParent();
        // An Anchor is added only when the direct parent is an AnchorElement with a non-empty url.
        // Its children element then becomes the container for the outer Switch; otherwise the
        // Switch sits beside the TouchSensor.
        if (anchorElement != null && anchorElement instanceof AnchorElement) {
            AnchorElement anchorEl = (AnchorElement) anchorElement;
            String href = anchorEl.getUrl();
            if (href != null && !href.equals("")) {
                // The Anchor's DEF comes from getAnchorDefId(elasId), which
                // createInsertMediaMapping uses as the target when it activates the anchor.
                insertParentElement = document.createElement("Anchor");
                String anchorElName = anchorEl.getAnchorDefId(elasId);
                insertParentElement.setAttribute("DEF", anchorElName);
                insertParentElement.setAttribute("url", href);
                parentElement.appendChild(insertParentElement);

                // The outer Switch below is appended to this children element instead of the
                // Transform2D's children.
                parentElement = (Element) insertParentElement.appendChild(document.createElement("children"));
            }
        }

        // Build the outer switch node
        insertParentElement = document.createElement("Switch");
        // The outer Switch, with whichChoice 0, wraps the element's body in its single choice.
        String outerSwitchNodeName = mediaElement.getOuterSwitchName(elasId);
        insertParentElement.setAttribute("DEF", outerSwitchNodeName);
        insertParentElement.setAttribute("whichChoice", "0");
        nameTable.put(outerSwitchNodeName, insertParentElement);
        parentElement.appendChild(insertParentElement);

        // Build the outer switch choice node #0
        parentElement = (Element) insertParentElement.appendChild(document.createElement("choice"));
        // Choice 0 holds an OrderedGroup named by getInnerGroupName(elasId), into which the
        // element's child nodes go.
        insertParentElement = document.createElement("OrderedGroup");
        String outerSwitchOrderedGroupName = mediaElement.getInnerGroupName(elasId);
        insertParentElement.setAttribute("DEF", outerSwitchOrderedGroupName);
        nameTable.put(outerSwitchOrderedGroupName, insertParentElement);
        parentElement.appendChild(insertParentElement);

        // Attach the children to this body node
        parentElement = insertParentElement;
        insertParentElement = document.createElement("children");
        parentElement.appendChild(insertParentElement);
        // addChildNodes receives the OrderedGroup itself, not the children element just appended
        // to it.
        mediaElement.addChildNodes(parentElement, elasId);

        parentElement = insertParentElement;
        insertParentElement = document.createElement("OrderedGroup");
        // This group's DEF is the insert name. Event-timed Inserts in createInsertMediaMapping and
        // createEventDeleteMapping target it through atNode.
        String insertName = mediaElement.getInsertName(elasId);
        insertParentElement.setAttribute("DEF", insertName);
        nameTable.put(insertName, insertParentElement);
        parentElement.appendChild(insertParentElement);

        // The media node built by createMediaMapping goes into this children element.
        Element mediaParentElement = (Element) insertParentElement.appendChild(document.createElement("children"));

        // Call to add a media node
        createInsertMediaMapping(mediaParentElement, insertName, elasId, insertRootElement, beginTime);

        // Call to add hotspots
        if (hotspotClass != null) {
            // Same single-attempt pattern as the transformation filler, but for the first Marker
            // child. fillInShape receives the children element that holds the insert-name group.
            Enumeration children = (Enumeration) getNode().getChildren().elements();
            XmtoNode child = null;
            while (children.hasMoreElements()) {
                child = (XmtoNode) children.nextElement();
                if (child instanceof Marker) {
                    try {
                        AppearanceFiller appearanceFiller = (AppearanceFiller) hotspotClass.newInstance();
                        appearanceFiller.fillInShape((XmtoNode)child, elasId, (Element) parentElement);
                    } catch (Exception e) {
                        if (debugEnabled) log(1, 0, "MedMediaElement.createInsertMapping() - Unable to create class=transformation exception=" + e);
                    }
                    break;
                }
            }
        }

        // The appearance is added at the END of the parent's order field with value -1.
        // createDeleteMapping later removes it at the position reported by getDeletePosition.
        if (groupElementInfo.usesDeletePositions()) {
            // Add the media at the end of the parent's order field.
            parentElement = insertRootElement;
            insertParentElement = document.createElement("Insert");
            insertParentElement.setAttribute("atNode", parentUniqueId);
            insertParentElement.setAttribute("atField", "order");
            insertParentElement.setAttribute("position", "END");
            insertParentElement.setAttribute("value", "-1");
            parentElement.appendChild(insertParentElement);

            // Pass the order insert to the video transformation.

            if (transformationClass != null) {
                // The second transformation call passes only the order Insert, with null switch
                // and transform, so the filler can act on the order entry.
                Enumeration children = (Enumeration) getNode().getChildren().elements();
                XmtoNode child = null;
                while (children.hasMoreElements()) {
                    child = (XmtoNode) children.nextElement();
                    if (child instanceof TransformationNode) {
                        try {
                            AppearanceFiller appearanceFiller = (AppearanceFiller) transformationClass.newInstance();
                            appearanceFiller.fillInTextureTransform((XmtoNode)child, (Element) null, (Element) null, (Element)insertParentElement);
                        } catch (Exception e) {
                            if (debugEnabled) log(1, 0, "MedMediaElement.createInsertMapping() - Unable to create class=transformation exception=" + e);
                        }
                        break;
                    }
                }
            }
        }

        // Reaching this point returns true.
        if (debugEnabled) log(1, 0, "MedMediaElement.createInsertMapping() - exiting success=true");
        return true;
    }

    /**
     * Adds the media node under insertMediaParentElement. With resolved timing it does so
     * directly, plus optional anchor activation and the transition mapper's extra nodes. With
     * event timing it wraps everything in a Conditional that a valuator activates once the begin
     * event's source fires, with an optional delay stage for a positive offset. It returns false
     * if createMediaMapping or the sensor wiring fails.
     */
    private boolean createInsertMediaMapping(Element insertMediaParentElement, String groupNodeName, ElasId elasId, Element insertRootElement, TimeValue mediaBeginTime)
    {
        if (debugEnabled) log(1, 0, "MedMediaElement.createInsertMediaMapping() - entered");

        org.w3c.dom.Document document = (org.w3c.dom.Document) getNode().getDocument();
        Hashtable nameTable = getNode().getNameMap();

        // Confirm that the timing model is a resolved timing
        boolean isResolvedTiming = false;
        // Timing counts as resolved when the group has intervals, or when event timing has a
        // resolved begin.
        TimingModel timingModel = getNode().getConverter().getTimeScheduler();
        TimingGroup timingGroup = (TimingGroup ) timingModel.getTimingGroups(elasId.getKey()).elementAt(elasId.getGroupIndex());
        Vector activeIntervals = timingGroup.getIntervals();
        if (activeIntervals.size() > 0) {
            isResolvedTiming = true;
            if (debugEnabled) log(1, 0, "MedMediaElement.createInsertMediaMapping() - deterministic resolved timing");
        } else { // Event Timing
            EventTiming eventTiming = timingModel.getEventTiming(getNode().getKey());
            isResolvedTiming = eventTiming.isBeginResolved();
            if (debugEnabled) log(1, 0, "MedMediaElement.createInsertMediaMapping() - " + (isResolvedTiming?"resolved begin for":"") + " event timing");
        }

        // The anchor is auto-activated only for a parent AnchorElement with a non-empty url that
        // is not user actuated. Otherwise anchorNodeName stays null and no activation is built.
        TreeNode2 mediaObjectAnchorNode = mediaElement.getParent();
        String anchorNodeName = null;

        if (mediaObjectAnchorNode != null && mediaObjectAnchorNode instanceof AnchorElement) {
            AnchorElement anchorElement = (AnchorElement) mediaObjectAnchorNode;
            String href = anchorElement.getUrl();
            if (href != null && !href.equals("")) {
                if (!anchorElement.isUserActuated()) {
                    anchorNodeName = anchorElement.getAnchorDefId(elasId);
                }
            }
        }

        // Handle resolved timing
        if (isResolvedTiming) {
            // Connect the activation to the anchor
            if (anchorNodeName != null) {
                // The activation reuses the anchor DEF assigned in createInsertMapping.
                Element anchorElement = null;

                if (timingModel.isDeterministic(getNode())) {
                    // Build a routed insert of the duration of the media object node to anchor node 
                    anchorElement = document.createElement("Valuator");
                    // The valuator goes into the media's children element. The ROUTEs go in an
                    // Insert without atNode inside the root par.
                    String valuatorNodeName = IdManager.nextId(13);
                    anchorElement.setAttribute("DEF", valuatorNodeName);
                    nameTable.put(valuatorNodeName, anchorElement);
                    anchorElement.setAttribute("Factor1", "0");
                    anchorElement.setAttribute("Offset1", "1");
                    insertMediaParentElement.appendChild(anchorElement);

                    org.w3c.dom.Node insertValuatorExecute = (org.w3c.dom.Node)document.createElement("Insert");
                    insertRootElement.appendChild(insertValuatorExecute);

                    // Same temporal name as the TemporalTransform DEF built in
                    // createInsertMapping. Its actualDuration feeds the valuator, whose output
                    // then activates the anchor.
                    String insertTemporalNodeName = mediaElement.getTemporalName(elasId);
                    anchorElement = document.createElement("ROUTE");
                    anchorElement.setAttribute("fromField", "actualDuration");
                    anchorElement.setAttribute("fromNode", insertTemporalNodeName);
                    anchorElement.setAttribute("toField", "inSFTime");
                    anchorElement.setAttribute("toNode", valuatorNodeName);
                    insertValuatorExecute.appendChild(anchorElement);

                    anchorElement = document.createElement("ROUTE");
                    anchorElement.setAttribute("fromField", "outSFBool");
                    anchorElement.setAttribute("fromNode", valuatorNodeName);
                    anchorElement.setAttribute("toField", "activate");
                    anchorElement.setAttribute("toNode", anchorNodeName);
                    insertValuatorExecute.appendChild(anchorElement);
                } else { // non-deterministic
                    // Without a TemporalTransform, activate is simply set to true in the root par,
                    // that is, at the appearance's insert time.
                    anchorElement = document.createElement("Replace");
                    anchorElement.setAttribute("atNode", anchorNodeName);
                    anchorElement.setAttribute("atField", "activate");
                    anchorElement.setAttribute("value", "true");
                    insertRootElement.appendChild(anchorElement);
                }
            }

            // Call the mapping method for the media object
            boolean success = createMediaMapping(insertMediaParentElement, elasId);
            // The subclass builds the media node first. On failure the extra nodes are left out
            // and false is passed up.
            if (success) { // Generate this action only after the media node is physically attached to the tree
                appendExtraNodes(elasId, mediaBeginTime, insertRootElement);
            }

            if (debugEnabled) log(1, 0, "MedMediaElement.createInsertMediaMapping() - resolved timing exiting success=" + success);
            return success;
        }

        // Handle Event timing
        if (debugEnabled) log(1, 0, "MedMediaElement.createInsertMediaMapping() - event timing");

        // The begin event's third operand is the offset that doTimingMapping checked. Its value,
        // reference and kind drive the delay stage and the sensor wiring below.
        EventTiming eventTiming = timingModel.getEventTiming(getNode().getKey());
        TimeValue compoundTime = eventTiming.getBeginEvent();
        Vector compoundOperands = compoundTime.getOperands();
        TimeValue offsetTime = (TimeValue) compoundOperands.elementAt(2);

        // This Conditional holds the whole deferred insert and is appended beside the later delay
        // conditional and valuator in the media's children element.
        Element media_insertElement = document.createElement("Conditional");
        String media_conditionalNodeName = mediaElement.getMediaConditionalName(elasId);
        media_insertElement.setAttribute("DEF", media_conditionalNodeName);
        nameTable.put(media_conditionalNodeName, media_insertElement);
        insertMediaParentElement.appendChild(media_insertElement);

        // The buffer runs, in order: the anchor activation, the Insert of the media into the
        // group, the transition mapper's extra nodes, and a Delete of this Conditional.
        org.w3c.dom.Node bufferNode = (org.w3c.dom.Node) media_insertElement.appendChild(document.createElement("buffer"));

        if (anchorNodeName != null) { // Insert an activation to the anchor
            Element anchorElement = document.createElement("Replace");
            anchorElement.setAttribute("atNode", anchorNodeName);
            anchorElement.setAttribute("atField", "activate");
            anchorElement.setAttribute("value", "true");
            bufferNode.appendChild(anchorElement);
        }

        // The media is inserted at groupNodeName, the insert-name OrderedGroup built by
        // createInsertMapping.
        Element insertElement = document.createElement("Insert");
        insertElement.setAttribute("atNode", groupNodeName);
        bufferNode.appendChild(insertElement);

        // Here createMediaMapping fills the Insert inside the buffer, not the group itself. On
        // failure the extra nodes and the remaining wiring are not built.
        boolean success = createMediaMapping(insertElement, elasId);
        if (success == false) {
            if (debugEnabled) log(1, 0, "MedMediaElement.createInsertMediaMapping() - exiting success=" + success);

            return success;
        }
        // Generate this action only after the media node is physically attached to the tree
        appendExtraNodes(elasId, mediaBeginTime, bufferNode);

        // Appended last, so the conditional deletes itself after its other commands.
        Element deleteElement = document.createElement("Delete");
        deleteElement.setAttribute("atNode", media_conditionalNodeName);
        bufferNode.appendChild(deleteElement);

        // Add a delayed end condition when the event offset is positive
        long offsetValue = offsetTime.getValue();
        // The end-conditional name is fetched even when no delay stage is built, because the ROUTE
        // target below needs it when the offset is positive.
        String end_conditionalNodeName = mediaElement.getEndConditionalName(elasId);
        // A positive offset adds a Conditional that inserts a TimeSensor with cycleInterval set to
        // the offset. The sensor's isActive routes to reverseActivate of the media conditional,
        // and the end conditional then deletes itself.
        if (offsetValue > 0) {
            Element end_conditionalElement = document.createElement("Conditional");
            end_conditionalElement.setAttribute("DEF", end_conditionalNodeName);
            nameTable.put(end_conditionalNodeName, end_conditionalElement);
            insertMediaParentElement.appendChild(end_conditionalElement);

            org.w3c.dom.Node endBufferNode = (org.w3c.dom.Node) end_conditionalElement.appendChild(document.createElement("buffer"));

            Element endInsertElement = document.createElement("Insert");
            endInsertElement.setAttribute("atNode", groupNodeName);
            endBufferNode.appendChild(endInsertElement);

            Element end_timeSensorElement = document.createElement("TimeSensor");
            String end_timeSensorNodeName = mediaElement.getTimeSensorName(elasId);
            end_timeSensorElement.setAttribute("DEF", end_timeSensorNodeName);
            end_timeSensorElement.setAttribute("cycleInterval", TimeFormat.format(offsetValue));
            nameTable.put(end_timeSensorNodeName, end_timeSensorElement);
            endInsertElement.appendChild(end_timeSensorElement);

            Element routeElement = document.createElement("ROUTE");
            routeElement.setAttribute("fromField", "isActive");
            routeElement.setAttribute("fromNode", end_timeSensorNodeName);
            routeElement.setAttribute("toField", "reverseActivate");
            routeElement.setAttribute("toNode", media_conditionalNodeName);
            endInsertElement.appendChild(routeElement);

            Element delete_end_insertElement = document.createElement("Delete");
            delete_end_insertElement.setAttribute("atNode", end_conditionalNodeName);
            endBufferNode.appendChild(delete_end_insertElement);
        }

        // Build a valuator to control the insert

        Element eventTimingElement = document.createElement("Valuator");
        // The valuator's output is constant (Factor1 0, Offset1 1), so any event reaching its
        // input turns into an activation.
        String eventTimingNodeName = IdManager.nextId(13);
        eventTimingElement.setAttribute("DEF", eventTimingNodeName);
        eventTimingElement.setAttribute("Factor1", "0");
        eventTimingElement.setAttribute("Offset1", "1");
        nameTable.put(eventTimingNodeName, eventTimingElement);
        insertMediaParentElement.appendChild(eventTimingElement);

        // Build a par element with a delayed insert node to activate the valuator

        Element eventTimingParElement = document.createElement("par");
        // The activating ROUTE is added in a second-node par that begins at the scene insert time.
        TimeValue sceneInsertTime = eventTiming.getSceneInsertTime();
        eventTimingParElement.setAttribute("begin", TimeFormat.format(sceneInsertTime.getValue()));
        getNode().addSecondNode((org.w3c.dom.Node) eventTimingParElement);

        org.w3c.dom.Node eventTimingParNode = (org.w3c.dom.Node) eventTimingParElement;
        org.w3c.dom.Node eventTimingInsertNode = document.createElement("Insert");
        eventTimingParNode.appendChild(eventTimingInsertNode);

        Element eventTimingRouteElement = document.createElement("ROUTE");
        eventTimingRouteElement.setAttribute("fromField", "outSFBool");
        eventTimingRouteElement.setAttribute("fromNode", eventTimingNodeName);
        eventTimingRouteElement.setAttribute("toField", "activate");
        // With no positive offset the valuator activates the media conditional directly; otherwise
        // it starts the delay conditional.
        if (offsetValue <= 0) {
            eventTimingRouteElement.setAttribute("toNode", media_conditionalNodeName);
        } else {
            eventTimingRouteElement.setAttribute("toNode", end_conditionalNodeName);
        }

        eventTimingInsertNode.appendChild(eventTimingRouteElement);

        // set up routing through event sensor

        String refId = offsetTime.getReference();
        // The event source is the node itself when the offset has no reference, and otherwise its
        // id map entry. A null entry is rejected by createSensorEventMapping, and a
        // non-PathProvider entry fails the cast.
        PathProvider endElement = null;
        if (refId == null) {
            endElement = (PathProvider) getNode();
        } else {
            endElement = (PathProvider) getNode().getIdMap().get(refId);
        }

        TimeValue sceneDeleteTime = eventTiming.getSceneDeleteTime();

        // The valuator name is the ROUTE target for sensor events, and groupNodeName is where
        // Conditionals for state events are inserted.
        success = createSensorEventMapping(getNode(), true, eventTimingNodeName, sceneInsertTime, sceneDeleteTime, endElement, offsetTime, groupNodeName);
        if (success == false) {
            if (debugEnabled) log(1, 0, "MedMediaElement.createInsertMediaMapping() - exiting success=" + success);

            return success;
        }

        if (debugEnabled) log(1, 0, "MedMediaElement.createInsertMediaMapping() - exiting success=true");
        return true;
    }

    /**
     * Connects the events of the source element, endPathProvider, to parentNodeName over the
     * window from beginTime to endTime. For event timing one connection is made; for intervals,
     * one per repeat window that overlaps the span. Returning true at the first window that starts
     * at or after endTime ends the whole search, including any later groups.
     */
    public static boolean createSensorEventMapping(XmtoNode endElementNode, boolean isEndEvent, String parentNodeName, TimeValue beginTime, TimeValue endTime, PathProvider endPathProvider, TimeValue offsetTime, String parentGroupName)
    {
        if (debugEnabled) endElementNode.reportError(1, 0, "MedMediaElement.createSensorEventMapping() - entered");

        // A source that is not a TimingElement, including null, cannot provide timing groups, so
        // the mapping fails.
        if (!(endPathProvider instanceof TimingElement)) {
            if (debugEnabled) endElementNode.reportError(1, 0, "MedMediaElement.createSensorEventMapping() - exiting sensor not a TimingElement success=false");

            return false;
        }

        TimingElement timingElement = (TimingElement) endPathProvider;

        // The groups are looked up by the source element's key, not the element being converted.
        TimingModel timingModel = endElementNode.getConverter().getTimeScheduler();
        Vector timingGroups = timingModel.getTimingGroups(timingElement.getKey());

        for (Enumeration groups = timingGroups.elements(); groups.hasMoreElements();) {
            TimingGroup currentGroup = (TimingGroup) groups.nextElement();
            Vector activeIntervals = currentGroup.getIntervals();

            // An event-timed source has a single EventTiming, found by the source's key rather
            // than by the current group.
            if (activeIntervals.size() <= 0) { // Event timing
                EventTiming eventTiming = timingModel.getEventTiming(timingElement.getKey());
                ElasId elasId = eventTiming.getElasId();

                TimeValue sceneInsertTime = eventTiming.getSceneInsertTime();
                TimeValue sceneDeleteTime = eventTiming.getSceneDeleteTime();

                // The source is skipped when it enters the scene at or after endTime, or when
                // beginTime is at or after its scene delete time. Either way the method returns
                // true at once.
                String resolvedName = endPathProvider.resolveName(elasId);

                // if end event is after active duration, there is no need to set up routing
                if (sceneInsertTime.isAtOrAfter(endTime) || beginTime.isAtOrAfter(sceneDeleteTime)) {
                    if (debugEnabled) endElementNode.reportError(1, 0, "MedMediaElement.createSensorEventMapping() - exiting success=true");

                    return true;
                }

                // The source's scene insert time is passed as the window start, so the par begins
                // at the later of it and beginTime.
                boolean success = createSensorEventMappingEvent(endElementNode, isEndEvent, parentNodeName, beginTime, sceneInsertTime, resolvedName, offsetTime, parentGroupName);
                if (success == false) {
                    if (debugEnabled) endElementNode.reportError(1, 0, "MedMediaElement.createSensorEventMapping() - exiting success=" + success);

                    return success;
                }
            } else {
                for (Enumeration enumIntervals = activeIntervals.elements(); enumIntervals.hasMoreElements();) {
                    ActiveInterval activeInterval = (ActiveInterval) enumIntervals.nextElement();

                    // within the current group, if the end time is after active interval, there is no need to set up routing from subsequent active intervals
                    if (activeInterval.getObservedBeginTime().isAtOrAfter(endTime)) {
                        // The whole search ends here, not just this interval.
                        if (debugEnabled) endElementNode.reportError(1, 0, "MedMediaElement.createSensorEventMapping() - exiting success=true");

                        return true;
                    }

                    // skip the current interval if is before the begin transition
                    if (!activeInterval.getFillEndTime().isAtOrAfter(beginTime)) {
                        // An interval whose fill end is before beginTime is skipped entirely.
                        continue;
                    }

                    // The interval's elasIds give the repeat count used to find the last repeat.
                    Vector elasIds = activeInterval.getElasIds();

                    for (Enumeration enumElasIds = activeInterval.getElasIds().elements(); enumElasIds.hasMoreElements(); ) {

                        ElasId elasId = (ElasId) enumElasIds.nextElement();

                        // The window start follows the same rule as createInsertMapping: the
                        // observed begin for repeat 0, and repeat time n-1 for repeat n.
                        int repeatIndex = elasId.getRepeatIndex();
                        TimeValue iBeginTime = null;
                        if (repeatIndex == 0) {
                            iBeginTime = activeInterval.getObservedBeginTime();
                        } else {
                            iBeginTime = (TimeValue) activeInterval.getRepeatTimes().elementAt(repeatIndex-1);
                        }

                        TimeValue iEndTime = null;
                        // Repeat windows: with three elasIds and repeat times r0 and r1, repeat 0
                        // runs from the observed begin to r0, repeat 1 from r0 to r1, and repeat 2 from
                        // r1 to the fill end time. The begin side above uses the same rule as
                        // createInsertMapping, and this end side uses the same rule as
                        // createDeleteMapping.
                        if (elasIds.size()-1 == repeatIndex) { // last elasId
                            iEndTime = activeInterval.getFillEndTime();
                        } else {
                            iEndTime = (TimeValue) activeInterval.getRepeatTimes().elementAt(repeatIndex);
                        }

                        // if end event is after active duration, there is no need to set up routing
                        if (iBeginTime.isAtOrAfter(endTime)) {
                            // A repeat that starts at or after endTime ends the whole search with
                            // success.
                            if (debugEnabled) endElementNode.reportError(1, 0, "MedMediaElement.createSensorEventMapping() - exiting success=true");

                            return true;
                        }

                        // A repeat whose window ends before beginTime is skipped.
                        if (!iEndTime.isAtOrAfter(beginTime)) {
                            continue;
                        }

                        // Each repeat gets its own resolved name, so a separate par is built for
                        // every overlapping repeat instance of the source.
                        String pathUniqueId = endPathProvider.resolveName(elasId);

                        boolean success = createSensorEventMappingEvent(endElementNode, isEndEvent, parentNodeName, beginTime, iBeginTime, pathUniqueId, offsetTime, parentGroupName);
                        if (success == false) {
                            if (debugEnabled) endElementNode.reportError(1, 0, "MedMediaElement.createSensorEventMapping() - exiting success=" + success);

                            return success;
                        }
                    } /* for enumElasIds */
                } /* for enumIntervals */
            } /* event or active */
        } /* for groups */

        if (debugEnabled) endElementNode.reportError(1, 0, "MedMediaElement.createSensorEventMapping() - exiting success=true");
        return true;
    }

    /**
     * Builds one par that begins at the later of beginTime and sceneInsertTime, as a second node
     * for end events and a third node otherwise. It adds the routing chosen by the offset's kind,
     * then sets enabled to true on endTimeNodeName. Unknown kinds return false. Example: beginTime
     * 5000 and sceneInsertTime 3000 give a par at 5000.
     */
    private static boolean createSensorEventMappingEvent(XmtoNode endElementNode, boolean isEndEvent, String parentNodeName, TimeValue beginTime, TimeValue sceneInsertTime, String endTimeNodeName, TimeValue offsetTime, String parentGroupName)
    {
        if (debugEnabled) endElementNode.reportError(1, 0, "MedMediaElement.createSensorEventMappingEvent() - entered");

        org.w3c.dom.Document document = (org.w3c.dom.Document) endElementNode.getDocument();

        // A tie picks sceneInsertTime, which then equals beginTime.
        TimeValue delayTime = (sceneInsertTime.isAtOrAfter(beginTime) ? sceneInsertTime : beginTime);

        Element parElement = document.createElement("par");
        parElement.setAttribute("begin", TimeFormat.format(delayTime.getValue()));
        if (isEndEvent) {
            endElementNode.addSecondNode(parElement);
        } else {
            endElementNode.addThirdNode(parElement);
        }

        Element conditionalElement;
        Element insertElement;
        Element bufferElement;

        int eventType = offsetTime.getKind();
        switch (eventType) {
            // Kinds 0 and 11 route the source's touchTime into the inSFTime of parentNodeName
            // through an Insert with no atNode.
            case 0:
            case 11:
                insertElement = document.createElement("Insert");
                parElement.appendChild(insertElement);
                org.w3c.dom.Node insertNode = (org.w3c.dom.Node) insertElement;

                conditionalElement = document.createElement("ROUTE");
                conditionalElement.setAttribute("fromNode", endTimeNodeName);
                conditionalElement.setAttribute("fromField", "touchTime");
                conditionalElement.setAttribute("toNode", parentNodeName);
                conditionalElement.setAttribute("toField", "inSFTime");
                insertNode.appendChild(conditionalElement);
                break;
            // Kinds 3, 4, 15 and 16 insert into parentGroupName a Conditional that sets inSFInt32
            // to 1 on the source. The source's isOver then drives that Conditional.
            case 3:
            case 4:
            case 15:
            case 16:
                insertElement = document.createElement("Insert");
                insertElement.setAttribute("atNode", parentGroupName);
                parElement.appendChild(insertElement);

                // The Conditional's name is fresh for every call, so each repeat window gets its
                // own one.
                Element conditionalRootElement = document.createElement("Conditional");
                String conditionalName = IdManager.nextId(12);
                conditionalRootElement.setAttribute("DEF", conditionalName);
                endElementNode.getNameMap().put(conditionalName, conditionalRootElement);
                insertElement.appendChild(conditionalRootElement);

                org.w3c.dom.Node conditionalBufferNode = (org.w3c.dom.Node) conditionalRootElement.appendChild(document.createElement("buffer"));
                bufferElement = document.createElement("Replace");
                bufferElement.setAttribute("atField", "inSFInt32");
                bufferElement.setAttribute("atNode", endTimeNodeName);
                bufferElement.setAttribute("value", "1");
                conditionalBufferNode.appendChild(bufferElement);

                // A second Insert with no atNode in the same par carries the ROUTE.
                insertElement = (Element) parElement.appendChild(document.createElement("Insert"));

                conditionalElement = document.createElement("ROUTE");
                conditionalElement.setAttribute("fromNode", endTimeNodeName);
                conditionalElement.setAttribute("fromField", "isOver");
                conditionalElement.setAttribute("toNode", conditionalName);
                // Kinds 4 and 15 trigger activate, and kinds 3 and 16 trigger reverseActivate.
                if (eventType != 4 && eventType != 15) {
                    conditionalElement.setAttribute("toField", "reverseActivate");
                } else {
                    conditionalElement.setAttribute("toField", "activate");
                }
                insertElement.appendChild(conditionalElement);
                break;
            // Any other kind yields false. doTimingMapping only accepts kinds 0, 3, 4, 11, 15 and
            // 16 for the begin and end operands.
            default:
                if (debugEnabled) endElementNode.reportError(1, 0, "MedMediaElement.createSensorEventMappingEvent() - exiting invalid event=" + offsetTime.getKind() + "success=false");

                return false;
        } /* switch */

        // Shared by both accepted branches and appended after their Inserts in the same par.
        conditionalElement = document.createElement("Replace");
        conditionalElement.setAttribute("atNode", endTimeNodeName);
        conditionalElement.setAttribute("atField", "enabled");
        conditionalElement.setAttribute("value", "true");
        parElement.appendChild(conditionalElement);

        if (debugEnabled) endElementNode.reportError(1, 0, "MedMediaElement.createSensorEventMappingEvent() - exiting success=true");
        return true;
    }

    /**
     * Entry point for this mapper; doTimingMapping's result is only traced.
     */
    public void apply()
    {
        if (debugEnabled)
            log(1, 0, "MedMediaElement.doMapping() - entered convertElement="
                + getNode());

        int errorCode=1;
        boolean success = false;

        // All elements are built as side effects; nothing is returned to the caller.
        success = doTimingMapping();

        if (debugEnabled)
            log(1, 0, "MedMediaElement.doMapping() - exiting success="
                + success);
    }

    // Validates the timing values and creates the insert and delete mappings.
    private boolean doTimingMapping()
    {
        if (debugEnabled) log(1, 0, "MedMediaElement.doTimingMapping() - entered");

        int errorCode=1;
        // Every timing group of this node is processed; one group can mix several intervals, each
        // with several ElasIds.
        TimingModel timingModel = getNode().getConverter().getTimeScheduler();
        Vector timingGroups = timingModel.getTimingGroups(getNode().getKey());

        if (debugEnabled) logLifeCycles(getNode(), "MedMediaElement.doTimingMapping()", debugEnabled);

        boolean success = false;
        boolean failedValidation = false;
        // An element with no timing groups skips the loop and ends in the validation error path
        // below.
        if (timingGroups.isEmpty()) {
            failedValidation = true;
        }


        // failedValidation is never reset. Once set, later intervals and groups build nothing, and
        // the method ends in the error path. Mappings already built for earlier intervals stay in
        // the document.
        for (Enumeration groups = timingGroups.elements(); groups.hasMoreElements(); ) {
            TimingGroup currentGroup = (TimingGroup) groups.nextElement();

            // Each interval must pass every check below before its ElasIds are mapped.
            if (currentGroup.getIntervals().size() > 0) { // If a group contains intervals, then treat it as resolved, otherwise use EventTiming
                for (Enumeration enumActiveIntervals = currentGroup.getIntervals().elements(); enumActiveIntervals.hasMoreElements(); ) {
                    ActiveInterval activeInterval = (ActiveInterval) enumActiveIntervals.nextElement();

                    // intervalEndTime holds the observed begin time; all three values must be
                    // present.
                    TimeValue intervalBeginTime = activeInterval.getComputedBeginTime();
                    TimeValue intervalEndTime = activeInterval.getObservedBeginTime();
                    TimeValue intervalFillEndTime = activeInterval.getFillEndTime();

                    if (intervalBeginTime == null || intervalEndTime == null || intervalFillEndTime == null) {
                        failedValidation = true;
                    }

                    if (!failedValidation) {
                        // The computed begin and the observed begin must both be of type 1. The
                        // fill end may be type 1 or 9, matching the type-9 case that
                        // createDeleteMapping handles.
                        switch (intervalBeginTime.getType()) {
                            case 1:
                                break;
                            default:
                                failedValidation = true;
                                break;
                        }
                    }

                    if (!failedValidation) {
                        switch (intervalEndTime.getType()) {
                            case 1:
                                break;
                            default:
                                failedValidation = true;
                                break;
                        }
                    }

                    if (!failedValidation) {
                        switch (intervalFillEndTime.getType()) {
                            case 1:
                            case 9:
                                break;
                            default:
                                failedValidation = true;
                                break;
                        }
                    }


                    // Every repeat time must be of type 1, because createInsertMapping and
                    // createDeleteMapping use them as par begin times.
                    if (!failedValidation) {
                        for (Enumeration enumRepeatTimes = activeInterval.getRepeatTimes().elements(); enumRepeatTimes.hasMoreElements(); ) {
                            TimeValue repeatTime = (TimeValue) enumRepeatTimes.nextElement();
                            switch (repeatTime.getType()) {
                                case 1:
                                    break;
                                default:
                                    failedValidation = true;
                                    break;
                            }
                        }
                    }

                    // Insert runs before delete for each ElasId. createEventDeleteMapping relies
                    // on this when it keeps the name entry already set for the insert name.
                    if (!failedValidation) {
                        for (Enumeration enumElasIds = activeInterval.getElasIds().elements(); enumElasIds.hasMoreElements(); ) {
                            ElasId elasId = (ElasId) enumElasIds.nextElement();

                            success = createInsertMapping(elasId);
                            if (success == false) {
                                if (debugEnabled) log(1, 0, "MedMediaElement.doTimingMapping() - exiting success=" + success);

                                return success;
                            }

                            success = createDeleteMapping(elasId);
                            if (success == false) {
                                if (debugEnabled) log(1, 0, "MedMediaElement.doTimingMapping() - exiting success=" + success);

                                return success;
                            }
                        }
                    }
                }
            } else { // Event Timing
                // Looked up by the node's key, so every event-timed group of this node checks and
                // maps the same EventTiming.
                EventTiming eventTiming = timingModel.getEventTiming(getNode().getKey());

                // A missing EventTiming leaves all the fields below null, which the following
                // checks also treat as failure.
                if (eventTiming == null) {
                    failedValidation = true;
                }

                TimeValue eventInsertTime = null;
                TimeValue eventObservedBeginTime = null;
                TimeValue eventBeginEvent = null;
                TimeValue eventDeleteTime = null;
                TimeValue eventFillEndTime = null;
                TimeValue eventEndEvent = null;
                TimeValue eventSimpleDuration = null;

                if (!failedValidation) {
                    eventInsertTime = eventTiming.getSceneInsertTime();
                    eventObservedBeginTime = eventTiming.getObservedBeginTime();
                    eventBeginEvent = eventTiming.getBeginEvent();
                    eventDeleteTime = eventTiming.getSceneDeleteTime();
                    eventFillEndTime = eventTiming.getFillEndTime();
                    eventEndEvent = eventTiming.getEndEvent();
                    eventSimpleDuration = eventTiming.getSimpleDuration();
                }

                // The delete time and simple duration must be present, and the insert time must be
                // of type 1, since it becomes a par begin.
                if (eventDeleteTime == null || eventSimpleDuration == null) {
                    failedValidation = true;
                }

                if (eventInsertTime == null ||
                    eventInsertTime.getType() != 1) {
                    failedValidation = true;
                }

                // The delete time and simple duration may be of type 1 or 9.
                if (!failedValidation) {
                    switch (eventDeleteTime.getType()) {
                        case 1:
                        case 9:
                            break;
                        default:
                            failedValidation = true;
                            break;
                    }
                }

                if (!failedValidation) {
                    switch (eventSimpleDuration.getType()) {
                        case 1:
                        case 9:
                            break;
                        default:
                            failedValidation = true;
                            break;
                    }
                }

                if (!failedValidation) {
                    // A resolved begin needs a type-1 observed begin. An unresolved one needs a
                    // type-11 begin event with three operands: operand 0 of type 1, operand 1 of
                    // type 1 or 9, and operand 2 of type 4.
                    if (eventTiming.isBeginResolved()) {
                        if (eventObservedBeginTime == null ||
                            eventObservedBeginTime.getType() != 1) {
                            failedValidation = true;
                        }
                    } else {
                        if (eventBeginEvent != null && eventBeginEvent.getType() == 11) {
                            Vector operands = eventBeginEvent.getOperands();

                            if (operands.size() != 3) {
                                failedValidation = true;
                            } else {
                                TimeValue operand0 = (TimeValue) operands.get(0);
                                if (operand0.getType() != 1) {
                                    failedValidation = true;
                                }

                                TimeValue operand1 = (TimeValue) operands.get(1);
                                switch (operand1.getType()) {
                                    case 1:
                                    case 9:
                                        break;
                                    default:
                                        failedValidation = true;
                                        break;
                                }

                                TimeValue operand2 = (TimeValue) operands.get(2);
                                if (operand2.getType() != 4) {
                                    failedValidation = true;
                                } else {
                                    // The allowed kinds are exactly those
                                    // createSensorEventMappingEvent handles, so later wiring does
                                    // not reach its failing default.
                                    switch (operand2.getKind()) {
                                        case 0:
                                        case 3:
                                        case 4:
                                        case 11:
                                        case 15:
                                        case 16:
                                            break;
                                        default:
                                            failedValidation = true;
                                            break;
                                    }

                                    // The operand's source is this node when there is no
                                    // reference, otherwise its id map entry. It must be both a
                                    // PathProvider and a TimingElement, the two casts made when
                                    // wiring events.
                                    Object operand2Element = null;
                                    String idRef = operand2.getReference();
                                    if (idRef == null) {
                                        operand2Element = getNode();
                                    } else {
                                        operand2Element = getNode().getIdMap().get(idRef);
                                    }

                                    if (operand2Element == null || !(operand2Element instanceof PathProvider) || !(operand2Element instanceof TimingElement)) {
                                        failedValidation = true;
                                    }
                                }
                            }
                        } else {
                            failedValidation = true;
                        }
                    }
                }

                if (!failedValidation) {
                    // The end is checked the same way: a resolved end needs a fill end of type 1
                    // or 9, and an unresolved end needs an end event of the same shape as the
                    // begin event.
                    if (eventTiming.isEndResolved()) {
                        if (eventFillEndTime == null) {
                            failedValidation = true;
                        } else {
                            switch (eventFillEndTime.getType()) {
                                case 1:
                                case 9:
                                    break;
                                default:
                                    failedValidation = true;
                                    break;
                            }
                        }
                    } else {
                        if (eventEndEvent != null && eventEndEvent.getType() == 11) {
                            Vector operands = eventEndEvent.getOperands();

                            if (operands.size() != 3) {
                                failedValidation = true;
                            } else {
                                TimeValue operand0 = (TimeValue) operands.get(0);
                                if (operand0.getType() != 1) {
                                    failedValidation = true;
                                }

                                TimeValue operand1 = (TimeValue) operands.get(1);
                                switch (operand1.getType()) {
                                    case 1:
                                    case 9:
                                        break;
                                    default:
                                        failedValidation = true;
                                        break;
                                }

                                TimeValue operand2 = (TimeValue) operands.get(2);
                                if (operand2.getType() != 4) {
                                    failedValidation = true;
                                } else {
                                    switch (operand2.getKind()) {
                                        case 0:
                                        case 3:
                                        case 4:
                                        case 11:
                                        case 15:
                                        case 16:
                                            break;
                                        default:
                                            failedValidation = true;
                                            break;
                                    }

                                    Object operand2Element = null;
                                    String idRef = operand2.getReference();
                                    if (idRef == null) {
                                        operand2Element = getNode();
                                    } else {
                                        operand2Element = getNode().getIdMap().get(idRef);
                                    }

                                    if (operand2Element == null || !(operand2Element instanceof PathProvider) || !(operand2Element instanceof TimingElement)) {
                                        failedValidation = true;
                                    }
                                }
                            }
                        } else {
                            failedValidation = true;
                        }
                    }
                }

                // Event timing has a single ElasId, mapped like an interval's: insert first, then
                // delete.
                if (!failedValidation) {
                    ElasId elasId = eventTiming.getElasId();

                    success = createInsertMapping(elasId);
                    if (success == false) {
                        if (debugEnabled) log(1, 0, "MedMediaElement.doTimingMapping() - exiting success=" + success);

                        return success;
                    }

                    success = createDeleteMapping(elasId);
                    if (success == false) {
                        if (debugEnabled) log(1, 0, "MedMediaElement.doTimingMapping() - exiting success=" + success);

                        return success;
                    }
                }
            }
        }

        // Reached when any check failed, even if some intervals were already mapped. Key "h" gives
        // the message, the element description is built as in the group error path, and the node
        // is disposed.
        if (failedValidation) {
            MessageFormat msg = new MessageFormat(messages.getString("h"));
            StringBuffer elementDesc = new StringBuffer();
            elementDesc.append(getNode().getElement().getNodeName());
            String elementId = getNode().getElementId();
            if (elementId != null && !elementId.equals("")) {
                elementDesc.append(" ").append("id").append("=\"").append(elementId).append("\"");
            }
            log(3, 0, msg.format(new Object[] {elementDesc}), getNode().getElement());
            // Remove the MedMediaElement from the XML Tree - bad association
            getNode().dispose();
            if (debugEnabled) log(1, 0, "MedMediaElement.doTimingMapping() - exiting success=false");
            return false;
        }

        if (debugEnabled) log(1, 0, "MedMediaElement.doTimingMapping() - exiting success=true");
        return true;
    }

    /**
     * Subclasses append their media node under parentElement for this ElasId. Returning false
     * stops createInsertMediaMapping before the extra nodes and, for event timing, before the
     * self-Delete and the activation wiring.
     */
    public abstract boolean createMediaMapping(Element parentElement, ElasId elasId);

    // init

    public void init(XmtoToXmtaConverter converter, XmtoNode element) throws Exception
    {
        // The superclass is initialized first; the class lists are loaded next, before the node
        // type is checked.
        super.init(converter, element);

        // Only the first init across all instances loads the filler classes.
        if (!initialized) initializeClassLists();

        // A node that is not a FieldNode is rejected with an Exception carrying an empty message;
        // mediaElement stays unset.
        if (!(element instanceof FieldNode)) {
            if (debugEnabled) log(1, 0, "MedMediaElement.init() - element=" + element + " is not an instance of xmto2xmta.tree.MediaElement");

            throw new Exception("");
        }

        mediaElement = (FieldNode) element;

        if (debugEnabled) log(1, 0, "MedMediaElement.init() - treeMediaElement_=" + mediaElement);
    }

    /**
     * Looks up the two optional filler classes by name, each on its own. A failed lookup is traced
     * and leaves that field null, so the matching filler step is skipped from then on.
     */
    private void initializeClassLists()
    {
        // The flag is set before the lookups, so they run at most once even if both fail. Only
        // Exception is caught; an Error thrown while loading a class propagates.
        if (initialized) return;
        initialized = true;

        // transformation

        try {
            // Class.forName also initializes the class it finds.
            transformationClass = Class.forName("unnamed.TransformationMapper");
        } catch (Exception e) {
            if (debugEnabled) log(1, 0, "MedMediaElement.initializeClassLists() - Unable to create classes for transformation exception=" + e);
        }

        // hotspot

        try {
            // Looked up separately, so a failure here does not affect the transformation filler.
            hotspotClass = Class.forName("unnamed.ChromakeyConverter2");
        } catch (Exception e) {
            if (debugEnabled) log(1, 0, "MedMediaElement.initializeClassLists() - Unable to create classes for hotspots exception=" + e);
        }
    }
    
    /**
     * Asks the converter's TransitionMapper for extra nodes for this ElasId and appends them under
     * parentNode in array order. The time passed is the beginTime that createInsertMapping
     * computed. A missing mapper or a null array adds nothing.
     */
    private void appendExtraNodes(ElasId elasId, TimeValue insertTime, org.w3c.dom.Node parentNode)
    {
        TransitionMapper transitionMapper = mediaElement.getConverter().getTransitionMapper();
        if (transitionMapper == null) return;
        
        // The nodes are appended as returned; the mapper is relied on to have created them for
        // this document.
        org.w3c.dom.Node[] extraNodes = transitionMapper.map(mediaElement, elasId, insertTime);
        if (extraNodes != null) {
            for (int i=0; i < extraNodes.length; i++) {
                parentNode.appendChild(extraNodes[i]);
            }
        }
    }

    /**
     * Writes one level-1 report per active interval, plus one for the event timing of every group,
     * when it exists. A node with no groups gets a single "has no LifeCycles" line. It does
     * nothing unless the passed flag is true.
     */
    public static void logLifeCycles(XmtoNode endElementNode, String code, boolean mapperDebugEnabled)
    {
        if (!mapperDebugEnabled) return;

        TimingModel timingModel = endElementNode.getConverter().getTimeScheduler();
        Vector timingGroups = timingModel.getTimingGroups(endElementNode.getKey());

        ElasId elasId = null;
        // generation counts timing groups and is printed as lifeCycle[n]; interval restarts at 0
        // for each group.
        int generation = 0;
        if (timingGroups.size() > 0) {
            for (Enumeration nodes = timingGroups.elements(); nodes.hasMoreElements();) {
                TimingGroup currentNode = (TimingGroup) nodes.nextElement();

                // Numbers the intervals within this group for the activeInterval[n] label.
                int interval = 0;
                Vector intervals = currentNode.getIntervals();
                if (intervals.size() > 0) {
                    for (Enumeration oIntervals = intervals.elements(); oIntervals.hasMoreElements();) {
                        ActiveInterval activeInterval = (ActiveInterval) oIntervals.nextElement();

                        // Each line starts with the caller's code and the element tag with its id,
                        // followed by the interval's times, the parent ElasId and all repeat times
                        // and elasIds.
                        StringBuffer buffer = new StringBuffer();
                        buffer.append(code);
                        buffer.append(" -");
                        buffer.append(" <").append(endElementNode.getElement().getNodeName());
                        String elementId = endElementNode.getElementId();
                        if (elementId != null && !elementId.equals("")) {
                            buffer.append(" id=").append(elementId);
                        }
                        buffer.append(">");
                        buffer.append(" lifeCycle[").append(generation).append("]");
                        buffer.append(" activeInterval[").append(interval).append("]");
                        buffer.append(" computedBeginTime=").append(activeInterval.getComputedBeginTime());
                        // The observed begin is the value createInsertMapping uses as the start of repeat 0.
                        buffer.append(" observedBeginTime=").append(activeInterval.getObservedBeginTime());
                        buffer.append(" intrinsicDuration=").append(activeInterval.getIntrinsicDuration());
                        buffer.append(" activeDuration=").append(activeInterval.getActiveDuration());
                        buffer.append(" fillEndTime=").append(activeInterval.getFillEndTime());
                        elasId = currentNode.getParentElasId();
                        buffer.append(" parentElasId=(");
                        if (elasId == null) {
                            buffer.append("null");
                        } else {
                            buffer.append(elasId.getKey());
                            buffer.append(",").append(elasId.getGroupIndex());
                            buffer.append(",").append(elasId.getIntervalIndex());
                            buffer.append(",").append(elasId.getRepeatIndex());
                        }
                        buffer.append(")");

                        for (Enumeration repeatTimes = activeInterval.getRepeatTimes().elements(); repeatTimes.hasMoreElements(); ) {
                            TimeValue repeatTime = (TimeValue) repeatTimes.nextElement();
                            buffer.append(" repeatTime=").append(repeatTime);
                        }

                        for (Enumeration enumElasIds = activeInterval.getElasIds().elements(); enumElasIds.hasMoreElements(); ) {
                            elasId = (ElasId) enumElasIds.nextElement();

                            buffer.append(" elasId=(").append(elasId.getKey());
                            buffer.append(",").append(elasId.getGroupIndex());
                            buffer.append(",").append(elasId.getIntervalIndex());
                            buffer.append(",").append(elasId.getRepeatIndex());
                            buffer.append(")");
                        }
                        endElementNode.reportError(1, 0, buffer.toString(), endElementNode.getElement());

                        interval++;
                    }

                    // Groups with intervals also log the node's EventTiming when one exists, so
                    // such a group may produce one more line.
                    EventTiming eventTiming = timingModel.getEventTiming(endElementNode.getKey());
                    if (eventTiming != null) {
                        StringBuffer buffer = new StringBuffer();
                        buffer.append(code);
                        buffer.append(" -");
                        buffer.append(" <").append(endElementNode.getElement().getNodeName());
                        String elementId = endElementNode.getElementId();
                        if (elementId != null && !elementId.equals("")) {
                            buffer.append(" id=").append(elementId);
                        }
                        buffer.append(">");
                        buffer.append(" lifeCycle[").append(generation).append("]");
                        buffer.append(" eventActiveInterval");
                        buffer.append(" observedBeginTime=").append(eventTiming.getObservedBeginTime());
                        buffer.append(" beginEvent=").append(eventTiming.getBeginEvent());
                        buffer.append(" isBeginResolved=").append(eventTiming.isBeginResolved());
                        buffer.append(" sceneInsertTime=").append(eventTiming.getSceneInsertTime());
                        buffer.append(" simpleDuration=").append(eventTiming.getSimpleDuration());
                        buffer.append(" fillEndTime=").append(eventTiming.getFillEndTime());
                        buffer.append(" endEvent=").append(eventTiming.getEndEvent());
                        buffer.append(" isEndResolved=").append(eventTiming.isEndResolved());
                        buffer.append(" sceneDeleteTime=").append(eventTiming.getSceneDeleteTime());
                        elasId = currentNode.getParentElasId();
                        buffer.append(" parentElasId=(");
                        if (elasId == null) {
                            buffer.append("null");
                        } else {
                            buffer.append(elasId.getKey());
                            buffer.append(",").append(elasId.getGroupIndex());
                            buffer.append(",").append(elasId.getIntervalIndex());
                            buffer.append(",").append(elasId.getRepeatIndex());
                        }
                        buffer.append(")");
                        elasId = eventTiming.getElasId();
                        buffer.append(" elasId=(").append(elasId.getKey());
                        buffer.append(",").append(elasId.getGroupIndex());
                        buffer.append(",").append(elasId.getIntervalIndex());
                        buffer.append(",").append(elasId.getRepeatIndex());
                        buffer.append(")");
                        endElementNode.reportError(1, 0, buffer.toString(), endElementNode.getElement());
                    }
                } else { // event timing
                    // An event-timed group logs only the EventTiming line, and nothing at all when
                    // none exists.
                    EventTiming eventTiming = timingModel.getEventTiming(endElementNode.getKey());
                    if (eventTiming != null) {
                        StringBuffer buffer = new StringBuffer();
                        buffer.append(code);
                        buffer.append(" -");
                        buffer.append(" <").append(endElementNode.getElement().getNodeName());
                        String elementId = endElementNode.getElementId();
                        if (elementId != null && !elementId.equals("")) {
                            buffer.append(" id=").append(elementId);
                        }
                        buffer.append(">");
                        buffer.append(" lifeCycle[").append(generation).append("]");
                        buffer.append(" eventActiveInterval");
                        buffer.append(" observedBeginTime=").append(eventTiming.getObservedBeginTime());
                        buffer.append(" beginEvent=").append(eventTiming.getBeginEvent());
                        buffer.append(" isBeginResolved=").append(eventTiming.isBeginResolved());
                        buffer.append(" sceneInsertTime=").append(eventTiming.getSceneInsertTime());
                        buffer.append(" simpleDuration=").append(eventTiming.getSimpleDuration());
                        buffer.append(" fillEndTime=").append(eventTiming.getFillEndTime());
                        buffer.append(" endEvent=").append(eventTiming.getEndEvent());
                        buffer.append(" isEndResolved=").append(eventTiming.isEndResolved());
                        buffer.append(" sceneDeleteTime=").append(eventTiming.getSceneDeleteTime());
                        elasId = currentNode.getParentElasId();
                        buffer.append(" parentElasId=(");
                        if (elasId == null) {
                            buffer.append("null");
                        } else {
                            buffer.append(elasId.getKey());
                            buffer.append(",").append(elasId.getGroupIndex());
                            buffer.append(",").append(elasId.getIntervalIndex());
                            buffer.append(",").append(elasId.getRepeatIndex());
                        }
                        buffer.append(")");
                        elasId = eventTiming.getElasId();
                        buffer.append(" elasId=(").append(elasId.getKey());
                        buffer.append(",").append(elasId.getGroupIndex());
                        buffer.append(",").append(elasId.getIntervalIndex());
                        buffer.append(",").append(elasId.getRepeatIndex());
                        buffer.append(")");
                        endElementNode.reportError(1, 0, buffer.toString(), endElementNode.getElement());
                    }
                }
                // Advanced once per group, whichever branch ran.
                generation++;
            }
        } else { // no lifeCycle
            // Reached only when the node has no timing groups.
            StringBuffer buffer = new StringBuffer();
            buffer.append(code);
            buffer.append(" -");
            buffer.append(" <").append(endElementNode.getElement().getNodeName());
            String elementId = endElementNode.getElementId();
            if (elementId != null && !elementId.equals("")) {
                buffer.append(" id=").append(elementId);
            }
            buffer.append(">");
            buffer.append(" has no LifeCycles");
            endElementNode.reportError(1, 0, buffer.toString(), endElementNode.getElement());
        }
    } /* logLifeCycles */

} /* class MediaElementMapperBase */
