package unnamed;

/**
 * The transition element of the head, used by transIn and transOut.
 */
public class TargetElement extends TransitionElement {
    public boolean isForward() {
        return !"reverse".equals(get("direction"));
    }

    public Double getStartFraction() {
        return fraction(get("startProgress"));
    }

    public Double getEndFraction() {
        return fraction(get("endProgress"));
    }
}
