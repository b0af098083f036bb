package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Transition type BarnDoorWipe.
 */
public class I4rs extends BaseTransition {

  //
  // uses
  //
  private static String typeName = "barnDoorWipe";

  //
  // default type
  //
  private static String[] directions = {"vertical", "horizontal"};
  /**
   * vertical is used when no direction, or an empty one, is given.
   */
  private static String defaultDirection = directions[0];

  //
  // region
  //
  private String keyValue = "0.0 0.0 0.0 0.0";
  /**
   * Stays null until updateGeometry runs inside buildTransition.
   */
  private String size = null;

  /**
   * constructor
   */
  public I4rs() throws MappingException {

    //
    // set the default direction
    //
    setDirection(defaultDirection, false);
  }

  /**
   * method sets the name of the object and the transition type
   *
   * @param type direction name of the transition
   * @param isReverse true to swap the direction
   * @throws MappingException if the name can't be mapped to an available type.
   */
  public void setDirection(String type, boolean isReverse) throws MappingException {

    //
    // set the name
    //
    setName(typeName);

    //
    // set the default type if null
    //
    if (type == null || type.length() == 0)
      type = defaultDirection;

    //
    // make sure the type is ok.  Adjust type if reverse
    //
    if (type.equals("vertical")) {
      // Reversing swaps the axis rather than the motion, so "vertical" reversed becomes
      // "horizontal".
      if (isReverse)
        type = "horizontal";
    }
    else if (type.equals("horizontal")) {
      // Any name other than these two throws, so getType is always one of them afterwards.
      if (isReverse)
        type = "vertical";
    }
    else
      throw new MappingException();

    //
    // set the type
    //
    setType(type);
  }

  /**
   * method builds the transition node
   */
  public boolean buildTransition() {

    //
    // get the source switch id and media group id
    //
    Document doc = getDocument();
    Node scene = getParentNode();
    String mediaGroupId = getSwitchId();
    String animation = getMediaGroupId();;

    //
    // update the geometry
    //
    updateGeometry();

    //
    // add the nodes
    //
    Element insertElement = doc.createElement("Insert");
    insertElement.setAttribute("atNode", mediaGroupId);
    scene.appendChild(insertElement);
    Element layerElement = doc.createElement("Layer2D");
    String layer2DKey = IdManager.nextId(54);
    layerElement.setAttribute("DEF", layer2DKey);
    // size and keyValue come from updateGeometry above, which must run before these attributes are
    // set.
    layerElement.setAttribute("size", size);
    insertElement.appendChild(layerElement);

    //
    // add the children node
    //
    Node children = doc.createElement("children");
    layerElement.appendChild(children);

    //
    // add the animation
    //
    Element animationElement = doc.createElement("OrderedGroup");
    animationElement.setAttribute("USE", animation);
    children.appendChild(animationElement);

    //
    // add the times sensor node
    //
    Element sensorElement = doc.createElement("TimeSensor");
    String timerKey = IdManager.nextId(54);
    sensorElement.setAttribute("DEF", timerKey);
    sensorElement.setAttribute("cycleInterval", String.valueOf(getDuration()));
    sensorElement.setAttribute("loop", (isLoop() ? "true" : "false"));
    children.appendChild(sensorElement);

    //
    // add the position interpolator2D
    //
    Element interpElement = doc.createElement("PositionInterpolator2D");
    String interpKey = IdManager.nextId(54);
    interpElement.setAttribute("DEF", interpKey);
    // Two keys pair with the two keyValue entries: the start size at fraction 0 and the end size
    // at 1.
    interpElement.setAttribute("key", "0.0 1.0");
    interpElement.setAttribute("keyValue", keyValue);
    children.appendChild(interpElement);

    //
    // add the ROUTEs
    //
    Element routeElement = doc.createElement("ROUTE");
    // The timer fraction drives the interpolator, whose value drives the layer size. The layer
    // therefore grows or shrinks from the start size to the end size over cycleInterval.
    routeElement.setAttribute("fromNode", timerKey);
    routeElement.setAttribute("fromField", "fraction_changed");
    routeElement.setAttribute("toNode", interpKey);
    routeElement.setAttribute("toField", "set_fraction");
    insertElement.appendChild(routeElement);
    routeElement = doc.createElement("ROUTE");
    routeElement.setAttribute("fromNode", interpKey);
    routeElement.setAttribute("fromField", "value_changed");
    routeElement.setAttribute("toNode", layer2DKey);
    routeElement.setAttribute("toField", "size");
    insertElement.appendChild(routeElement);
    return true;
  }

  /**
   * convenience method updates the geometry based on the specified type
   */
  private void updateGeometry() {

    //
    // initialize local geometry values
    //
    Vector2D v;

    //
    // if vertical
    //
    if (getType().equals("vertical")) {
      if (isForward()) {
        // Vertical scales the width and keeps the full height. For a width of 200 with fractions
        // 0.0 and 1.0, the size goes from 0 wide to 200 wide.
        v = new Vector2D(getWidth() * getStartFraction(), getHeight());
        size = v.toString();
        keyValue = v.toString() + " " + (new Vector2D(getWidth() * getEndFraction(), getHeight())).toString();
      }
      else {
        // Reverse uses 1 - fraction. With the same numbers, the size goes from 200 wide down to 0
        // wide.
        v = new Vector2D(getWidth() * (1.0 - getStartFraction()), getHeight());
        size = v.toString();
        keyValue = v.toString() + " " + (new Vector2D(getWidth() * (1.0 - getEndFraction()), getHeight())).toString();
      }
    }
    else if (getType().equals("horizontal")) {
      if (isForward()) {
        // Horizontal scales the height and keeps the full width, in the same way.
        v = new Vector2D(getWidth(), getHeight() * getStartFraction());
        size = v.toString();
        keyValue = v.toString() + " " + (new Vector2D(getWidth(), getHeight() * getEndFraction())).toString();
      }
      else {
        v = new Vector2D(getWidth(), getHeight() * (1.0 - getStartFraction()));
        size = v.toString();
        keyValue = v.toString() + " " + (new Vector2D(getWidth(), getHeight() * (1.0 - getEndFraction())).toString());
      }
    }
  }
}
