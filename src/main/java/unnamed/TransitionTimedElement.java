/*
 * Reads the transitionFilter attributes kept by TransitionElement. Times become TimeValue and
 * progress values become Double, with null for any attribute that is not set.
 */
package unnamed;

/**
 * The transitionFilter element: a transition on its target over a time span.
 */
public class TransitionTimedElement extends TransitionElement {
    public String getHref() {
        return get("href");
    }

    public String getTargetId() {
        return get("targetElement");
    }

    public TimeValue getBeginTime() {
        return time(get("begin"));
    }

    public TimeValue getEndTime() {
        return time(get("end"));
    }

    public boolean isForwardTransition() {
        // Any mode but "out", including no mode at all, counts as forward.
        return !"out".equals(get("mode"));
    }

    public Double getTransitionStartFraction() {
        return fraction(get("startProgress"));
    }

    public Double getTransitionEndFraction() {
        return fraction(get("endProgress"));
    }
}
