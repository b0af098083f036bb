// Stand-in: part of the 2-D compositor, which is not in this code base; only what SceneManager calls.
package unnamed;

import java.awt.Canvas;
import java.awt.Dimension;
import java.util.Vector;

/**
 * Draws nothing; it keeps the node state and effects it is given and counts render calls.
 */
public class SceneCanvas extends Canvas {
    private final Vector effects = new Vector();
    private NodeState nodeState;
    public int renderCount;

    public void setNodeState(NodeState state) {
        this.nodeState = state;
    }

    public void addEffect(Effect effect, int index) {
        effects.addElement(effect);
    }

    public Effect getEffect(int index) {
        return (Effect)effects.elementAt(index);
    }

    public int getEffectCount() {
        return effects.size();
    }

    public boolean containsController(Controller controller) {
        return false;
    }

    public void clear() {
        effects.removeAllElements();
    }

    public void rebuild() {
    }

    public void relayout() {
    }

    public void flushLayout() {
    }

    public void render(Controller highlight) {
        renderCount++;
    }

    public boolean computeContentSize(Dimension size) {
        return false;
    }

    public void setLocked(boolean locked) {
    }

    public void setOverlayVisible(boolean visible) {
    }

    public void setInputEnabled(boolean enabled) {
    }

    public void setRange(int start, int end) {
    }

    public boolean canRedo() {
        return false;
    }

    public float getProgress() {
        return 0.0f;
    }

    public boolean isRunning() {
        return false;
    }

    public boolean isBusy() {
        return false;
    }

    public boolean isEditable() {
        return false;
    }

    public CanvasState getCanvasState() {
        return null;
    }
}
