/*
 * Decides, once per element and on first query, whether its children's ElasIds are removed by
 * position and, if so, at which index each one is removed. collectChildren flattens the child
 * list, and determineUsePositions accepts positions only when labels are present and none are
 * missing. determineELASidsInAddOrder then sorts all ElasIds by begin time, and
 * determineDeletePositions replays removals in end-time order, recording each ElasId's index as it
 * leaves. getDeletePosition and usesDeletePositions start this computation on first call and
 * afterwards read the cached results.
 */
package unnamed;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

public abstract class GroupElement extends TimingElement implements GroupElementInfo {
    /**
     * Static switch, false from the static block, that enables the diagnostic reports in the
     * methods below.
     */
    private static boolean debug;
    /**
     * Maps ElasId to deletion index; assigned only when usePositions turns out true, and left null
     * otherwise.
     */
    private Hashtable deletePositions;
    private boolean deleteFieldsComputed;
    private boolean usePositions;
    private static ResourceBundle messages;
    
    public GroupElement() {
        this.deleteFieldsComputed = false;
        this.usePositions = false;
    }
    
    /**
     * Walks the direct children in order. A Describable with a non-empty description is skipped,
     * and one with a null or empty description is kept. A NodeGroup that is not Describable is
     * flattened in place by recursion, and anything else is dropped. A child that is both
     * Describable and NodeGroup is kept or skipped whole and never opened.
     */
    private Vector collectChildren(final XmtoNode _dom) {
        final Vector addChildren = new Vector();
        final Enumeration childrenEnum = _dom.getChildren().elements();
        while (childrenEnum.hasMoreElements()) {
            final Object child = childrenEnum.nextElement();
            if (child instanceof Describable) {
                final String description = ((Describable)child).getDescription();
                if (description != null && !description.equals("")) {
                    continue;
                }
                addChildren.add(child);
            }
            else {
                if (!(child instanceof NodeGroup)) {
                    continue;
                }
                final Vector v = this.collectChildren((XmtoNode)child);
                final Enumeration e = v.elements();
                while (e.hasMoreElements()) {
                    final Object node = e.nextElement();
                    addChildren.add(node);
                }
            }
        }
        return addChildren;
    }
    
    private void determineDeleteFieldPositions() {
        // Raised before the work, so later calls never recompute, even if this call throws part
        // way.
        this.deleteFieldsComputed = true;
        final Vector addChildren = this.collectChildren(this);
        // Debug only: lists each collected child with its index.
        if (GroupElement.debug) {
            final StringBuffer sbx = new StringBuffer();
            sbx.append(" Element=<").append(this.getElement().getNodeName());
            final String id = this.getElementId();
            if (id != null && !id.equals("")) {
                sbx.append(" id=").append(id);
            }
            sbx.append(">");
            for (int i = 0; i < addChildren.size(); ++i) {
                final XmtoNode child = (XmtoNode) addChildren.elementAt(i);
                final StringBuffer sb = new StringBuffer();
                sb.append("GroupElement.determineDeleteFieldPositions() -").append(sbx).append(" child[").append(i).append("]=<");
                sb.append(child.getElement().getNodeName());
                if (child.getElementId() != null && !child.getElementId().equals("")) {
                    sb.append(" id=").append(child.getElementId());
                }
                sb.append(">");
                this.reportError(1, 0, sb.toString(), this.getElement());
            }
        }
        // A false answer stops here and leaves deletePositions null.
        this.usePositions = determineUsePositions(this, addChildren);
        if (GroupElement.debug) {
            this.reportError(1, 0, "GroupElement.determineDeleteFieldPositions() - usePositions=" + this.usePositions, this.getElement());
        }
        if (!this.usePositions) {
            return;
        }
        this.deletePositions = determineELASidsInAddOrder(this, addChildren);
    }
    
    /**
     * Gives every ElasId of every active interval, in every timing group of each child, a begin
     * and an end time. It keeps all ElasIds in one list sorted by begin time and hands that list
     * to determineDeletePositions. Each child must be a TimingElement, as the cast requires, and
     * must have a non-null timing group list in the owner's timing model.
     */
    public static Hashtable determineELASidsInAddOrder(final XmtoNode e, final Vector children) {
        final TimingModel timingModel = e.getConverter().getTimeScheduler();
        final Hashtable beginTimes = new Hashtable(89);
        final Hashtable endTimes = new Hashtable(89);
        final Vector addOrder = new Vector();
        final Enumeration elementsEnum = children.elements();
        while (elementsEnum.hasMoreElements()) {
            final XmtoNode child = (TimingElement) elementsEnum.nextElement();
            final Vector groups = timingModel.getTimingGroups(child.getKey());
            for (int j = 0; j < groups.size(); ++j) {
                final TimingGroup tg = (TimingGroup) groups.elementAt(j);
                final Integer groupIndex = new Integer(j);
                final Vector activeIntervals = tg.getIntervals();
                for (int k = 0; k < activeIntervals.size(); ++k) {
                    final ActiveInterval ai = (ActiveInterval) activeIntervals.elementAt(k);
                    final Integer activeIntervalIndex = new Integer(k);
                    final Vector elaIdVector = ai.getElasIds();
                    final Vector repeatTimes = ai.getRepeatTimes();
                    for (int lastIdx = elaIdVector.size(), m = 0; m < lastIdx; ++m) {
                        final ElasId elaId = (ElasId) elaIdVector.elementAt(m);
                        TimeValue beginTime;
                        // The first ElasId begins at the observed begin and each later one at
                        // repeatTimes[m-1]. Each ends at repeatTimes[m], except the last, which
                        // ends at the fill end. With three ElasIds, observed begin 0s, repeat
                        // times 5s and 10s, and fill end 15s, the spans are 0 to 5, 5 to 10 and 10
                        // to 15. repeatTimes therefore needs at least one entry fewer than there
                        // are ElasIds.
                        if (m == 0) {
                            beginTime = ai.getObservedBeginTime();
                        }
                        else {
                            beginTime = (TimeValue) repeatTimes.elementAt(m - 1);
                        }
                        TimeValue endTime;
                        if (lastIdx - 1 == m) {
                            endTime = ai.getFillEndTime();
                        }
                        else {
                            endTime = (TimeValue) repeatTimes.elementAt(m);
                        }
                        beginTimes.put(elaId, beginTime);
                        endTimes.put(elaId, endTime);
                        // keep the add order sorted by begin time
                        boolean inserted = false;
                        // A new ElasId goes before the first entry that begins strictly later, so
                        // equal begin times keep the order they were met in. With begins 0 and 5
                        // already listed, a new 5 lands after the existing 5.
                        for (int numLeft = addOrder.size(), n = 0; n < numLeft; ++n) {
                            final ElasId checkId = (ElasId) addOrder.elementAt(n);
                            final TimeValue checkTime = (TimeValue) beginTimes.get(checkId);
                            if (beginTime.isBefore(checkTime)) {
                                addOrder.add(n, elaId);
                                inserted = true;
                                break;
                            }
                        }
                        if (!inserted) {
                            addOrder.add(elaId);
                        }
                    }
                    // Debug only: describes the timing of each interval.
                    if (GroupElement.debug) {
                        final StringBuffer sbx = new StringBuffer();
                        sbx.append("GroupElement.determineELASidsInAddOrder() -");
                        sbx.append(" Element=<").append(e.getElement().getNodeName());
                        final String id = e.getElementId();
                        if (id != null && !id.equals("")) {
                            sbx.append(" id=").append(id);
                        }
                        sbx.append(">");
                        sbx.append(" child=<").append(child.getElement().getNodeName());
                        if (child.getElementId() != null && !child.getElementId().equals("")) {
                            sbx.append(" id=").append(child.getElementId());
                        }
                        sbx.append(">");
                        sbx.append(" lifeCycle[").append(groupIndex).append("]");
                        sbx.append(" activeInterval[").append(activeIntervalIndex).append("]");
                        sbx.append(" computedBeginTime=").append(ai.getComputedBeginTime());
                        sbx.append(" observedBeginTime=").append(ai.getObservedBeginTime());
                        sbx.append(" intrinsicDuration=").append(ai.getIntrinsicDuration());
                        final Vector ai2RepeatTimes = ai.getRepeatTimes();
                        final Enumeration repeatTimesEnum = ai2RepeatTimes.elements();
                        while (repeatTimesEnum.hasMoreElements()) {
                            final TimeValue rTime = (TimeValue) repeatTimesEnum.nextElement();
                            sbx.append(" repeatTime=").append(rTime);
                        }
                        sbx.append(" activeDuration=").append(ai.getActiveDuration());
                        sbx.append(" fillEndTime=").append(ai.getFillEndTime());
                        e.reportError(1, 0, sbx.toString());
                    }
                }
            }
        }
        // Debug only: lists the final add order with insert and delete times.
        if (GroupElement.debug) {
            final StringBuffer sbx = new StringBuffer();
            sbx.append(" Element=<").append(e.getElement().getNodeName());
            final String id = e.getElementId();
            if (id != null && !id.equals("")) {
                sbx.append(" id=").append(id);
            }
            sbx.append(">");
            final Enumeration addOrderEnum = addOrder.elements();
            while (addOrderEnum.hasMoreElements()) {
                final ElasId elaId = (ElasId) addOrderEnum.nextElement();
                final TimeValue beginTime = (TimeValue) beginTimes.get(elaId);
                final TimeValue endTime = (TimeValue) endTimes.get(elaId);
                final XmtoNode dom = (XmtoNode) e.getKeyMap().get(elaId.getKey());
                final StringBuffer sb = new StringBuffer();
                sb.append("GroupElement.determineELASidsInAddOrder() -").append(sbx);
                sb.append(" child=<").append(dom.getElement().getNodeName());
                if (dom.getElementId() != null && !dom.getElementId().equals("")) {
                    sb.append(" id=").append(dom.getElementId());
                }
                sb.append(">");
                sb.append(" insertTime=").append(beginTime);
                sb.append(" deleteTime=").append(endTime);
                e.reportError(1, 0, sb.toString());
            }
        }
        return determineDeletePositions(e, addOrder, endTimes);
    }
    
    /**
     * Replays removals on a copy, leaving the caller's list intact. Each round removes the
     * remaining ElasId with the earliest end time and records its index in the list as it stands
     * then; ties go to the earlier position because the comparison is strict. With add order A
     * (end 10), B (end 5), C (end 20), B leaves at index 1, then A at 0, then C at 0. Each round
     * scans the whole remaining list, so cost grows with the square of the count.
     */
    private static Hashtable determineDeletePositions(final XmtoNode e, final Vector addOrder_in, final Hashtable endTimes) {
        final Vector addOrder = (Vector)addOrder_in.clone();
        final Hashtable deletePostions = new Hashtable(89);
        final Hashtable keyMap = e.getKeyMap();
        // repeatedly take the remaining entry with the earliest end time
        while (!addOrder.isEmpty()) {
            ElasId elaId = (ElasId) addOrder.elementAt(0);
            int deletePosition = 0;
            TimeValue deleteTime = (TimeValue) endTimes.get(elaId);
            for (int lastIdx = addOrder.size(), i = 1; i < lastIdx; ++i) {
                final ElasId checkId = (ElasId) addOrder.elementAt(i);
                final TimeValue checkTime = (TimeValue) endTimes.get(checkId);
                if (checkTime.isBefore(deleteTime)) {
                    elaId = checkId;
                    deletePosition = i;
                    deleteTime = checkTime;
                }
            }
            deletePostions.put(elaId, new Integer(deletePosition));
            addOrder.removeElementAt(deletePosition);
            if (GroupElement.debug) {
                StringBuffer sbx = new StringBuffer();
                sbx.append("GroupElement.determineDeletePositions() -");
                sbx.append(" Element=<").append(e.getElement().getNodeName());
                final String id = e.getElement().getAttribute("id");
                if (id != null && !id.equals("")) {
                    sbx.append(" id=").append(id);
                }
                sbx.append(">");
                final XmtoNode dom = (TimingElement) keyMap.get(elaId.getKey());
                sbx.append(" delete Element=<").append(dom.getElement().getNodeName());
                final String id2 = dom.getElement().getAttribute("id");
                if (id2 != null && !id2.equals("")) {
                    sbx.append(" id=").append(id2);
                }
                sbx.append(">");
                sbx.append(" index=").append(deletePosition).append(" atTime=").append(deleteTime);
                e.reportError(1, 0, sbx.toString());
            }
        }
        return deletePostions;
    }
    
    /**
     * A FieldNode contributes the labels of its NamedItem children, a NamedItem its own label, and
     * any other child counts as unlabelled. A null or empty label also counts as unlabelled, and
     * scanning stops once both kinds have been seen. No label at all, including an empty child
     * list, gives false, and labels with none missing give true. A mix is reported with the
     * bundle's a message and gives false.
     */
    public static boolean determineUsePositions(final XmtoNode ownerNode, final Vector children) {
        boolean hasName = false;
        boolean hasNull = false;
        final Enumeration childrenEnum = children.elements();
        while (childrenEnum.hasMoreElements()) {
            final XmtoNode child = (XmtoNode) childrenEnum.nextElement();
            // FieldNode is tested before NamedItem, so a FieldNode that is also a NamedItem is
            // judged by its children. A FieldNode with no NamedItem children changes neither flag.
            if (child instanceof FieldNode) {
                final Enumeration fieldChildren = child.getChildren().elements();
                while (fieldChildren.hasMoreElements()) {
                    final Object fieldChild = fieldChildren.nextElement();
                    if (fieldChild instanceof NamedItem) {
                        final String itemName = ((NamedItem)fieldChild).getLabel();
                        if (itemName == null || itemName.equals("")) {
                            hasNull = true;
                        }
                        else {
                            hasName = true;
                        }
                    }
                }
            }
            else if (child instanceof NamedItem) {
                final String itemName2 = ((NamedItem)child).getLabel();
                if (itemName2 == null || itemName2.equals("")) {
                    hasNull = true;
                }
                else {
                    hasName = true;
                }
            }
            else {
                hasNull = true;
            }
            if (hasName && hasNull) {
                break;
            }
        }
        if (!hasName) {
            return false;
        }
        if (!hasNull) {
            return true;
        }
        final MessageFormat formatter = new MessageFormat(GroupElement.messages.getString("a"));
        final StringBuffer tagLocationBuffer = new StringBuffer();
        tagLocationBuffer.append(ownerNode.getElement().getNodeName());
        final String nodeId = ownerNode.getElementId();
        if (nodeId != null && !nodeId.equals("")) {
            tagLocationBuffer.append(" ").append("id").append("=\"").append(nodeId).append("\"");
        }
        final String[] args = { tagLocationBuffer.toString() };
        final String errorMessage = formatter.format(args);
        ownerNode.reportError(2, 0, errorMessage, ownerNode.getElement());
        return false;
    }
    
    /**
     * Computes on first call, and an ElasId absent from the map gives 0. Call it only when
     * usesDeletePositions() is true, since deletePositions is filled only then.
     */
    public int getDeletePosition(final ElasId elaId) {
        if (!this.deleteFieldsComputed) {
            this.determineDeleteFieldPositions();
        }
        final Object o = this.deletePositions.get(elaId);
        if (o == null) {
            return 0;
        }
        return (Integer)o;
    }
    
    public abstract String getUniqueId(final ElasId p0);
    
    /**
     * Starts the same one-time computation and returns whether positions apply.
     */
    public boolean usesDeletePositions() {
        if (!this.deleteFieldsComputed) {
            this.determineDeleteFieldPositions();
        }
        return this.usePositions;
    }
    
    static {
        // The bundle is loaded at class initialization; a missing bundle makes class loading fail.
        GroupElement.debug = false;
        GroupElement.messages = ResourceBundle.getBundle("xmto2xmta.resources.GroupElementRes", Locale.getDefault());
    }
}
