/*
 * Binds the inherited animation mapping to an AnimateMotionNode and names the animated attribute
 * "translation", which the mapping code passes to the attribute provider to choose the
 * interpolator and the target field.
 */
package unnamed;

public class AnimateMotionElement extends AnimationElement
{
  private static boolean debug = false;

  private AnimateMotionNode animateMotion;

  public String getAttributeName()
  {
    return "translation";
  }

  public void init(XmtoToXmtaConverter converter, XmtoNode node)
          throws Exception
  {
    super.init(converter, node);

    AnimateMotionNode convertElement;
    // The superclass init has already demanded an AnimationNode, so a node passes only if it is
    // also an AnimateMotionNode; otherwise an Exception with an empty message is thrown.
    if (node instanceof AnimateMotionNode)
    {
      animateMotion = convertElement = (AnimateMotionNode) node;
    }
    else
    {
      if (AnimateMotionElement.debug)
      {
        log(1, 0, "AniAnimateMotion.init() - element=" + node +
                " is not an instance of animateMotion");
      }
      throw new Exception("");
    }
    if (AnimateMotionElement.debug)
    {
      log(1, 0, "AniAnimateMotion.init() - treeAnimateMotion_=" + convertElement);
    }
  }
}
