/*
 * Turns the computed timing of one time-container node into XMT-A DOM markup and checks beforehand
 * that the timing can be expressed. apply runs doTimingMapping, which reads the node's timing
 * groups from the converter's TimingModel and validates each active interval, or the node's event
 * timing when a group has no intervals. For each ElasId that passes, it calls createInsertMapping
 * and then createDeleteMapping. createInsertMapping builds par, Insert, TemporalTransform and
 * TemporalGroup elements, registers each DEF in the node's name map, and hands the outermost group
 * to the parent timing element. init must run first, since it sets the treeElement field that the
 * mapping reads; logTimingState is a standalone diagnostic dump of the same timing data.
 */
package unnamed;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import org.w3c.dom.Document;

/**
 * Maps a time container element (par or seq style) to XMT-A timing nodes.
 */
public class TimeContainerMapper2 extends AbstractMapper {

    /**
     * Nothing in this class assigns this flag, so while it stays false every debug-only log
     * branch, including the logTimingState call in doTimingMapping, is skipped.
     */
    private static boolean debugEnabled = false;
    /**
     * Set by init to the same node that super.init receives, cast to TimingElement;
     * createInsertMapping dereferences it without a null check, so init must have completed first.
     */
    private TimingElement treeElement = null;

    /**
     * Loaded once when the class initialises; ResourceBundle.getBundle throws
     * MissingResourceException if the bundle is absent, which makes the class itself fail to load.
     */
    private static ResourceBundle resources =
            ResourceBundle.getBundle("xmto2xmta.resources.Xmto2XmtaRes", Locale.getDefault());

    /**
     * Creates the delete mapping for the given timing instance; nothing to do for time containers.
     *
     * @param eid ElasId
     * @return boolean
     */
    public boolean createDeleteMapping(ElasId eid) {

        // The insert markup built in createInsertMapping carries the whole container, so no
        // separate delete element is produced and success is reported unconditionally.
        if( debugEnabled) {
            log(1, 0,
                "TcTimeContainerElement.createDeleteMapping() - entered");
        }

        if( debugEnabled) {
            log(1, 0,
                "TcTimeContainerElement.createDeleteMapping() - exiting success=true");
        }
        // Returning true matters because doTimingMapping stops the whole run on the first false
        // from either mapping call.
        return true;
    }

    /**
     * Creates the insert mapping for the given timing instance.
     *
     * @param eid ElasId
     * @return boolean
     */
    public boolean createInsertMapping(ElasId eid) {

        if( debugEnabled) {
            log(1, 0,
                "TcTimeContainerElement.createInsertMapping() - entered");
        }

        // The owner document is needed because every element built below must be created by the
        // document it will live in.
        Document document = getNode().getDocument();
        // The name map receives every DEF created here, so later USE references can be resolved
        // against the element they name.
        Hashtable idTable = getNode().getNameMap();

        // When the scheduler is not ready the method returns false before building anything, which
        // makes doTimingMapping abandon the rest of the node.
        TimingModel timingModel = getNode().getConverter().getTimeScheduler();
        if( !timingModel.isReady()) {
            return false;
        }

        // The ElasId selects one group by index and then one interval by index within it; an index
        // outside the Vector makes elementAt throw ArrayIndexOutOfBoundsException.
        Vector groups = timingModel.getTimingGroups(eid.getKey());
        TimingGroup g = (TimingGroup)groups.elementAt(eid.getGroupIndex());
        Vector intervals = g.getIntervals();

        TimeValue sceneInsertTime = null;
        TimeValue leadDurationTime = null;
        TimeValue activeDurationTime = null;
        TimeValue scaleX = null;
        TimeValue scaleY = null;
        ScalingInfo scaling = null;

        // A group without intervals cannot supply durations or scaling, so it yields false here;
        // an ElasId must therefore point at a group that has at least one interval.
        if( intervals.size() > 0) {
            ActiveInterval aei = (ActiveInterval)intervals.elementAt(eid.getIntervalIndex());
            // The par begin is always formatted from a zero TimeValue, not from the interval's own
            // begin time.
            sceneInsertTime = new TimeValue(0);
            leadDurationTime = aei.getLeadDuration();
            activeDurationTime = aei.getActiveDuration();
            // Stretch and shrink times feed the x and y parts of the scalability attribute
            // computed further down.
            scaleX = aei.getStretchTime();
            scaleY = aei.getShrinkTime();
            scaling = aei.getScaling();
        } else {
            return false;
        }

        // See if this is a top level time container by looking for the parent SceneDescription.
        // If a parent SceneDescription can't be found, report an error and skip this conversion
        // element.
        //
        SceneDescriptionXml sceneDescription = null;
        // Walks up the tree to the nearest SceneDescriptionXml ancestor; the loop ends either on
        // that match or when getParent returns null at the root.
        TreeNode2 parent = treeElement.getParent();
        while( parent != null) {
            if( parent instanceof SceneDescriptionXml) {
                sceneDescription = (SceneDescriptionXml)parent;
                break;
            } else {
                parent = parent.getParent();
            }
        }

        // The scene's lookup key becomes the Insert atNode value, so both a scene ancestor and a
        // non-null key are required before any markup is made.
        String sceneNodeId = null;
        if( sceneDescription != null) {
            sceneNodeId = sceneDescription.getLookupKey6();
        }
        if( sceneDescription == null || sceneNodeId == null) {
            // The error text comes from bundle key "c" and is filled with the element name plus an
            // id attribute when the node has a non-empty id, e.g. par id="intro".
            MessageFormat nfmt = new MessageFormat(resources.getString("c"));
            StringBuffer parms = new StringBuffer();
            parms.append(getNode().getElement().getNodeName());
            String id = getNode().getElementId();
            if( id != null && !id.equals("")) {
                parms.append(" ").append("id").append("=\"").append(id).append("\"");
            }
            log(3, 0,
                nfmt.format(new Object[] {parms}),
                getNode().getElement());
            // The node is disposed and false is returned, so doTimingMapping stops processing this
            // element entirely.
            getNode().dispose();
            if( debugEnabled) {
                log(1, 0,
                    "TcTimeContainerElement.createInsertMapping() - exiting success=false");
            }
            return false;
        }

        // The par wrapper is handed to the tree element as a pending node before its children are
        // built.
        org.w3c.dom.Element par_element = document.createElement("par");
        treeElement.addPendingNode(par_element);

        par_element.setAttribute("begin", TimeFormat.format(sceneInsertTime.getValue()));

        // Insert targets the enclosing scene via atNode and holds every transform and group
        // produced for this ElasId.
        org.w3c.dom.Element insert = document.createElement("Insert");
        insert.setAttribute("atNode", sceneNodeId);
        par_element.appendChild(insert);

        // This transform gets a DEF from the tree element for this ElasId so the sequential group
        // below can refer back to it with USE.
        org.w3c.dom.Element temporalTransform = document.createElement("TemporalTransform");
        String transformDef = treeElement.getTransformDef(eid);
        temporalTransform.setAttribute("DEF", transformDef);
        // Hashtable rejects null keys, so getTransformDef must return a non-null DEF or this put
        // throws NullPointerException.
        idTable.put(transformDef, temporalTransform);
        // -1000 is kept whenever the active duration is not of type code 1, and it also steers the
        // scalability choice below into the else branch.
        long activeDuration = -1000L;
        if( activeDurationTime.getType() == 1) {
            activeDuration = activeDurationTime.getValue();
        }
        temporalTransform.setAttribute("optimalDuration", TimeFormat.format(activeDuration));

        // Ratios are computed only for a positive duration, which avoids division by zero; e.g.
        // duration 4000 with stretch value 2000 and no fixed stretch gives xchange 2000/4000 =
        // 0.5.
        if( activeDuration > 0.0) {

            float xchange = 1.0f;
            // A fixed stretch leaves the x factor at 1.0 whatever the stretch time holds.
            if( !scaling.isFixedStretch()) {
                float width = (float)scaleX.getValue();
                xchange = width / (float)activeDuration;
            }

            float ychange = 1.0f;
            // Same rule for the y factor: a fixed shrink keeps it at 1.0, otherwise it is shrink
            // time divided by active duration.
            if( !scaling.isFixedShrink()) {
                float height = (float)scaleY.getValue();
                ychange = height / (float)activeDuration;
            }

            temporalTransform.setAttribute("scalability", TimeFormat.format(xchange, ychange));
        } else {
            // With zero, negative or unresolved duration no ratio can be formed, so the raw
            // stretch and shrink values are written space-separated instead.
            String xValue = TimeFormat.format(scaleX.getValue());
            String yValue = TimeFormat.format(scaleY.getValue());
            temporalTransform.setAttribute("scalability", new StringBuffer(xValue)
                                           .append(" ").append(yValue).toString());
        }
        insert.appendChild(temporalTransform);

        // Only Tag and ElementMarker nodes get grouped children; init already accepts nothing
        // else, so this check passes whenever init has succeeded.
        if( (treeElement instanceof Tag) ||
            (treeElement instanceof ElementMarker)) {
            Vector childElements = treeElement.getChildElements();
            // With no child elements the Insert holds only the transform, and nothing is attached
            // to the parent.
            if(childElements.size() > 0) {

                // This group starts and ends together with its children (costart and coend true,
                // meet false) and is registered under the tree element's group DEF.
                org.w3c.dom.Element sequentialAggregator = document.createElement("TemporalGroup");
                String aggregatorDef = treeElement.getGroupDef(eid);
                sequentialAggregator.setAttribute("DEF", aggregatorDef);
                sequentialAggregator.setAttribute("costart", "true");
                sequentialAggregator.setAttribute("coend", "true");
                sequentialAggregator.setAttribute("meet", "false");
                idTable.put(aggregatorDef, sequentialAggregator);

                org.w3c.dom.Node childrenSequence = document.createElement("children");
                sequentialAggregator.appendChild(childrenSequence);

                // Child USE references go into the sequential children list unless an
                // ElementMarker redirects them into the overlapped group below.
                org.w3c.dom.Node parentNode = childrenSequence;
                if( treeElement instanceof ElementMarker) {

                    org.w3c.dom.Element overlappedAggregator;
                    overlappedAggregator = document.createElement("TemporalGroup");
                    // The overlapped group's DEF comes from IdManager rather than the tree
                    // element, so each call yields a separate id.
                    String overlappedDef = IdManager.nextId(56);
                    overlappedAggregator.setAttribute("DEF", overlappedDef);
                    overlappedAggregator.setAttribute("costart", "false");
                    overlappedAggregator.setAttribute("coend", "false");
                    overlappedAggregator.setAttribute("meet", "true");
                    idTable.put(overlappedDef, overlappedAggregator);
                    // It is appended to Insert before the sequential group, so in document order
                    // its DEF precedes the USE that the sequential group's children hold.
                    insert.appendChild(overlappedAggregator);

                    org.w3c.dom.Node childrenOverlap = document.createElement("children");
                    overlappedAggregator.appendChild(childrenOverlap);

                    // The sequential group refers to the overlapped group by USE instead of
                    // nesting it, because the DEF copy already sits directly under Insert.
                    org.w3c.dom.Element overlappedUse = document.createElement("TemporalGroup");
                    overlappedUse.setAttribute("USE", overlappedDef);
                    childrenSequence.appendChild(overlappedUse);

                    parentNode = childrenOverlap;
                }

                // Each child is expected to be a DOM Element with a DEF attribute; the cast throws
                // ClassCastException for anything else.
                for( int i = 0; i < childElements.size(); i++) {

                    org.w3c.dom.Element child = (org.w3c.dom.Element)childElements.elementAt(i);

                    // The USE copy keeps the child's element name, so it refers to the same kind
                    // of node whose DEF it names.
                    org.w3c.dom.Element childUse = document.createElement(child.getNodeName());
                    childUse.setAttribute("USE", child.getAttribute("DEF"));
                    parentNode.appendChild(childUse);
                }

                // The container's own transform is referenced last in the sequential children,
                // after every child USE.
                org.w3c.dom.Element transformUse = document.createElement("TemporalTransform");
                transformUse.setAttribute("USE", transformDef);
                childrenSequence.appendChild(transformUse);

                // Appending after the transform and any overlapped group keeps every DEF that this
                // group's children reference ahead of it under Insert.
                insert.appendChild(sequentialAggregator);

                // Starts as the sequential group; a positive lead duration replaces it with a
                // wrapper, and whichever is current gets attached to the parent.
                org.w3c.dom.Element hookupElement = sequentialAggregator;

                long leadDuration = leadDurationTime.getValue();
                // For a lead of e.g. 500, a second transform with optimalDuration formatted from
                // 500 and unit scalability is made, and a meet group places it before the
                // sequential group.
                if( leadDuration > 0) {

                    // The local temporalTransform variable is reused here; the first transform has
                    // already been appended, so only the new lead transform is affected.
                    temporalTransform = document.createElement("TemporalTransform");
                    String leadDef = IdManager.nextId(55);
                    temporalTransform.setAttribute("DEF", leadDef);
                    idTable.put(leadDef, temporalTransform);
                    temporalTransform.setAttribute("optimalDuration", TimeFormat.format(leadDurationTime.getValue()));
                    temporalTransform.setAttribute("scalability", "1.0 1.0");
                    insert.appendChild(temporalTransform);

                    // This wrapper sits after the sequential group under Insert, so the USE of
                    // aggregatorDef below follows its DEF in document order.
                    org.w3c.dom.Element overlappedAggregator = document.createElement("TemporalGroup");
                    String overlappedDef = IdManager.nextId(56);
                    overlappedAggregator.setAttribute("DEF", overlappedDef);
                    overlappedAggregator.setAttribute("costart", "false");
                    overlappedAggregator.setAttribute("coend", "false");
                    overlappedAggregator.setAttribute("meet", "true");
                    idTable.put(overlappedDef, overlappedAggregator);
                    insert.appendChild(overlappedAggregator);

                    // The childrenSequence variable is rebound to the wrapper's children; nothing
                    // after this still needs the sequential group's list.
                    childrenSequence = document.createElement("children");
                    overlappedAggregator.appendChild(childrenSequence);

                    transformUse = document.createElement("TemporalTransform");
                    transformUse.setAttribute("USE", leadDef);
                    childrenSequence.appendChild(transformUse);

                    // The lead transform USE comes first and the original group USE second, so the
                    // meet group orders lead time before the container's content.
                    org.w3c.dom.Element originalUse = document.createElement("TemporalGroup");
                    originalUse.setAttribute("USE", aggregatorDef);
                    childrenSequence.appendChild(originalUse);

                    hookupElement = overlappedAggregator;
                }

                // Only a TimingElement parent can take the group; for any other parent, or none,
                // the built group stays only under this node's Insert.
                TreeNode2 p = treeElement.getParent();
                if( p != null && p instanceof TimingElement) {
                    ((TimingElement)p).attachTimingElement(hookupElement);
                }
            }
        }

        if( debugEnabled) {
            log(1, 0,
                "TcTimeContainerElement.createInsertMapping() - exiting success=true");
        }
        return true;
    }

    /**
     * Runs the timing mapping for the converted element.
     */
    public void apply() {

        if( debugEnabled) {
            log(1, 0,
                new StringBuffer("TcTimeContainerElement.doMapping() - entered convertElement=")
                .append(getNode()).toString());
        }

        boolean loggingEnabled = true;

        // The result is only logged, and only in debug mode; failures have already been reported
        // and the node disposed inside doTimingMapping.
        boolean ok = doTimingMapping();
        if( debugEnabled) {
            log(1, 0, new StringBuffer("TcTimeContainerElement.doMapping() - exiting success=")
                .append(ok).toString());
        }
    }

    /**
     * Validates the timing of every life cycle and creates the insert and delete mappings.
     *
     * @return boolean
     */
    private boolean doTimingMapping() {

        if( debugEnabled) {
            log(1, 0,
                "TcTimeContainerElement.doTimingMapping() - entered");
        }

        boolean ok;

        // Groups are fetched by the node's key, the same key createInsertMapping later reads back
        // through each ElasId.
        TimingModel timeScheduler = getNode().getConverter().getTimeScheduler();
        Vector groups = timeScheduler.getTimingGroups( getNode().getKey());

        if( debugEnabled) {
            logTimingState(getNode(),
                           "TcTimeContainerElement.doTimingMapping()",
                           debugEnabled);
        }

        // Groups are handled in Vector order; a failure returns at once, so mappings already built
        // for earlier groups stay in place while later groups are skipped.
        Enumeration enu = groups.elements();
        while( enu.hasMoreElements()) {

            ElasId elasId;
            TimingGroup g = (TimingGroup)enu.nextElement();

            // A group with intervals is validated and mapped per interval; a group without
            // intervals falls through to the node's event timing instead.
            if( g.getIntervals().size() > 0) {

                Enumeration enu2 = g.getIntervals().elements();
                while( enu2.hasMoreElements()) {

                    ActiveInterval interval = (ActiveInterval)enu2.nextElement();

                    // Validate XMTA to XMT-A model timing model on a per element basis
                    //
                    boolean errorExit = false;
                    // All three times must be present and resolved to the accepted type codes
                    // before any markup is produced for this interval.
                    TimeValue sceneInsertTime = interval.getComputedBeginTime();
                    TimeValue observedBeginTime = interval.getObservedBeginTime();
                    TimeValue sceneDeleteTime = interval.getFillEndTime();

                    // A null value skips every switch below, because each one is guarded by the
                    // errorExit flag.
                    if( sceneInsertTime == null || observedBeginTime == null || sceneDeleteTime == null) {
                        errorExit = true;
                    }
                    if( !errorExit) {
                        // Both begin times accept only type code 1; any other code marks the
                        // interval as unmappable.
                        switch( sceneInsertTime.getType()) {
                        case 1:
                            break;
                        default:
                            errorExit = true;
                        }
                    }
                    if( !errorExit) {
                        switch( observedBeginTime.getType()) {
                        case 1:
                            break;
                        default:
                            errorExit = true;
                        }
                    }
                    if( !errorExit) {
                        // The delete time accepts type code 1 or 9, one more choice than the begin
                        // checks allow.
                        switch( sceneDeleteTime.getType()) {
                        case 1:
                        case 9:
                            break;
                        default:
                            errorExit = true;
                        }
                    }
                    if( !errorExit) {
                        // Every repeat time must be type code 1; the loop keeps scanning after a
                        // failure, but one bad entry is enough to set the flag.
                        Enumeration enu3 = interval.getRepeatTimes().elements();
                        while( enu3.hasMoreElements()) {
                            TimeValue repeatTime = (TimeValue)enu3.nextElement();
                            switch( repeatTime.getType()) {
                            case 1:
                                break;
                            default:
                                errorExit = true;
                            }
                        }
                    }
                    // Any failed check reports bundle key "h" at level 3 with the element name and
                    // id, disposes the node and returns false.
                    if( errorExit) {
                        MessageFormat nfmt = new MessageFormat(resources.getString("h"));
                        StringBuffer parms = new StringBuffer();
                        parms.append(getNode().getElement().getNodeName());
                        String id = getNode().getElementId();
                        if( id != null && !id.equals("")) {
                            parms.append(" ").append("id").append("=\"").append(id).append("\"");
                        }
                        log(3, 0,
                            nfmt.format(new Object[]{parms}),
                            getNode().getElement());
                        getNode().dispose();
                        if( debugEnabled) {
                            log(1, 0,
                                "TcTimeContainerElement.doTimingMapping() - exiting success=false");
                        }
                        return false;
                    }

                    // Perform timing mapping
                    //
                    Enumeration enu3 = interval.getElasIds().elements();
                    // An interval can carry several ElasIds, and each gets its own insert and then
                    // delete mapping, in that order.
                    while( enu3.hasMoreElements()) {
                        elasId = (ElasId)enu3.nextElement();

                        // The first false, e.g. when no SceneDescriptionXml ancestor exists, ends
                        // the whole method with that false.
                        ok = createInsertMapping(elasId);
                        if( !ok) {
                            if( debugEnabled) {
                                log(1, 0,
                                    new StringBuffer("TcTimeContainerElement.doTimingMapping() - exiting success=")
                                    .append(ok).toString());
                            }
                            return ok;
                        }

                        ok = createDeleteMapping(elasId);
                        if( !ok) {
                            if( debugEnabled) {
                                log(1, 0,
                                    new StringBuffer("TcTimeContainerElement.doTimingMapping() - exiting success=")
                                    .append(ok).toString());
                            }
                            return ok;
                        }
                    }
                }
            } else {

                // Validate XMTA to XMT-A model timing model on a per event basis
                //
                boolean errorExit = false;
                // Event timing is looked up by the node key, not by group, so every interval-less
                // group of this node checks the same EventTiming.
                EventTiming et = timeScheduler.getEventTiming( getNode().getKey());
                if( et == null) {
                    errorExit = true;
                }

                TimeValue sceneInsertTime = null;
                TimeValue observedBeginTime = null;
                TimeValue beginEvent = null;
                TimeValue sceneDeleteTime = null;
                TimeValue fillEndTime = null;
                TimeValue endEvent = null;
                TimeValue simpleDuration = null;
                if( !errorExit) {
                    sceneInsertTime = et.getSceneInsertTime();
                    observedBeginTime = et.getObservedBeginTime();
                    beginEvent = et.getBeginEvent();
                    sceneDeleteTime = et.getSceneDeleteTime();
                    fillEndTime = et.getFillEndTime();
                    endEvent = et.getEndEvent();
                    simpleDuration = et.getSimpleDuration();
                }

                // When et is null these values were never assigned, so this check and the next one
                // already fail the node without touching et.
                if( sceneDeleteTime == null || simpleDuration == null) {
                    errorExit = true;
                }
                // The scene insert time must be resolved to type code 1, matching the
                // interval-based branch.
                if( sceneInsertTime == null || sceneInsertTime.getType() != 1) {
                    errorExit = true;
                }
                if( !errorExit) {
                    switch( sceneDeleteTime.getType()) {
                    case 1:
                    case 9:
                        break;
                    default:
                        errorExit = true;
                    }
                }

                if( !errorExit) {
                    // The simple duration accepts type code 1 or 9, like the delete time.
                    switch( simpleDuration.getType()) {
                    case 1:
                    case 9:
                        break;
                    default:
                        errorExit = true;
                    }
                }

                if( !errorExit) {
                    // A resolved begin needs an observed begin of type code 1; an unresolved begin
                    // must instead be an event value of type code 11.
                    if( et.isBeginResolved()) {
                        if( observedBeginTime == null || observedBeginTime.getType() != 1) {
                            errorExit = true;
                        }
                    } else if( beginEvent != null && beginEvent.getType() == 11) {
                        // An event begin is accepted only as exactly three operands: offset,
                        // operator and reference, checked in that order.
                        Vector params = beginEvent.getOperands();
                        if( params.size() != 3) {
                            errorExit = true;
                        } else {
                            // Validate offset
                            //
                            TimeValue p1 = (TimeValue)params.get(0);
                            // The offset operand must be type code 1; this check does not stop the
                            // following ones, which run and may set the flag again.
                            if( p1.getType() != 1) {
                                errorExit = true;
                            }

                            // Validate operator
                            //
                            TimeValue p2 = (TimeValue)params.get(1);
                            // The operator operand passes for type code 1 or 9 only.
                            switch( p2.getType()) {
                            case 1:
                            case 9:
                                break;
                            default:
                                errorExit = true;
                            }

                            // Validate reference
                            //
                            TimeValue p3 = (TimeValue)params.get(2);
                            // The reference must be type code 4 and one of six listed kinds; any
                            // other kind sets the flag.
                            if( p3.getType() != 4) {
                                errorExit = true;
                            } else {
                                switch( p3.getKind()) {
                                case 0:
                                case 3:
                                case 4:
                                case 11:
                                case 15:
                                case 16:
                                    break;
                                default:
                                    errorExit = true;
                                }

                                Object referenceNode = null;

                                // A null reference id means the node refers to itself; otherwise
                                // the id is resolved through the node's id map.
                                String id = p3.getReference();
                                if( id == null) {
                                    referenceNode = getNode();
                                } else {
                                    referenceNode = getNode().getIdMap().get(id);
                                }
                                // The referenced node must implement both PathProvider and
                                // TimingElement, so an id that maps to a plain node fails as well.
                                if( referenceNode == null || !(referenceNode instanceof PathProvider) || !(referenceNode instanceof TimingElement)) {
                                    errorExit = true;
                                }
                            }
                        }
                    } else {
                        // An unresolved begin with no event value, or an event of another type
                        // code, cannot be mapped.
                        errorExit = true;
                    }
                }

                if( !errorExit) {
                    // End validation applies the same rules as begin: a resolved end needs a fill
                    // end of type code 1 or 9, otherwise an event with three valid operands is
                    // required.
                    if( et.isEndResolved()) {
                        if( fillEndTime == null) {
                            errorExit = true;
                        } else {
                            switch( fillEndTime.getType()) {
                            case 1:
                            case 9:
                                break;
                            default:
                                errorExit = true;
                            }
                        }
                    } else if( endEvent != null && endEvent.getType() == 11) {
                        // Operands are checked as for the begin event: offset type code 1,
                        // operator type code 1 or 9, reference type code 4 with an accepted kind
                        // and a PathProvider and TimingElement target.
                        Vector params = endEvent.getOperands();
                        if( params.size() != 3) {
                            errorExit = true;
                        } else {
                            // Validate offset
                            //
                            TimeValue p1 = (TimeValue)params.get(0);
                            if( p1.getType() != 1) {
                                errorExit = true;
                            }

                            // Validate operator
                            //
                            TimeValue p2 = (TimeValue)params.get(1);
                            switch( p2.getType()) {
                            case 1:
                            case 9:
                                break;
                            default:
                                errorExit = true;
                            }

                            // Validate reference
                            //
                            TimeValue p3 = (TimeValue)params.get(2);
                            if( p3.getType() != 4) {
                                errorExit = true;
                            } else {
                                switch( p3.getKind()) {
                                case 0:
                                case 3:
                                case 4:
                                case 11:
                                case 15:
                                case 16:
                                    break;
                                default:
                                    errorExit = true;
                                }

                                Object referenceNode = null;

                                String id = p3.getReference();
                                if( id == null) {
                                    referenceNode = getNode();
                                } else {
                                    referenceNode = getNode().getIdMap().get(id);
                                }
                                if( referenceNode == null || !(referenceNode instanceof PathProvider) || !(referenceNode instanceof TimingElement)) {
                                    errorExit = true;
                                }
                            }
                        }
                    } else {
                        errorExit = true;
                    }
                }

                // One report covers any failed event check; as in the interval branch, the node is
                // disposed and the method returns false.
                if( errorExit) {
                    MessageFormat nfmt = new MessageFormat(resources.getString("h"));
                    StringBuffer parms = new StringBuffer();
                    parms.append(getNode().getElement().getNodeName());
                    String id = getNode().getElementId();
                    if( id != null && !id.equals("")) {
                        parms.append(" ").append("id").append("=\"").append(id).append("\"");
                    }
                    log(3, 0,
                        nfmt.format(new Object[]{parms}),
                        getNode().getElement());
                    // Disposal happens before returning, so apply does no further work for this
                    // node.
                    getNode().dispose();
                    if( debugEnabled) {
                        log(1, 0,
                            "TcTimeContainerElement.doTimingMapping() - exiting success=false");
                    }
                    return false;
                }

                // Perform timing mapping
                //
                elasId = et.getElasId();

                // The event's single ElasId is mapped; createInsertMapping returns false unless
                // the group it indexes has at least one interval.
                ok = createInsertMapping(elasId);
                if( !ok) {
                    if( debugEnabled) {
                        log(1, 0,
                            new StringBuffer("TcTimeContainerElement.doTimingMapping() - exiting success=")
                            .append(ok).toString());
                    }
                    return ok;
                }

                // The delete mapping always succeeds, so in practice only the insert step can stop
                // this branch.
                ok = createDeleteMapping(elasId);
                if( !ok) {
                    if( debugEnabled) {
                        log(1, 0,
                            new StringBuffer("TcTimeContainerElement.doTimingMapping() - exiting success=")
                            .append(ok).toString());
                    }
                    return ok;
                }
            }
        }

        if( debugEnabled) {
            log(1, 0,
                "TcTimeContainerElement.doTimingMapping() - exiting success=true");
        }
        // Reached only when every group passed validation and every ElasId mapped without a false
        // result.
        return true;
    }

    /**
     * Initializes the mapper; the element must be a time container.
     *
     * @param converter XmtoToXmtaConverter
     * @param treeElement XmtoNode
     * @throws Exception if the element is not a time container
     */
    public void init(XmtoToXmtaConverter converter, XmtoNode treeElement)
            throws Exception {

        // super.init runs first so that getNode and the converter are available to everything that
        // follows.
        super.init(converter, treeElement);

        // Only Tag and ElementMarker nodes are accepted; any other node type throws an Exception
        // with an empty message before the field is set.
        if( !(treeElement instanceof Tag) &&
            !(treeElement instanceof ElementMarker)) {
            if( debugEnabled) {
                log(1, 0,
                    new StringBuffer("TcTimeContainerElement.init() - element=").append(treeElement)
                    .append(" is not an instance of xmto2xmta.tree.MediaElement").toString());
            }
            throw new Exception("");
        }

        // Tag and ElementMarker must also be TimingElements for this cast to succeed; otherwise it
        // throws ClassCastException.
        this.treeElement = (TimingElement)treeElement;
        if( debugEnabled) {
            log(1, 0,
                new StringBuffer("TcTimeContainerElement.init() - treeElement_=")
                .append(this.treeElement).toString());
        }
    }

    /**
     * logTimingState
     *
     * @param element XmtoNode
     * @param context String
     * @param loggingEnabled boolean
     */
    public static void logTimingState(XmtoNode element, String context, boolean loggingEnabled) {

        // Callers pass their own flag, so the dump can be turned off without touching call sites.
        if( !loggingEnabled) {
            return;
        }

        TimingModel timeScheduler = element.getConverter().getTimeScheduler();
        Vector endpoints = timeScheduler.getTimingGroups(element.getKey());

        // lifeCycle counts groups across the whole walk, while activeInterval restarts at 0 for
        // each group; two intervals in group 0 give lifeCycle[0] activeInterval[0], then
        // lifeCycle[0] activeInterval[1].
        int lifeCycle = 0;

        // A node without groups yields a single "has no LifeCycles" line and nothing else.
        if( endpoints.size() == 0) {

            StringBuffer msg = new StringBuffer();
            msg.append(context).append(" -");
            msg.append(" <").append(element.getElement().getNodeName());

            String id = element.getElementId();
            if( id != null && !id.equals("")) {
                msg.append(" id=").append(id);
            }
            msg.append(">");
            msg.append(" has no LifeCycles");

            element.reportError(1, 0, msg.toString(), element.getElement());
        } else {

            Enumeration enu = endpoints.elements();
            while( enu.hasMoreElements()) {
                int activeInterval = 0;

                TimingGroup g = (TimingGroup)enu.nextElement();
                // Whether or not the group has intervals, the node's event timing is reported
                // afterwards, so one EventTiming can appear once for every group.
                if( g.getIntervals().size() > 0) {

                    Enumeration enu2 = g.getIntervals().elements();
                    while( enu2.hasMoreElements()) {

                        ActiveInterval interval = (ActiveInterval)enu2.nextElement();

                        StringBuffer msg = new StringBuffer();
                        msg.append(context).append(" -");
                        msg.append(" <").append(element.getElement().getNodeName());

                        String id = element.getElementId();
                        if( id != null && !id.equals("")) {
                            msg.append(" id=").append(id);
                        }
                        msg.append(">");

                        msg
                        .append(" lifeCycle[")
                        .append(lifeCycle)
                        .append("]");
                        msg
                        .append(" activeInterval[")
                        .append(activeInterval)
                        .append("]");
                        msg
                        .append(" computedBeginTime=")
                        .append(interval.getComputedBeginTime());
                        msg
                        .append(" observedBeginTime=")
                        .append(interval.getObservedBeginTime());
                        msg
                        .append(" intrinsicDuration=")
                        .append(interval.getIntrinsicDuration());
                        msg
                        .append(" activeDuration=")
                        .append(interval.getActiveDuration());
                        msg
                        .append(" fillEndTime=")
                        .append(interval.getFillEndTime());

                        // A missing parent prints as null; otherwise it prints as key, group,
                        // interval and repeat index, e.g. (k,0,1,0).
                        ElasId parentElasId = g.getParentElasId();
                        msg.append(" parentElasId=(");
                        if( parentElasId == null) {
                            msg.append("null");
                        } else {
                            msg
                            .append(parentElasId.getKey());
                            msg
                            .append(",")
                            .append(parentElasId.getGroupIndex());
                            msg
                            .append(",")
                            .append(parentElasId.getIntervalIndex());
                            msg
                            .append(",")
                            .append(parentElasId.getRepeatIndex());
                        }
                        msg.append(")");

                        // Every repeat time is added in order as its own repeatTime entry on the
                        // same line.
                        Enumeration enu3 = interval.getRepeatTimes().elements();
                        while( enu3.hasMoreElements()) {
                            TimeValue repeatTime = (TimeValue)enu3.nextElement();

                            msg
                            .append(" repeatTime=")
                            .append(repeatTime);
                        }

                        // enu3 is reused for the ElasIds, each printed as a four-part tuple like
                        // the parent.
                        enu3 = interval.getElasIds().elements();
                        while( enu3.hasMoreElements()) {
                            ElasId elasId = (ElasId)enu3.nextElement();

                            msg.append(" elasId=(");
                            msg
                            .append(elasId.getKey());
                            msg
                            .append(",")
                            .append(elasId.getGroupIndex());
                            msg
                            .append(",")
                            .append(elasId.getIntervalIndex());
                            msg
                            .append(",")
                            .append(elasId.getRepeatIndex());
                            msg.append(")");
                        }

                        // Each interval gets its own reportError call, and the counter advances
                        // only afterwards, so the first interval prints index 0.
                        element.reportError(1, 0, msg.toString(), element.getElement());
                        activeInterval++;
                    }

                    // Lookup uses the element key, not the group, so the same event data is
                    // printed under each group's lifeCycle index.
                    EventTiming et = timeScheduler.getEventTiming( element.getKey());
                    if( et != null) {

                        StringBuffer msg = new StringBuffer();
                        msg.append(context).append(" -");
                        msg.append(" <").append(element.getElement().getNodeName());

                        String id = element.getElementId();
                        if( id != null && !id.equals("")) {
                            msg.append(" id=").append(id);
                        }
                        msg.append(">");

                        msg
                        .append(" lifeCycle[")
                        .append(lifeCycle)
                        .append("]");
                        msg.append(" eventActiveInterval");
                        msg
                        .append(" observedBeginTime=")
                        .append(et.getObservedBeginTime());
                        msg
                        .append(" beginEvent=")
                        .append(et.getBeginEvent());
                        msg
                        .append(" isBeginResolved=")
                        .append(et.isBeginResolved());
                        msg
                        .append(" sceneInsertTime=")
                        .append(et.getSceneInsertTime());
                        msg
                        .append(" simpleDuration=")
                        .append(et.getSimpleDuration());
                        msg
                        .append(" fillEndTime=")
                        .append(et.getFillEndTime());
                        msg
                        .append(" endEvent=")
                        .append(et.getEndEvent());
                        msg
                        .append(" isEndResolved=")
                        .append(et.isEndResolved());
                        msg
                        .append(" sceneDeleteTime=")
                        .append(et.getSceneDeleteTime());

                        ElasId parentElasId = g.getParentElasId();
                        msg.append(" parentElasId=(");
                        if( parentElasId == null) {
                            msg.append("null");
                        } else {
                            msg
                            .append(parentElasId.getKey());
                            msg
                            .append(",")
                            .append(parentElasId.getGroupIndex());
                            msg
                            .append(",")
                            .append(parentElasId.getIntervalIndex());
                            msg
                            .append(",")
                            .append(parentElasId.getRepeatIndex());
                        }
                        msg.append(")");

                        // getElasId is dereferenced without a null check, so an EventTiming here
                        // must carry an ElasId.
                        ElasId elasId = et.getElasId();
                        msg.append(" elasId=(");
                        msg
                        .append(elasId.getKey());
                        msg
                        .append(",")
                        .append(elasId.getGroupIndex());
                        msg
                        .append(",")
                        .append(elasId.getIntervalIndex());
                        msg
                        .append(",")
                        .append(elasId.getRepeatIndex());
                        msg.append(")");

                        element.reportError(1, 0, msg.toString(), element.getElement());
                    }
                } else {
                    // Groups without intervals report only the event timing, in the same format as
                    // the branch above.
                    EventTiming et = timeScheduler.getEventTiming( element.getKey());
                    if( et != null) {

                        StringBuffer msg = new StringBuffer();
                        msg.append(context).append(" -");
                        msg.append(" <").append(element.getElement().getNodeName());

                        String id = element.getElementId();
                        if( id != null && !id.equals("")) {
                            msg.append(" id=").append(id);
                        }
                        msg.append(">");

                        msg
                        .append(" lifeCycle[")
                        .append(lifeCycle)
                        .append("]");
                        msg.append(" eventActiveInterval");
                        msg
                        .append(" observedBeginTime=")
                        .append(et.getObservedBeginTime());
                        msg
                        .append(" beginEvent=")
                        .append(et.getBeginEvent());
                        msg
                        .append(" isBeginResolved=")
                        .append(et.isBeginResolved());
                        msg
                        .append(" sceneInsertTime=")
                        .append(et.getSceneInsertTime());
                        msg
                        .append(" simpleDuration=")
                        .append(et.getSimpleDuration());
                        msg
                        .append(" fillEndTime=")
                        .append(et.getFillEndTime());
                        msg
                        .append(" endEvent=")
                        .append(et.getEndEvent());
                        msg
                        .append(" isEndResolved=")
                        .append(et.isEndResolved());
                        msg
                        .append(" sceneDeleteTime=")
                        .append(et.getSceneDeleteTime());

                        ElasId parentElasId = g.getParentElasId();
                        msg.append(" parentElasId=(");
                        if( parentElasId == null) {
                            msg.append("null");
                        } else {
                            msg
                            .append(parentElasId.getKey());
                            msg
                            .append(",")
                            .append(parentElasId.getGroupIndex());
                            msg
                            .append(",")
                            .append(parentElasId.getIntervalIndex());
                            msg
                            .append(",")
                            .append(parentElasId.getRepeatIndex());
                        }
                        msg.append(")");

                        ElasId elasId = et.getElasId();
                        msg.append(" elasId=(");
                        msg
                        .append(elasId.getKey());
                        msg
                        .append(",")
                        .append(elasId.getGroupIndex());
                        msg
                        .append(",")
                        .append(elasId.getIntervalIndex());
                        msg
                        .append(",")
                        .append(elasId.getRepeatIndex());
                        msg.append(")");

                        element.reportError(1, 0, msg.toString(), element.getElement());
                    }
                }
                // Incremented after both branches so the next group's lines carry the next
                // lifeCycle index.
                lifeCycle++;
            }
        }
    }
}
