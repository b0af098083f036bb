package unnamed;

/**
 * The animateMotion element: it moves its target, so it animates the target's
 * translation.
 */
public class AnimateMotionNode extends AnimationNode {
    public String getAttributeName() {
        return "translation";
    }
}
