package unnamed;

/**
 * Animation mapper of animate and animateColor: the animated attribute is the
 * one the element names.
 */
public class AnimateAttributeElement extends AnimationElement {
    private AnimationNode animation;

    public String getAttributeName() {
        return animation.getAttributeName();
    }

    public void init(XmtoToXmtaConverter converter, XmtoNode node) throws Exception {
        super.init(converter, node);
        animation = (AnimationNode)node;
    }
}
