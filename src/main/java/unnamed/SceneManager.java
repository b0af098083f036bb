/*
 * Keeps a scene's controllers, layers and current container node in step with a widget tree, and
 * drives a SceneCanvas renderer. Widgets are walked through propagate with this object as
 * EventHandler. handleEvent then creates or drops a Controller per Binding, a LayerView per
 * LayerBinding and a node state per ContainerNode, according to the action code. The SceneListener
 * callbacks only set dirty flags. update later reads those flags to rebuild, relayout, re-select,
 * resize the host and render, and then clears them. Controller, node-state and effect classes are
 * looked up reflectively once, so any of them may be absent.
 */
package unnamed;

import java.awt.Canvas;
import java.awt.Dimension;
import java.util.Enumeration;
import java.util.Vector;

public final class SceneManager implements SceneListener, EventHandler {
    /**
     * Each kind type is paired with an implementation type: attachController tests a binding's
     * kind against the kind types and instantiates the paired class. nodeType builds node states
     * and effectType builds renderer effects. Any of them stays null when its lookup fails, and
     * every use checks for null first.
     */
    private static Class recorderType;
    private static Class recorderImplType;
    private static Class blockType;
    private static Class blockImplType;
    private static Class sourceType;
    private static Class sourceImplType;
    private static Class filterType;
    private static Class filterImplType;
    private static Class rendererType;
    private static Class rendererImplType;
    private static Class trackType;
    private static Class trackImplType;
    private static Class pipeType;
    private static Class pipeImplType;
    private static Class ruleType;
    private static Class ruleImplType;
    private static Class nodeType;
    private static Class effectType;

    /**
     * The constructor never sets host. setHost must come before requestRedraw, addElementAt with a
     * null widget or a rendering update, because these call host without a null check.
     */
    private SceneHost host;
    private SceneCanvas renderer;

    /**
     * True once the first container reported since construction or the last insertElement has been
     * pushed into nodeHistory. insertElement clears it so that the next container reported becomes
     * current.
     */
    private boolean rootAttached;
    private boolean styleDirty;
    /**
     * Set through setLocked. When it is on, update fits the host to the content even when the
     * renderer holds more than one effect.
     */
    private boolean fitToContent;

    /**
     * nodes holds one Controller per attached Binding and layers holds one LayerView per
     * LayerBinding. handleEvent's add and remove branches keep both lists in step.
     */
    private final Vector nodes;
    private final Vector layers;
    private final NodeHistory nodeHistory;

    /**
     * Dirty flags are set by the SceneListener callbacks and by handleEvent. update reads them to
     * choose what to redo and clears them all at its end.
     */
    private boolean contentChanged;
    /**
     * The index of the next effect to receive transforms during an action 3 redraw. update resets
     * it to 0 just before that redraw.
     */
    private int pendingCount;
    private boolean layoutDirty;
    private boolean elementsChanged;
    private boolean nodeRemoved;
    private boolean structureDirty;
    private boolean subtreeDirty;
    private boolean refreshPending;
    private boolean refreshRequested;
    private boolean drawRequested;
    private boolean stateChanged;
    private boolean nodeActivated;
    private boolean nodeDeactivated;

    /**
     * The candidate chosen by selectCandidate: the single active, selectable recorder controller
     * whose model no other controller shares and which the renderer does not already hold.
     * singleSelected is true only when that candidate is the one selected controller.
     */
    public boolean hasCandidate;
    public Controller candidate;
    public boolean singleSelected;

    // Optional types are looked up by name; when the platform supports it, the
    // extended implementations replace the default ones.
    static {
        // Every lookup swallows its exception, so an absent class leaves its field null and the
        // code that needs it skips its work.
        try {
            recorderType = Class.forName("I4ir");
        } catch (Exception ex) {

        }

        try {
            blockType = Class.forName("I4it");
        } catch (Exception ex) {

        }

        try {
            sourceType = Class.forName("I4iu");
        } catch (Exception ex) {

        }

        try {
            filterType = Class.forName("I4iv");
        } catch (Exception ex) {

        }

        try {
            rendererType = Class.forName("I4iw");
        } catch (Exception ex) {

        }

        try {
            trackType = Class.forName("I4ix");
        } catch (Exception ex) {

        }

        try {
            pipeType = Class.forName("I4iy");
        } catch (Exception ex) {

        }

        try {
            ruleType = Class.forName("I4iz");
        } catch (Exception ex) {

        }

        try {
            recorderImplType = Class.forName("I4i0");
        } catch (Exception ex) {

        }

        try {
            blockImplType = Class.forName("I4i1");
        } catch (Exception ex) {

        }

        try {
            sourceImplType = Class.forName("I4i2");
        } catch (Exception ex) {

        }

        try {
            filterImplType = Class.forName("I4i3");
        } catch (Exception ex) {

        }

        try {
            rendererImplType = Class.forName("I4i4");
        } catch (Exception ex) {

        }

        try {
            trackImplType = Class.forName("I4i5");
        } catch (Exception ex) {

        }

        try {
            pipeImplType = Class.forName("I4i6");
        } catch (Exception ex) {

        }

        try {
            ruleImplType = Class.forName("I4i7");
        } catch (Exception ex) {

        }

        try {
            nodeType = Class.forName("I4i8");
        } catch (Exception ex) {

        }

        try {
            effectType = Class.forName("I4i9");
        } catch (Exception ex) {

        }

        // Only the implementation, node and effect types are replaced; the kind types stay as
        // loaded above. A failed extended lookup keeps the default class already stored.
        if (PlatformInfo.isExtended()) {
            try {
                recorderImplType = Class.forName("I4ja");
            } catch (Exception ex) {

            }

            try {
                blockImplType = Class.forName("I4jc");
            } catch (Exception ex) {

            }

            try {
                sourceImplType = Class.forName("I4jd");
            } catch (Exception ex) {

            }

            try {
                filterImplType = Class.forName("I4je");
            } catch (Exception ex) {

            }

            try {
                rendererImplType = Class.forName("I4jf");
            } catch (Exception ex) {

            }

            try {
                trackImplType = Class.forName("I4jg");
            } catch (Exception ex) {

            }

            try {
                pipeImplType = Class.forName("I4jh");
            } catch (Exception ex) {

            }

            try {
                ruleImplType = Class.forName("I4ji");
            } catch (Exception ex) {

            }

            try {
                nodeType = Class.forName("I4jj");
            } catch (Exception ex) {

            }

            try {
                effectType = Class.forName("I4jk");
            } catch (Exception ex) {

            }

        }
    }

    /**
     * The renderer starts with the node state of nodeHistory's internal root container, which is
     * current while the history is empty. That state is null when no node-state class loaded.
     */
    public SceneManager() {
        this.nodes = new Vector();
        this.layers = new Vector();
        this.nodeHistory = new NodeHistory();
        this.renderer = new SceneCanvas();
        this.renderer.setNodeState((NodeState)this.nodeHistory.currentNode().getOwner());
    }

    /**
     * Used by NodeHistory.createNodeState; it is null when no node-state class loaded.
     */
    public static Class getNodeClass() {
        return nodeType;
    }

    /**
     * Gives a binding's controller a renderer effect, which needs both a controller peer and a
     * loaded effect class. The effect is initialised with both transforms and the scene, the
     * controller is flagged as having one, and the effect is added to the renderer. Any exception
     * is swallowed, so a failed setup just adds no effect for this binding.
     */
    public void attachRecorder(final Binding binding, final Transform transform, final Scene scene, final Transform targetTransform) {
        final Controller controller = (Controller)binding.getPeer();
        if (controller != null && SceneManager.effectType != null) {
            try {
                final Effect effect = (Effect)SceneManager.effectType.newInstance();
                effect.init(controller, transform, scene, targetTransform);
                controller.setEffectAttached(true);
                this.renderer.addEffect(effect, -1);
            }
            catch (Exception ex) {}
        }
    }

    /**
     * Each node callback here casts the node to ContainerNode, so only containers may be passed.
     */
    @Override
    public void onNodeAttached(final TimedNode timedNode) {
        // A connected head slot moves the node to the front of the history, making it current.
        // Otherwise the node is dropped, and stateChanged is also set if it was the current node.
        final ContainerNode containerNode = (ContainerNode)timedNode;
        if (containerNode.headSlot.getValue()) {
            this.nodeHistory.pushNode(containerNode);
            this.stateChanged = true;
        }
        else {
            this.stateChanged |= this.nodeHistory.removeNode(containerNode);
        }
    }

    /**
     * Only the current history node sets the flag; events from other containers are ignored.
     * update then invalidates the current state.
     */
    @Override
    public void onNodeActivated(final TimedNode timedNode) {
        if ((ContainerNode)timedNode == this.nodeHistory.currentNode()) {
            this.nodeActivated = true;
        }
    }

    /**
     * Uses the same test as onNodeActivated. update passes this flag as the argument to
     * invalidate, so the argument is true only when a deactivation was seen.
     */
    @Override
    public void onNodeDeactivated(final TimedNode timedNode) {
        if ((ContainerNode)timedNode == this.nodeHistory.currentNode()) {
            this.nodeDeactivated = true;
        }
    }

    /**
     * Recomputes hasCandidate and candidate from scratch, clearing both first so that every early
     * return leaves no candidate. Without a recorder implementation class there can be none.
     */
    public void selectCandidate() {
        this.hasCandidate = false;
        this.candidate = null;
        if (SceneManager.recorderImplType == null) {
            return;
        }
        int count = 0;
        Controller found = null;
        final Enumeration<Controller> elements = (Enumeration<Controller>)this.nodes.elements();
        while (elements.hasMoreElements()) {
            final Controller controller = elements.nextElement();
            // Only active controllers of the recorder implementation count. The loop stops at a
            // second one, or at the first one when it is not selectable, which leaves found null,
            // and either case fails the check below. Example: active recorders A and B give a
            // count of 2, so there is no candidate.
            if (!SceneManager.recorderImplType.isInstance(controller) || !controller.isActive()) {
                continue;
            }
            if (++count > 1 || !controller.isSelectable()) {
                break;
            }
            found = controller;
        }
        if (count != 1 || found == null) {
            return;
        }
        // A model shared with any other controller, of whatever type, rules the candidate out, and
        // so does a controller the renderer already contains.
        final Model model = found.getModel();
        boolean shared = false;
        final Enumeration<Object> elements2 = (Enumeration<Object>)this.nodes.elements();
        while (elements2.hasMoreElements()) {
            final Controller other = (Controller)elements2.nextElement();
            if (other != found && other.getModel() == model) {
                shared = true;
                break;
            }
        }
        if (shared || this.renderer.containsController(found)) {
            return;
        }
        this.hasCandidate = true;
        this.candidate = found;
    }

    /**
     * Makes the next update rebuild.
     */
    @Override
    public void onNodeDirty(final TimedNode timedNode) {
        this.elementsChanged = true;
    }

    @Override
    public void onElementAdded(final Widget widget) {
        // Propagates the widget with action 1, so handleEvent runs its removal branch for the
        // widget's bindings, layer bindings and containers.
        this.contentChanged = true;
        // ElementEntry and StandardField change content only. A GroupWidget marks the subtree dirty, and any
        // other widget marks the structure dirty.
        this.addElementAt(widget, 1);
        if (!(widget instanceof ElementEntry) && !(widget instanceof StandardField)) {
            if (widget instanceof GroupWidget) {
                this.subtreeDirty = true;
            }
            else {
                this.structureDirty = true;
            }
        }
    }

    /**
     * Clears the renderer only; controllers, layers and history are kept.
     */
    public void reset() {
        this.renderer.clear();
    }

    // action: 0 = added, 1 = removed, 2 = enabled state changed, 3 = transform changed
    public void handleEvent(final Object source, final int mask, final int action, final Transform transform, final Style style, final boolean enabled, final Scene scene, final Transform targetTransform) {
        // The source is cast by its mask bit: 0x4 means a Binding, 0x8 a possible LayerBinding and
        // 0x10 a possible ContainerNode. Any other bit, or an action outside 0 to 3, passes
        // through without effect.
        switch (action) {
            case 0: {
                if ((mask & 0x4) != 0x0) {
                    this.attachController((Binding)source);
                    break;
                }
                if ((mask & 0x8) != 0x0) {
                    if (source instanceof LayerBinding) {
                        this.attachLayer((LayerBinding)source);
                        break;
                    }
                    break;
                }
                else {
                    if ((mask & 0x10) == 0x0) {
                        break;
                    }
                    // Every added container gets a fresh node state as its owner, which replaces
                    // any earlier one.
                    if (source instanceof ContainerNode) {
                        ((OwnedNode)source).setOwner(NodeHistory.createNodeState((ContainerNode)source));
                        // Only the first container reported after construction or insertElement is
                        // pushed, and it becomes current; later ones wait for onNodeAttached.
                        // Example: when containers C1 then C2 are reported, the history is [C1].
                        if (!this.rootAttached) {
                            this.rootAttached = true;
                            this.nodeHistory.pushNode((ContainerNode)source);
                            break;
                        }
                        break;
                    }
                    else {
                        break;
                    }
                }
            }
            case 2: {
                if ((mask & 0x4) != 0x0) {
                    // An enable change gives an enabled binding a renderer effect through
                    // attachRecorder. Disabling does nothing here.
                    if (enabled) {
                        this.attachRecorder((Binding)source, transform, scene, targetTransform);
                        break;
                    }
                    break;
                }
                else {
                    // A layer binding with a peer has its layer switched on or off to match.
                    if ((mask & 0x8) != 0x0 && source instanceof LayerBinding && ((LayerBinding)source).getPeer() != null) {
                        ((Layer)((LayerBinding)source).getPeer()).setActive(enabled);
                        break;
                    }
                    break;
                }
            }
            case 1: {
                if ((mask & 0x4) != 0x0) {
                    // Removal detaches the controller from both its binding and the controller
                    // list. A binding without a controller is left alone.
                    final Controller controller = (Controller)((Binding)source).getPeer();
                    if (controller != null) {
                        ((Binding)source).setPeer((Peer)null);
                        this.nodes.removeElement(controller);
                        break;
                    }
                    break;
                }
                else {
                    if ((mask & 0x8) != 0x0) {
                        if (source instanceof LayerBinding) {
                            // The peer is cleared even when it is null. Because attachLayer never
                            // adds null, removing a null layer finds nothing.
                            final Layer layer = (Layer)((LayerBinding)source).getPeer();
                            ((LayerBinding)source).setPeer((Peer)null);
                            if (layer != null) {
                                layer.detach();
                            }
                            this.layers.removeElement(layer);
                            break;
                        }
                        break;
                    }
                    else {
                        if ((mask & 0x10) == 0x0) {
                            break;
                        }
                        if (source instanceof ContainerNode) {
                            // Removing the current container sets stateChanged, so update gives
                            // the renderer the next node's state.
                            this.stateChanged |= this.nodeHistory.removeNode((ContainerNode)source);
                            break;
                        }
                        break;
                    }
                }
            }
            case 3: {
                // Transforms go to effects in arrival order. update zeroes pendingCount before the
                // action 3 redraw, so the first enabled binding with a controller gets effect 0,
                // the next gets effect 1, and so on.
                if ((mask & 0x4) != 0x0 && enabled && ((Binding)source).getPeer() != null) {
                    this.renderer.getEffect(this.pendingCount++).setTransforms(transform, targetTransform);
                    break;
                }
                break;
            }
        }
    }

    public float getProgress() {
        return this.renderer.getProgress();
    }

    public Canvas getCanvas() {
        return this.renderer;
    }

    /**
     * Returns the host given to setHost, or null before that call.
     */
    public Object getSurface() {
        return this.host;
    }

    public boolean isRunning() {
        return this.renderer.isRunning();
    }

    public CanvasState getState() {
        return this.renderer.getCanvasState();
    }

    public boolean isBusy() {
        return this.renderer.isBusy();
    }

    /**
     * Counts the selected controllers. singleSelected stays true only when exactly one is selected
     * and it is the candidate, because a second selected controller resets it to false. Example:
     * selecting only the candidate gives true, and selecting the candidate and X gives false.
     * Returns whether any controller is selected.
     */
    public boolean updateSelection() {
        int count = 0;
        this.singleSelected = false;
        final Enumeration<Controller> elements = (Enumeration<Controller>)this.nodes.elements();
        while (elements.hasMoreElements()) {
            final Controller controller = elements.nextElement();
            if (controller.isSelected()) {
                this.singleSelected = ++count == 1 && controller == this.candidate;
            }
        }
        return count > 0;
    }

    /**
     * The |= calls hasChanges on every controller with no early exit; an empty list gives false.
     */
    public boolean hasPendingChanges() {
        boolean pending = false;
        final Enumeration<Controller> elements = (Enumeration<Controller>)this.nodes.elements();
        while (elements.hasMoreElements()) {
            pending |= elements.nextElement().hasChanges();
        }
        return pending;
    }

    /**
     * A DocumentWidget empties the controller list and sends the action 0 attach through the host
     * rather than through the widget. Any other widget is attached by propagating action 0 through
     * it. The dirty flags follow the same rule as in onElementAdded.
     */
    public void onElementSet(final Widget widget) {
        this.contentChanged = true;
        if (widget instanceof DocumentWidget) {
            this.nodes.removeAllElements();
            this.addElementAt(null, 0);
        }
        else {
            this.addElementAt(widget, 0);
        }
        if (!(widget instanceof ElementEntry) && !(widget instanceof StandardField)) {
            if (widget instanceof GroupWidget) {
                this.subtreeDirty = true;
            }
            else {
                this.structureDirty = true;
            }
        }
    }

    /**
     * True only when the renderer holds exactly one effect and that effect is standalone. update
     * then fits the host to the content.
     */
    public boolean hasSingleRoot() {
        boolean standalone = false;
        if (this.renderer.getEffectCount() == 1) {
            standalone = this.renderer.getEffect(0).isStandalone();
        }
        return standalone;
    }

    public boolean isEditable() {
        return this.renderer.isEditable();
    }

    public boolean canRedo() {
        return this.renderer.canRedo();
    }

    public void setRange(final int start, final int end) {
        this.renderer.setRange(start, end);
    }

    public void flushLayout() {
        this.renderer.flushLayout();
    }

    /**
     * Shows or hides every controller; update decides which.
     */
    public void setVisibleAll(final boolean visible) {
        final Enumeration<Controller> elements = (Enumeration<Controller>)this.nodes.elements();
        while (elements.hasMoreElements()) {
            elements.nextElement().setShown(visible);
        }
    }

    /**
     * Enables or disables every layer. update calls it with true on a forced or requested refresh.
     */
    public void setSecondaryEnabled(final boolean enabled) {
        final Enumeration<Layer> elements = (Enumeration<Layer>)this.layers.elements();
        while (elements.hasMoreElements()) {
            elements.nextElement().setEnabled(enabled);
        }
    }

    /**
     * Consumes the pending flags in one pass and ends in one of three ways: no render, a render
     * that only highlights the candidate, or a full render. force adds a layer refresh and a
     * relayout. The candidate itself is only recomputed after a rebuild and otherwise carries over
     * between calls.
     */
    public void update(final boolean force) {
        boolean repaint = false;
        boolean candidateOnly = false;
        // A forced or requested refresh re-enables and refreshes every layer before anything else
        // happens.
        if (force || this.refreshRequested) {
            this.setSecondaryEnabled(true);
            this.updateLayers();
        }
        // Any structural change rebuilds the renderer, finishes every layer and dispatches a full
        // redraw, in which action 2 attaches effects for enabled bindings. It then refreshes the
        // layers again and picks the candidate again.
        if (this.contentChanged || this.elementsChanged || this.nodeRemoved) {
            this.renderer.rebuild();
            this.finishAll();
            this.requestRedraw(true);
            this.updateLayers();
            this.selectCandidate();
            repaint = true;
        }
        else if (this.layoutDirty || this.drawRequested) {
            this.pendingCount = 0;
            this.requestRedraw(false);
            if (this.layoutDirty) {
                repaint = true;
            }
        }
        boolean relaidOut = false;
        final boolean hasPendingChanges = this.hasPendingChanges();
        // hasPendingChanges is read once, so the same value decides both whether to relayout and
        // whether setVisibleAll shows the controllers. Example: with only structureDirty set,
        // every controller is hidden.
        if (this.structureDirty || force || hasPendingChanges || this.subtreeDirty) {
            this.setVisibleAll(this.subtreeDirty || hasPendingChanges);
            this.renderer.relayout();
            repaint = true;
            relaidOut = true;
        }
        this.singleSelected = false;
        // Because subtreeDirty always leads to relaidOut, this test is the same as not
        // subtreeDirty, so a subtree change skips the selection check. When the one selected
        // controller is the candidate, only a highlight render is requested; any other selection
        // forces a full repaint.
        if ((!relaidOut || (relaidOut && !this.subtreeDirty)) && this.updateSelection()) {
            if (this.hasCandidate && this.singleSelected) {
                candidateOnly = true;
            }
            else {
                repaint = true;
            }
        }
        // The current container's owner is its node state. It is null when no state class loaded,
        // and each use below checks for that.
        final NodeState state = (NodeState)this.nodeHistory.currentNode().getOwner();
        if (force && state != null && state.needsFullRefresh()) {
            repaint = true;
        }
        if (state != null && state.isDirty()) {
            repaint = true;
        }
        // A new current node or a style reset gives the renderer the state and fully invalidates
        // it. An activation or deactivation alone invalidates the state with the deactivation flag
        // as the argument.
        if (this.styleDirty || this.stateChanged) {
            this.renderer.setNodeState(state);
            if (state != null) {
                state.invalidate(true);
            }
            repaint = true;
        }
        if (this.nodeActivated || this.nodeDeactivated) {
            if (state != null) {
                state.invalidate(this.nodeDeactivated);
            }
            repaint = true;
        }
        // A renderer that can redo also counts as needing a render.
        final boolean needsRender = repaint | this.renderer.canRedo();
        // The host is resized only when its size is not fixed and either fit-to-content is on or
        // the renderer holds one standalone effect. A failed size computation, or a width or
        // height of 0, leaves the host as it is.
        if ((needsRender || candidateOnly) && !this.host.isSizeFixed() && (this.fitToContent || this.hasSingleRoot())) {
            final Dimension dimension = new Dimension(0, 0);
            if (this.renderer.computeContentSize(dimension) && dimension.width > 0 && dimension.height > 0) {
                this.host.resize(dimension.width, dimension.height);
            }
        }
        if (needsRender || candidateOnly) {
            Controller highlight = null;
            // A highlight render passes the candidate, and a full render passes null.
            if (candidateOnly && !needsRender) {
                highlight = this.candidate;
            }
            this.renderer.render(highlight);
        }
        // Every flag is cleared here whichever path was taken; pendingCount and the candidate are
        // kept.
        this.contentChanged = false;
        this.elementsChanged = false;
        this.layoutDirty = false;
        this.nodeRemoved = false;
        this.structureDirty = false;
        this.subtreeDirty = false;
        this.refreshPending = false;
        this.refreshRequested = false;
        this.drawRequested = false;
        this.styleDirty = false;
        this.stateChanged = false;
        this.nodeActivated = false;
        this.nodeDeactivated = false;
    }

    /**
     * Asks the host for a walk with mask 12, so handleEvent sees bindings (0x4) and layer bindings
     * (0x8) but not containers. full selects action 2, which attaches effects and sets layer
     * activity; otherwise action 3 feeds transforms to the effects.
     */
    public void requestRedraw(final boolean full) {
        this.host.dispatch(this, 12, 67, full ? 2 : 3, 0L);
    }

    /**
     * Starts a new scene. The history is emptied and rootAttached cleared so that the widget's
     * first container becomes current. styleDirty makes update give the renderer the new state,
     * and contentChanged forces a rebuild. The attach itself uses action 0.
     */
    @Override
    public void insertElement(final Widget widget) {
        this.rootAttached = false;
        this.contentChanged = true;
        this.nodeHistory.clearHistory();
        this.styleDirty = true;
        this.addElementAt(widget, 0);
    }

    public void finishAll() {
        final Enumeration<Layer> elements = (Enumeration<Layer>)this.layers.elements();
        while (elements.hasMoreElements()) {
            elements.nextElement().finish();
        }
    }

    /**
     * Sets drawRequested rather than layoutDirty, so update requests a light redraw but does not
     * repaint unless another flag asks for it.
     */
    @Override
    public void markLayoutDirty() {
        this.drawRequested = true;
    }

    /**
     * The value is kept for update's resize test and is also passed to the renderer.
     */
    @Override
    public void setLocked(final boolean fitToContent) {
        this.fitToContent = fitToContent;
        this.renderer.setLocked(fitToContent);
    }

    public void setVisible(final boolean visible) {
        this.renderer.setOverlayVisible(visible);
    }

    public void setHost(final SceneHost host) {
        this.host = host;
    }

    /**
     * Builds a controller for a binding from its resolved kind. The kinds are tested in a fixed
     * order (recorder, block, pipe, rule, renderer, filter, track, source), and the first match
     * wins, so a kind that matches several types gets the earlier one.
     */
    public void attachController(final Binding binding) {
        final NodeKind kind = binding.typeRef.resolve();
        final Parent parent = binding.parentRef.resolve();
        final Definition definition = (parent != null) ? parent.definitionRef.resolve() : null;
        Class<?> clazz = null;
        Controller controller = null;
        if (kind != null) {
            if (SceneManager.recorderType != null && SceneManager.recorderType.isInstance(kind)) {
                clazz = SceneManager.recorderImplType;
            }
            else if (SceneManager.blockType != null && SceneManager.blockType.isInstance(kind)) {
                clazz = SceneManager.blockImplType;
            }
            else if (SceneManager.pipeType != null && SceneManager.pipeType.isInstance(kind)) {
                clazz = SceneManager.pipeImplType;
            }
            else if (SceneManager.ruleType != null && SceneManager.ruleType.isInstance(kind)) {
                clazz = SceneManager.ruleImplType;
            }
            else if (SceneManager.rendererType != null && SceneManager.rendererType.isInstance(kind)) {
                clazz = SceneManager.rendererImplType;
            }
            else if (SceneManager.filterType != null && SceneManager.filterType.isInstance(kind)) {
                clazz = SceneManager.filterImplType;
            }
            else if (SceneManager.trackType != null && SceneManager.trackType.isInstance(kind)) {
                clazz = SceneManager.trackImplType;
            }
            else if (SceneManager.sourceType != null && SceneManager.sourceType.isInstance(kind)) {
                clazz = SceneManager.sourceImplType;
            }
            // The class is created reflectively and attached. Any exception leaves controller
            // null, so the binding keeps no peer and nothing is added to nodes. An unknown kind or
            // a missing implementation class has the same result.
            if (clazz != null) {
                try {
                    controller = (Controller)clazz.newInstance();
                    controller.attach(binding);
                }
                catch (Exception ex) {
                    controller = null;
                }
            }
        }
        if (controller != null) {
            binding.setPeer(controller);
            this.nodes.addElement(controller);
        }
    }

    /**
     * Both known layer kinds get a LayerView. A null or any other kind leaves the binding without
     * a peer.
     */
    public void attachLayer(final LayerBinding layerBinding) {
        final LayerKind layerKind = layerBinding.layerRef.resolveKind();
        LayerView view = null;
        if (layerKind != null) {
            if (layerKind instanceof BasicLayerKind) {
                view = new LayerView(layerBinding);
            }
            else if (layerKind instanceof CompositeLayerKind) {
                view = new LayerView(layerBinding);
            }
        }
        if (view != null) {
            layerBinding.setPeer(view);
            this.layers.addElement(view);
        }
    }

    public void setEnabled(final boolean enabled) {
        this.renderer.setInputEnabled(enabled);
    }

    /**
     * Drops any existing controller and builds a new one from the binding's current kind.
     * elementsChanged makes the next update rebuild.
     */
    @Override
    public void replaceController(final Binding binding) {
        final Controller controller = (Controller)binding.getPeer();
        if (controller != null) {
            this.nodes.removeElement(controller);
            binding.setPeer((Peer)null);
        }
        this.attachController(binding);
        this.elementsChanged = true;
    }

    @Override
    public void markStructureDirty() {
        this.structureDirty = true;
    }

    @Override
    public void markSubtreeDirty() {
        this.subtreeDirty = true;
    }

    @Override
    public void markRefreshNeeded() {
        this.refreshRequested = true;
    }

    /**
     * Makes the next update rebuild.
     */
    @Override
    public void onNodeRemoved(final TimedNode timedNode) {
        this.nodeRemoved = true;
    }

    /**
     * Unlike markLayoutDirty, layoutDirty also forces a repaint after the light redraw.
     */
    @Override
    public void onNodeEntered(final TimedNode timedNode) {
        this.layoutDirty = true;
    }

    /**
     * Mask 28 combines bits 0x4, 0x8 and 0x10, the three sources handleEvent acts on, so one walk
     * reaches bindings, layer bindings and containers. Setup flags 17 carry neither 0x4 nor 0x8,
     * so TimedNode.propagate leaves listeners and time offsets as they are. A null widget sends
     * the walk through the host instead.
     */
    public void addElementAt(final Widget widget, final int action) {
        final int mask = 12 | 16;
        if (widget == null) {
            this.host.dispatch(this, mask, 17, action, 0L);
        }
        else {
            widget.propagate((EventHandler)this, mask, 17, action, null, null, true, null, 0L, null, null);
        }
    }

    /**
     * Refreshes every layer; update calls it on a forced refresh and after a rebuild.
     */
    public void updateLayers() {
        final Enumeration<Layer> elements = (Enumeration<Layer>)this.layers.elements();
        while (elements.hasMoreElements()) {
            elements.nextElement().refresh();
        }
    }

    /**
     * A most-recent-first list of containers whose first element is the current node; rootNode is
     * current while the list is empty. Each container appears at most once, because pushNode
     * removes it before inserting it again.
     */
    private static class NodeHistory
    {
        public ContainerNode rootNode;
        public Vector history;

        public NodeHistory() {
            this.history = new Vector(4, 4);
            this.rootNode = new ContainerNode();
            this.rootNode.setOwner(createNodeState(this.rootNode));
        }

        /**
         * Moves the container to the front, or does nothing when it is already there. Example:
         * pushing A onto [B, A] gives [A, B], and then pushing C gives [C, A, B].
         */
        public void pushNode(final ContainerNode containerNode) {
            if (this.history.size() > 0) {
                if (this.history.firstElement() != containerNode) {
                    this.history.removeElement(containerNode);
                    this.history.insertElementAt(containerNode, 0);
                }
            }
            else {
                this.history.insertElementAt(containerNode, 0);
            }
        }

        /**
         * Creates a state of the loaded node-state class, bound to the container. A missing class
         * or any exception gives null, and update checks for null before calling into a state.
         */
        public static NodeState createNodeState(final ContainerNode containerNode) {
            NodeState state = null;
            if (SceneManager.getNodeClass() != null) {
                try {
                    state = (NodeState)SceneManager.getNodeClass().newInstance();
                    state.bind(containerNode);
                }
                catch (Exception ex) {
                    state = null;
                }
            }
            return state;
        }

        public void clearHistory() {
            this.history.removeAllElements();
        }

        /**
         * Never returns null, because rootNode is created in the constructor.
         */
        public ContainerNode currentNode() {
            ContainerNode containerNode = null;
            if (this.history.size() > 0) {
                containerNode = (ContainerNode)this.history.firstElement();
            }
            else {
                containerNode = this.rootNode;
            }
            return containerNode;
        }

        /**
         * Returns true only when the removed container was the current one; an empty history gives
         * false. A container that is not in the list leaves it unchanged.
         */
        public boolean removeNode(final ContainerNode containerNode) {
            boolean wasCurrent = false;
            if (this.history.size() > 0) {
                wasCurrent = (this.history.firstElement() == containerNode);
                this.history.removeElement(containerNode);
                this.history.size();
            }
            return wasCurrent;
        }
    }
}
