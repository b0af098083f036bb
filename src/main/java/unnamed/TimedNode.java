/*
 * Base class for scene nodes that own a list of Components, an optional chain of time warps with a
 * start offset, and a lazily built Result. Components are found by type or by kind and joined to
 * another node's components through connect and disconnect, and a missing one raises
 * DecodeException. refreshResult passes the index of the first child step to the ResultFactory, so
 * it needs a subclass that overrides getChildren. propagate is where a walk gives the node its
 * listener and start time and, for mask bit 0x2000, reports the node to an EventHandler.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public abstract class TimedNode implements NodeMarker, Propagator
{
    /**
     * Set by propagate when setup bit 0x4 is present, and it may be null. ContainerNode reports
     * its events through it.
     */
    public SceneListener listener;
    /**
     * The start time in seconds, converted from propagate's milliseconds and warped once by the
     * first addTimeWarp; warpDelta measures from it.
     */
    public double timeOffset;
    /**
     * True once timeOffset has passed through a warp, so later warps never warp it again.
     */
    private boolean initialized;
    /**
     * The head of the warp chain; null means times pass unchanged.
     */
    public Style timeWarp;
    private ResultFactory factory;
    private Result result;
    /**
     * Components in insertion order; null only after clearItems.
     */
    public Vector items;
    private DataSink dataSink;
    private StepSink eventSink;
    public Widget element;
    public double duration;
    
    public TimedNode() {
        this.initialized = false;
        this.items = new Vector();
    }
    
    public void addItem(final Component component) {
        this.items.addElement(component);
    }
    
    /**
     * Answers 1 for every input.
     */
    public int canProcessItem(final Component component, final Visitor visitor, final SlotValue data) {
        return 1;
    }
    
    /**
     * Both sink writers drop the call when no sink has been set.
     */
    public final void forwardEvent(final Step step) {
        if (this.eventSink != null) {
            this.eventSink.accept(step);
        }
    }
    
    public final void writeData(final byte[] data) {
        if (this.dataSink != null) {
            this.dataSink.write(data);
        }
    }
    
    public abstract boolean processEvent(final int index, final Component component);
    
    /**
     * Loads states[i] into the i-th item in insertion order, so the array needs at least as many
     * entries as there are items. A shorter array throws ArrayIndexOutOfBoundsException after the
     * earlier items are loaded.
     */
    public void applyStates(final SlotValue[] states) {
        int index = 0;
        final Enumeration<Component> elements = this.items.elements();
        while (elements.hasMoreElements()) {
            elements.nextElement().load(states[index++]);
        }
    }
    
    public final Result getResult() {
        return this.result;
    }
    
    /**
     * Returns the first item whose type matches and never returns null: a cleared item list and a
     * failed search both throw DecodeException.
     */
    public Component findItemByType(final int type) throws DecodeException {
        if (this.items == null) {
            throw new DecodeException();
        }
        final Enumeration<Component> elements = this.items.elements();
        while (elements.hasMoreElements()) {
            final Component component = elements.nextElement();
            if (component.getType() == type) {
                return component;
            }
        }
        throw new DecodeException();
    }
    
    /**
     * The first child must be a Step. An empty child vector makes firstElement throw
     * NoSuchElementException, while a null first child or an invalid index throws
     * ArrayIndexOutOfBoundsException.
     */
    public final int getFirstIndex() {
        final Step step = (Step)this.getChildren().firstElement();
        if (step == null) {
            throw new ArrayIndexOutOfBoundsException();
        }
        final IndexInfo info = step.getIndex();
        if (!info.valid) {
            throw new ArrayIndexOutOfBoundsException();
        }
        return info.index;
    }
    
    public Component findItemByKind(final int kind) throws DecodeException {
        final Enumeration<Component> elements = this.items.elements();
        while (elements.hasMoreElements()) {
            final Component component = elements.nextElement();
            if (component.getKind() == kind) {
                return component;
            }
        }
        throw new DecodeException();
    }
    
    /**
     * Example: with no warp, a timeOffset of 2.0 and a time of 5.0, the result is 3.0.
     */
    public final double warpDelta(final double time) {
        return this.applyWarp(time) - this.timeOffset;
    }
    
    public double getDuration() {
        return this.duration;
    }
    
    public final double applyWarp(final double time) {
        return (this.timeWarp != null) ? this.timeWarp.warp(time) : time;
    }
    
    /**
     * The base node has no children, so only subclasses that override this method, such as
     * ContainerNode, can use getFirstIndex.
     */
    public Vector getChildren() {
        throw new NoSuchMethodError();
    }
    
    public void onElementChanged(final int index, final int value, final Widget widget) {
    }
    
    /**
     * A missing kind or type throws DecodeException.
     */
    public void connect(final int kind, final TimedNode timedNode, final int type, final boolean enabled, final int order) throws DecodeException {
        final Component itemByKind = this.findItemByKind(kind);
        if (itemByKind != null) {
            itemByKind.connect(timedNode.findItemByType(type), enabled, order);
        }
    }
    
    /**
     * True only after clearItems; a node whose list has zero items still answers false.
     */
    public boolean isEmpty() {
        return this.items == null;
    }
    
    /**
     * Releases each item once and then drops the list, so a second call does nothing.
     */
    public void clearItems() throws DecodeException {
        if (this.items == null) {
            return;
        }
        final Enumeration<Component> elements = this.items.elements();
        while (elements.hasMoreElements()) {
            elements.nextElement().release();
        }
        this.items = null;
    }
    
    public void disconnect(final int kind, final TimedNode timedNode, final int type, final boolean enabled, final int order) throws DecodeException {
        final Component itemByKind = this.findItemByKind(kind);
        if (itemByKind == null) {
            throw new DecodeException();
        }
        itemByKind.disconnect(timedNode.findItemByType(type), enabled, order);
    }
    
    public final void setDataSink(final DataSink dataSink) {
        this.dataSink = dataSink;
    }
    
    public final void setEventSink(final StepSink eventSink) {
        this.eventSink = eventSink;
    }
    
    /**
     * Without a factory nothing happens; otherwise the result is built when it is missing or when
     * force is set. Any Exception, such as an empty child list or an invalid index, keeps the
     * previous result. An Error, such as the base getChildren's NoSuchMethodError, is not caught.
     */
    public final void refreshResult(final boolean force) {
        if (this.factory == null) {
            return;
        }
        if (this.result == null || force) {
            try {
                this.result = this.factory.create(this.getFirstIndex());
            }
            catch (Exception ex) {}
        }
    }
    
    /**
     * Installing a factory builds the result at once.
     */
    public final void setFactory(final ResultFactory factory) {
        this.factory = factory;
        this.refreshResult(true);
    }
    
    public void setElement(final Widget element) {
        this.element = element;
    }
    
    public void setDuration(final double duration) {
        this.duration = duration;
    }
    
    /**
     * The first warp becomes the head and later ones are chained onto it. Only the first call
     * warps timeOffset: with an offset of 2.0 and a first warp w, the offset becomes w(2.0) and
     * stays that way as more warps are added.
     */
    public final void addTimeWarp(final Style style) {
        if (this.timeWarp == null) {
            this.timeWarp = style;
        }
        else {
            this.timeWarp.chain(style);
        }
        if (!this.initialized) {
            this.timeOffset = this.timeWarp.warp(this.timeOffset);
            this.initialized = true;
        }
    }
    
    /**
     * Setup bit 0x4 stores the listener, even a null one, and bit 0x8 sets timeOffset from
     * milliseconds, so 1500 gives 1.5. Mask bit 0x2000 reports this node to the handler under mask
     * 8192.
     */
    @Override
    public void propagate(final EventHandler eventHandler, final int mask, final int setupFlags, final int action, final Transform transform, final Style style, final boolean enabled, final SceneListener listener, final long timeMillis, final Scene scene, final Transform targetTransform) {
        if ((setupFlags & 0x4) != 0x0) {
            this.listener = listener;
        }
        if ((setupFlags & 0x8) != 0x0) {
            this.timeOffset = timeMillis / 1000.0;
        }
        if ((mask & 0x2000) != 0x0) {
            eventHandler.handleEvent(this, 8192, action, transform, style, enabled, scene, targetTransform);
        }
    }
}
