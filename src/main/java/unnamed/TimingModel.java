package unnamed;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The SMIL timing of the whole tree, computed in the constructor. Every timed
 * node gets one TimingGroup per life-cycle step of its time parent (its nearest
 * timed ancestor); a group holds the node's active intervals within that step in
 * scene time, or none when an event begins or ends the node (then
 * getEventTiming tells its timing). Children of seq and body play one after
 * the other, children of other timed nodes in parallel; par and seq take no
 * place in the scene, so a group's parent ElasId is the step of the nearest
 * timed ancestor that is not one.
 */
public class TimingModel {
    /** An unresolved or unbounded time. */
    private static final long INDEFINITE = Long.MAX_VALUE;

    /** The SMIL events a sensor can signal, and the event kinds the handlers know them by. */
    private static final String[] EVENTS = {"click", "activateEvent", "mouseover", "mouseout", "focusInEvent",
                                            "focusOutEvent"};
    private static final int[] EVENT_KINDS = {0, 11, 4, 3, 15, 16};

    private Hashtable idMap;
    private Hashtable groups = new Hashtable();
    private Hashtable events = new Hashtable();
    private Hashtable busy = new Hashtable();
    private Hashtable done = new Hashtable();
    private Hashtable complete = new Hashtable();
    private boolean ready;

    /** One life-cycle step of a time parent: its ElasId, the ElasId children are placed under, begin and end. */
    private static class Step {
        ElasId elasId;
        ElasId placeId;
        long begin;
        long end;
        /** The event that begins the time parent in this step; null when its begin is resolved. */
        TimeValue event;
        /** With that event: the time parent's simple duration from it. */
        long duration;

        Step(ElasId elasId, ElasId placeId, long begin, long end) {
            this.elasId = elasId;
            this.placeId = placeId;
            this.begin = begin;
            this.end = end;
        }
    }

    /** An interval as computed, before it becomes an ActiveInterval. */
    private static class Span {
        /** Where the node's place in its step begins: the step's begin, or in a sequence the previous child's end. */
        long base;
        long begin;
        long observedBegin;
        long activeEnd;
        long fillEnd;
        long duration;
        Vector repeats = new Vector();
    }

    /** The children of one step of a time parent, computed in document order. */
    private class Context {
        Step step;
        Vector children;
        boolean sequential;
        Hashtable spans = new Hashtable();

        Context(Step step, Vector children, boolean sequential) {
            this.step = step;
            this.children = children;
            this.sequential = sequential;
        }

        /** The spans of a child in this step; empty while unresolved (also when its times depend on each other). */
        Vector spans(TimingElement child) {
            Vector result = (Vector)spans.get(child);
            if (result == null && busy.containsKey(child)) {
                return new Vector();
            }
            if (result == null) {
                busy.put(child, child);
                long base = step.begin;
                int index = children.indexOf(child);
                if (sequential && index > 0) {
                    Vector previous = spans((TimingElement)children.get(index - 1));
                    base = previous.isEmpty()
                        ? INDEFINITE : ((Span)previous.lastElement()).activeEnd;
                }
                result = base == INDEFINITE ? new Vector() : computeSpans(child, this, base);
                busy.remove(child);
                spans.put(child, result);
            }
            return result;
        }
    }

    public TimingModel(XmtoToXmtaConverter converter, Hashtable idMap, Hashtable keyMap, XmtoNode root) {
        this.idMap = idMap;
        Vector top = timeChildren(root);
        computeChildren(top, new Vector(Collections.singleton(new Step(null, null, 0, INDEFINITE))), false);
        for (int i = 0; i < top.size(); i++) {
            compute((TimingElement)top.get(i));
        }
        ready = true;
    }

    public boolean isReady() {
        return ready;
    }

    /** Whether every time is resolved: no event begins or ends a node. */
    public boolean isDeterministic() {
        return events.isEmpty();
    }

    /**
     * Whether a media node is timed by a TemporalTransform inserted at time 0: every time is
     * resolved and no group, which is inserted and deleted at its own times, holds the node.
     */
    public boolean isDeterministic(TreeNode2 node) {
        for (TreeNode2 p = node.getParent(); p != null; p = p.getParent()) {
            if (p instanceof TreeGroup) {
                return false;
            }
        }
        return isDeterministic();
    }

    /** The timing groups of the node with that key; empty for a node without timing. */
    public Vector getTimingGroups(Integer key) {
        Vector result = (Vector)groups.get(key);
        return result == null ? new Vector() : result;
    }

    /** The event timing of the node with that key; null when no event times it. */
    public EventTiming getEventTiming(Integer key) {
        return (EventTiming)events.get(key);
    }

    /** Computes the groups of the node's timed descendants. */
    private void compute(TimingElement node) {
        computeChildrenOf(node);
        Vector children = timeChildren(node);
        for (int i = 0; i < children.size(); i++) {
            compute((TimingElement)children.get(i));
        }
    }

    /** Computes the groups of the node's timed children, once, when the node's own groups exist. */
    private void computeChildrenOf(TimingElement node) {
        Vector children = timeChildren(node);
        if (children.isEmpty() || done.containsKey(node.getKey()) || !complete.containsKey(node.getKey())) {
            return;
        }
        done.put(node.getKey(), node);
        Vector steps = new Vector();
        Vector nodeGroups = getTimingGroups(node.getKey());
        for (int g = 0; g < nodeGroups.size(); g++) {
            TimingGroup group = (TimingGroup)nodeGroups.get(g);
            for (Enumeration e = group.getIntervals().elements(); e.hasMoreElements();) {
                ActiveInterval interval = (ActiveInterval)e.nextElement();
                Vector ids = interval.getElasIds();
                for (int k = 0; k < ids.size(); k++) {
                    TimeValue begin = k == 0 ? interval.getObservedBeginTime()
                        : (TimeValue)interval.getRepeatTimes().get(k - 1);
                    TimeValue end = k == ids.size() - 1 ? interval.getFillEndTime()
                        : (TimeValue)interval.getRepeatTimes().get(k);
                    ElasId id = (ElasId)ids.get(k);
                    steps.add(new Step(id, node instanceof NodeGroup ? group.getParentElasId() : id,
                                       begin.getValue(), millis(end)));
                }
            }
            EventTiming event = getEventTiming(node.getKey());
            if (group.getIntervals().isEmpty() && event != null) {
                ElasId id = event.getElasId();
                Step step = new Step(id, node instanceof NodeGroup ? group.getParentElasId() : id,
                                     event.getSceneInsertTime().getValue(), millis(event.getSceneDeleteTime()));
                step.event = event.getBeginEvent();
                step.duration = millis(event.getSimpleDuration());
                steps.add(step);
            }
        }
        computeChildren(children, steps, node instanceof ElementMarker);
    }

    /** Gives each child one group per step of their time parent. */
    private void computeChildren(Vector children, Vector steps, boolean sequential) {
        for (int s = 0; s < steps.size(); s++) {
            Step step = (Step)steps.get(s);
            Context context = new Context(step, children, sequential);
            for (int i = 0; i < children.size(); i++) {
                TimingElement child = (TimingElement)children.get(i);
                Vector childGroups = (Vector)groups.get(child.getKey());
                if (childGroups == null) {
                    childGroups = new Vector();
                    groups.put(child.getKey(), childGroups);
                }
                TimingGroup group = new TimingGroup(step.placeId);
                int groupIndex = childGroups.size();
                childGroups.add(group);
                // A child of a node an event begins waits for that event too.
                Vector spans = context.spans(child);
                for (int n = 0; step.event == null && n < spans.size(); n++) {
                    group.getIntervals().add(toInterval(child, (Span)spans.get(n), groupIndex, n));
                }
                if ((spans.isEmpty() || step.event != null) && !events.containsKey(child.getKey())) {
                    events.put(child.getKey(), eventTiming(child, context, groupIndex));
                }
            }
        }
        for (int i = 0; i < children.size(); i++) {
            complete.put(((TimingElement)children.get(i)).getKey(), children.get(i));
        }
    }

    private ActiveInterval toInterval(TimingElement node, Span span, int groupIndex, int index) {
        Vector repeatTimes = new Vector();
        Vector ids = new Vector();
        ids.add(new ElasId(node.getKey(), groupIndex, index, 0));
        for (int k = 0; k < span.repeats.size(); k++) {
            repeatTimes.add(time(((Long)span.repeats.get(k)).longValue()));
            ids.add(new ElasId(node.getKey(), groupIndex, index, k + 1));
        }
        long active = span.activeEnd == INDEFINITE ? INDEFINITE : span.activeEnd - span.observedBegin;
        return new ActiveInterval(time(span.begin), time(span.observedBegin), time(span.fillEnd), time(active),
                                  time(span.duration), time(span.observedBegin - span.base), repeatTimes, ids);
    }

    /**
     * The timing of a node that an event begins or ends: it stays in the scene from its resolved
     * begin (the step's begin when an event begins it) to the end of the step.
     */
    private EventTiming eventTiming(TimingElement node, Context context, int groupIndex) {
        Step step = context.step;
        TimeValue beginEvent = eventExpression(node.getTiming("begin"), step);
        TimeValue endEvent = eventExpression(node.getTiming("end"), step);
        long duration = duration(node.getTiming("dur"), node);
        Vector begins = times(node.getTiming("begin"), context, step.begin, true);
        long begin = beginEvent != null || begins.isEmpty() ? step.begin
            : Math.max(step.begin, ((Long)Collections.min(begins)).longValue());
        if (beginEvent == null && step.event != null) {
            Vector spans = context.spans(node);
            long offset = (spans.isEmpty() ? begin : ((Span)spans.get(0)).begin) - step.begin;
            duration = step.duration == INDEFINITE ? duration : Math.min(duration, step.duration - offset);
            beginEvent = later(step, step.event, offset);
            begin = step.begin;
        }
        int index = context.children.indexOf(node);
        EventTiming previous = beginEvent == null && context.sequential && index > 0
            ? (EventTiming)events.get(((TimingElement)context.children.get(index - 1)).getKey()) : null;
        if (previous != null) {
            // In a sequence after a child that an event ends or begins, the node begins when that child ends.
            TimeValue end = previous.getEndEvent();
            long after = 0;
            if (end == null) {
                end = previous.getBeginEvent();
                after = millis(previous.getSimpleDuration());
            }
            if (end != null && after != INDEFINITE) {
                beginEvent = later(step, end, after + begin - step.begin);
                begin = step.begin;
            }
        }
        return new EventTiming(new ElasId(node.getKey(), groupIndex, 0, 0), time(begin), time(step.end),
                               beginEvent == null ? time(begin) : new TimeValue(9),
                               endEvent == null ? time(step.end) : null, beginEvent, endEvent, time(duration));
    }

    /** An event expression in the step: the event of the given expression, its offset moved on by offset. */
    private static TimeValue later(Step step, TimeValue expression, long offset) {
        TimeValue event = (TimeValue)expression.getOperands().get(2);
        return new TimeValue(time(step.begin), time(step.end),
                             new TimeValue(event.getKind(), event.getReference(), event.getValue() + offset));
    }

    /** The first event of a begin or end list as an expression; null when it holds none. */
    private TimeValue eventExpression(String list, Step step) {
        String[] values = list.split(";");
        for (int i = 0; i < values.length; i++) {
            String value = values[i].trim();
            String[] parts = splitOffset(value);
            if (parts == null) {
                continue;
            }
            int dot = parts[0].lastIndexOf('.');
            String event = parts[0].substring(dot + 1);
            if (event.equals("begin") || event.equals("end") || value.equals("indefinite")) {
                continue;
            }
            int kind = -1;
            for (int e = 0; e < EVENTS.length; e++) {
                if (EVENTS[e].equals(event)) {
                    kind = EVENT_KINDS[e];
                }
            }
            return new TimeValue(time(step.begin), time(step.end),
                                 new TimeValue(kind, dot < 0 ? null : parts[0].substring(0, dot),
                                               parseClock(parts[1])));
        }
        return null;
    }

    /** The intervals of a node in a step; empty when an event times it or its begin is not resolved. */
    private Vector computeSpans(TimingElement node, Context context, long base) {
        Vector spans = new Vector();
        if (eventExpression(node.getTiming("begin"), context.step) != null
            || eventExpression(node.getTiming("end"), context.step) != null) {
            return spans;
        }
        Vector begins = times(node.getTiming("begin"), context, base, true);
        if (node.getTiming("begin").equals("")) {
            begins.add(Long.valueOf(base));
        }
        Collections.sort(begins);
        boolean endOnly = node.getTiming("dur").equals("") && !node.getTiming("end").equals("")
            && node.getTiming("repeatCount").equals("") && node.getTiming("repeatDur").equals("");
        // With an end and neither dur nor a repeat, the simple duration is indefinite and the end ends it.
        long duration = endOnly ? INDEFINITE : duration(node.getTiming("dur"), node);
        Vector ends = times(node.getTiming("end"), context, context.step.begin, false);
        for (int i = 0; i < begins.size(); i++) {
            long begin = ((Long)begins.get(i)).longValue();
            if (begin >= context.step.end || begin == INDEFINITE) {
                continue;
            }
            Span span = new Span();
            span.base = base;
            span.begin = begin;
            span.observedBegin = Math.max(begin, context.step.begin);
            span.duration = duration;
            long active = activeDuration(node, duration);
            long end = INDEFINITE;
            for (int e = 0; e < ends.size(); e++) {
                long t = ((Long)ends.get(e)).longValue();
                if (t > begin && t < end) {
                    end = t;
                }
            }
            span.activeEnd = Math.min(Math.min(add(begin, active), end), context.step.end);
            if (duration > 0 && duration != INDEFINITE && span.activeEnd != INDEFINITE) {
                for (long t = begin + duration; t < span.activeEnd; t += duration) {
                    if (t > span.observedBegin) {
                        span.repeats.add(Long.valueOf(t));
                    }
                }
            }
            // An interval that ends before its step begins is empty: it ends where it would first be seen.
            span.activeEnd = Math.max(span.activeEnd, span.observedBegin);
            String fill = node.getTiming("fill");
            boolean freeze = fill.equals("freeze") || fill.equals("hold") || fill.equals("transition")
                || (fill.equals("") && node.getTiming("dur").equals("") && node.getTiming("end").equals("")
                    && node.getTiming("repeatCount").equals("") && node.getTiming("repeatDur").equals(""));
            span.fillEnd = freeze ? context.step.end : span.activeEnd;
            if (!spans.isEmpty()) {
                Span previous = (Span)spans.lastElement();
                previous.fillEnd = Math.min(previous.fillEnd, span.observedBegin);
            }
            spans.add(span);
        }
        return spans;
    }

    /** The active duration: the simple duration times the repeat count, limited by repeatDur. */
    private long activeDuration(TimingElement node, long duration) {
        String count = node.getTiming("repeatCount");
        String repeatDur = node.getTiming("repeatDur");
        long active = duration;
        if (count.equals("indefinite")) {
            active = INDEFINITE;
        } else if (!count.equals("") && duration != INDEFINITE) {
            active = Math.round(duration * Double.parseDouble(count));
        }
        if (repeatDur.equals("indefinite")) {
            active = count.equals("") ? INDEFINITE : active;
        } else if (!repeatDur.equals("")) {
            long limit = parseClock(repeatDur);
            active = count.equals("") ? limit : Math.min(active, limit);
        }
        return active;
    }

    /** The simple duration: dur, or for a node with timed children the end of the last of them. */
    private long duration(String dur, TimingElement node) {
        if (!dur.equals("") && !dur.equals("media")) {
            return dur.equals("indefinite") ? INDEFINITE : parseClock(dur);
        }
        Vector children = timeChildren(node);
        if (children.isEmpty() || busy.containsKey(node.getKey())) {
            return INDEFINITE;
        }
        busy.put(node.getKey(), node);
        Context context = new Context(new Step(null, null, 0, INDEFINITE), children, node instanceof ElementMarker);
        long end = 0;
        for (int i = 0; i < children.size() && end != INDEFINITE; i++) {
            Vector spans = context.spans((TimingElement)children.get(i));
            end = spans.isEmpty()
                ? INDEFINITE : Math.max(end, ((Span)spans.lastElement()).activeEnd);
        }
        busy.remove(node.getKey());
        return end;
    }

    /**
     * The resolved times of a begin or end list: offsets from the base and
     * syncbase times (id.begin, id.end) plus an offset. Events and unresolved
     * values are left out.
     */
    private Vector times(String list, Context context, long base, boolean begin) {
        Vector result = new Vector();
        String[] values = list.split(";");
        for (int i = 0; i < values.length; i++) {
            String[] parts = splitOffset(values[i].trim());
            if (parts == null) {
                if (!values[i].trim().equals("") && !values[i].trim().equals("indefinite")) {
                    result.add(Long.valueOf(add(base, parseClock(values[i].trim()))));
                }
                continue;
            }
            int dot = parts[0].lastIndexOf('.');
            String event = parts[0].substring(dot + 1);
            Object ref = dot < 0 ? null : idMap.get(parts[0].substring(0, dot));
            if (!(ref instanceof TimingElement) || !(event.equals("begin") || event.equals("end"))) {
                continue;
            }
            Span span = syncbase((TimingElement)ref, context);
            if (span != null) {
                long t = event.equals("begin") ? span.begin : span.activeEnd;
                if (t != INDEFINITE) {
                    result.add(Long.valueOf(t + parseClock(parts[1])));
                }
            }
        }
        return result;
    }

    /** The first interval of the syncbase node: in this step for a sibling, otherwise its first one. */
    private Span syncbase(TimingElement ref, Context context) {
        if (context.children.contains(ref)) {
            Vector spans = context.spans(ref);
            return spans.isEmpty() ? null : (Span)spans.get(0);
        }
        ensureGroups(ref);
        Vector refGroups = getTimingGroups(ref.getKey());
        for (int g = 0; g < refGroups.size(); g++) {
            Vector intervals = ((TimingGroup)refGroups.get(g)).getIntervals();
            if (!intervals.isEmpty()) {
                ActiveInterval interval = (ActiveInterval)intervals.get(0);
                Span span = new Span();
                span.begin = interval.getComputedBeginTime().getValue();
                span.activeEnd = add(interval.getObservedBeginTime().getValue(),
                                     millis(interval.getActiveDuration()));
                return span;
            }
        }
        return null;
    }

    /** Computes the groups of the node and of its timed ancestors, if not done yet. */
    private void ensureGroups(TimingElement node) {
        TimingElement parent = timeParent(node);
        if (parent != null && !complete.containsKey(node.getKey())) {
            ensureGroups(parent);
            computeChildrenOf(parent);
        }
    }

    /** Splits "ref.event+offset" into the reference and the offset; null for a plain clock value. */
    private static String[] splitOffset(String value) {
        int sign = -1;
        for (int i = Math.max(value.indexOf('.'), 0); i < value.length() && sign < 0; i++) {
            sign = value.charAt(i) == '+' || value.charAt(i) == '-' ? i : -1;
        }
        String ref = (sign < 0 ? value : value.substring(0, sign)).trim();
        if (ref.equals("") || Character.isDigit(ref.charAt(0)) || value.equals("indefinite")) {
            return null;
        }
        return new String[] {ref, sign < 0 ? "0" : value.substring(sign).replace(" ", "")};
    }

    /**
     * A SMIL clock value in milliseconds: "2.5s", "500ms", "1.5min", "1h",
     * "2.5" (seconds), "01:02.5" or "1:01:02.5", with an optional sign.
     */
    static long parseClock(String value) {
        value = value.trim();
        if (value.startsWith("+")) {
            return parseClock(value.substring(1));
        }
        if (value.startsWith("-")) {
            return -parseClock(value.substring(1));
        }
        String[] units = {"ms", "min", "h", "s"};
        double[] factors = {1, 60000, 3600000, 1000};
        for (int i = 0; i < units.length; i++) {
            if (value.endsWith(units[i])) {
                return Math.round(Double.parseDouble(value.substring(0, value.length() - units[i].length()))
                                  * factors[i]);
            }
        }
        String[] fields = value.split(":");
        double seconds = 0;
        for (int i = 0; i < fields.length; i++) {
            seconds = seconds * 60 + Double.parseDouble(fields[i]);
        }
        return Math.round(seconds * 1000);
    }

    /** The nearest timed ancestor. */
    private static TimingElement timeParent(XmtoNode node) {
        for (TreeNode2 p = node.getParent(); p != null; p = p.getParent()) {
            if (p instanceof TimingElement) {
                return (TimingElement)p;
            }
        }
        return null;
    }

    /** The timed descendants whose nearest timed ancestor is the node, in document order. */
    private static Vector timeChildren(XmtoNode node) {
        Vector result = new Vector();
        for (Enumeration e = node.getChildren().elements(); e.hasMoreElements();) {
            XmtoNode child = (XmtoNode)e.nextElement();
            if (child instanceof TimingElement) {
                result.add(child);
            } else {
                result.addAll(timeChildren(child));
            }
        }
        return result;
    }

    private static long add(long a, long b) {
        return a == INDEFINITE || b == INDEFINITE ? INDEFINITE : a + b;
    }

    private static long millis(TimeValue value) {
        return value.getType() == 1 ? value.getValue() : INDEFINITE;
    }

    private static TimeValue time(long millis) {
        return millis == INDEFINITE ? new TimeValue(9) : new TimeValue(1, millis);
    }
}
