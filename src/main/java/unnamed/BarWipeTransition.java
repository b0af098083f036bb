/*
 * Builds a bar-wipe transition as DOM elements. setDirection settles the wipe direction, swapping
 * it for its opposite when reversed, and stores it as the type. buildTransition is called by
 * BaseTransition.addTransitionNodes once the document, buffer node and generated ids are set. It
 * first runs computePositions to fill the four string fields, then emits a Layer2D whose size a
 * TimeSensor-driven PositionInterpolator2D animates. The media group sits inside that layer, so
 * the changing layer size over the duration produces the wipe.
 */
package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BarWipeTransition extends BaseTransition {
    /**
     * Stored as the transition name by every setDirection call.
     */
    private static String   BAR_WIPE_TYPE    = "barWipe";
    private static String[] DIRECTIONS       = { "leftToRight", "rightToLeft", "topToBottom",
            "bottomToTop" };
    /**
     * Resolves to "leftToRight"; used by the constructor and whenever setDirection gets null or an
     * empty string.
     */
    private static String   DEFAULT_DIRECTION = DIRECTIONS[0];
    /**
     * The four position fields hold space-separated number pairs (keyValues holds two pairs).
     * computePositions fills them and buildTransition writes them verbatim into attributes; the
     * zero defaults remain if the type matches no branch.
     */
    private String          outerTranslation = "0.0 0.0";
    private String          layerSize        = "0.0 0.0";
    private String          innerTranslation = "0.0 0.0";
    private String          keyValues        = "0.0 0.0 0.0 0.0";

    /**
     * Leaves the type "leftToRight" and the name "barWipe" before any caller-chosen direction is
     * applied.
     */
    public BarWipeTransition() throws MappingException {
        setDirection(DEFAULT_DIRECTION, false);
    }

    /**
     * Null or empty becomes the default, reverse swaps each direction with its opposite
     * ("topToBottom" with reverse true is stored as "bottomToTop"), and any other string throws
     * MappingException after the name is set but before the type changes.
     */
    public void setDirection(String direction, boolean reverse) throws MappingException {
        setName(BAR_WIPE_TYPE);

        if (direction == null || direction.length() == 0) {
            direction = DEFAULT_DIRECTION;
        }

        if (direction.equals("leftToRight")) {
            if (reverse) {
                direction = "rightToLeft";
            }
        } else if (direction.equals("rightToLeft")) {
            if (reverse) {
                direction = "leftToRight";
            }
        } else if (direction.equals("topToBottom")) {
            if (reverse) {
                direction = "bottomToTop";
            }
        } else if (direction.equals("bottomToTop")) {
            if (reverse) {
                direction = "topToBottom";
            }
        } else {
            throw new MappingException();
        }

        setType(direction);
    }

    /**
     * Always returns true. It relies on the document, parent node and both ids that
     * addTransitionNodes sets just before calling it; before setDocument has been called,
     * getDocument() is null and the first createElement throws NullPointerException.
     */
    public boolean buildTransition() {
        Document document = getDocument();
        Node bufferChoice = getParentNode();
        String switchId = getSwitchId();
        String groupsId = getMediaGroupId();
        // Must run before the elements below read the four position fields.
        computePositions();

        Element insertElement = document.createElement("Insert");
        // getSwitchId here is the DEF id of the base class's outer Transform2D, not the original
        // transitionSwitchId attribute, so the layer content is inserted at that transform.
        insertElement.setAttribute("atNode", switchId);
        bufferChoice.appendChild(insertElement);

        Element transform2D = document.createElement("Transform2D");
        transform2D.setAttribute("DEF", IdManager.nextId(54));
        // In each branch the outer and inner translations are opposite (-50 and +50 for width 100,
        // leftToRight forward), so the media keeps its net position while the layer between them
        // is offset.
        transform2D.setAttribute("translation", outerTranslation);
        insertElement.appendChild(transform2D);

        Node children = document.createElement("children");
        transform2D.appendChild(children);

        Element layer = document.createElement("Layer2D");
        String layerId = IdManager.nextId(54);
        layer.setAttribute("DEF", layerId);
        // The initial layer size equals the interpolator's first key value, so the first frame
        // matches the animation start.
        layer.setAttribute("size", layerSize);
        children.appendChild(layer);

        Node layerChildren = document.createElement("children");
        layer.appendChild(layerChildren);

        Element innerTransform2D = document.createElement("Transform2D");
        innerTransform2D.setAttribute("DEF", IdManager.nextId(54));
        innerTransform2D.setAttribute("translation", innerTranslation);
        layerChildren.appendChild(innerTransform2D);

        Node innerChildren = document.createElement("children");
        innerTransform2D.appendChild(innerChildren);

        Element orderedGroup = document.createElement("OrderedGroup");
        // Reuses the base class's inner group transform by DEF id, placing the media inside this
        // layer.
        orderedGroup.setAttribute("USE", groupsId);
        innerChildren.appendChild(orderedGroup);

        Element durationSensor = document.createElement("TimeSensor");
        String durationSensorId = IdManager.nextId(54);
        durationSensor.setAttribute("DEF", durationSensorId);
        durationSensor.setAttribute("cycleInterval", String.valueOf(getDuration()));
        // Unlike the base class's sensors, this one honours isLoop.
        durationSensor.setAttribute("loop", isLoop() ? "true" : "false");
        children.appendChild(durationSensor);

        Element positionInterpolator = document.createElement("PositionInterpolator2D");
        String positionInterpolatorId = IdManager.nextId(54);
        positionInterpolator.setAttribute("DEF", positionInterpolatorId);
        // Two keys map the sensor fraction linearly from the first pair in keyValues to the
        // second.
        positionInterpolator.setAttribute("key", "0.0 1.0");
        positionInterpolator.setAttribute("keyValue", keyValues);
        children.appendChild(positionInterpolator);

        Element route1 = document.createElement("ROUTE");
        route1.setAttribute("fromNode", durationSensorId);
        route1.setAttribute("fromField", "fraction_changed");
        route1.setAttribute("toNode", positionInterpolatorId);
        route1.setAttribute("toField", "set_fraction");
        // Both routes are appended to the Insert itself rather than to the children node; together
        // they chain sensor fraction → interpolator → Layer2D size.
        insertElement.appendChild(route1);

        Element route2 = document.createElement("ROUTE");
        route2.setAttribute("fromNode", positionInterpolatorId);
        route2.setAttribute("fromField", "value_changed");
        route2.setAttribute("toNode", layerId);
        route2.setAttribute("toField", "size");
        insertElement.appendChild(route2);

        return true;
    }

    // Computes the translations, layer size and interpolator key values for the wipe direction.
    private void computePositions() {
        // The bar extent runs over twice the region along the wipe axis. With width 100, height
        // 50, start 0 and end 1, forward leftToRight animates the layer from (0, 50) to (200, 50);
        // the backward branch goes from (200, 50) to (0, 50) via 1 - fraction.
        double width2 = getWidth() * 2.0;
        double height2 = getHeight() * 2.0;
        Vector2D startPoint = null;

        // getType() is normally one of the four strings set by setDirection; any other value
        // leaves all four fields unchanged, and null throws NullPointerException here.
        if (getType().equals("leftToRight")) {
            if (isForward()) {
                outerTranslation = new Vector2D(getWidth() / -2.0, 0.0).toString();
                innerTranslation = new Vector2D(getWidth() / 2.0, 0.0).toString();
                startPoint = new Vector2D(width2 * getStartFraction(), getHeight());
                layerSize = startPoint.toString();
                keyValues = new StringBuffer(String.valueOf(startPoint.toString())).append(" ")
                        .append(new Vector2D(width2 * getEndFraction(), getHeight()).toString()).toString();
            } else {
                // Backward mirrors the translations and feeds the fractions through 1 - f, so with
                // start below end the bar shrinks instead of grows.
                outerTranslation = new Vector2D(getWidth() / 2.0, 0.0).toString();
                layerSize = new Vector2D(0.0, getHeight()).toString();
                innerTranslation = new Vector2D(getWidth() / -2.0, 0.0).toString();
                startPoint = new Vector2D(width2 * (1.0 - getStartFraction()), getHeight());
                layerSize = startPoint.toString();
                keyValues = new StringBuffer(String.valueOf(startPoint.toString())).append(" ")
                        .append(new Vector2D(width2 * (1.0 - getEndFraction()), getHeight())
                                .toString()).toString();
            }
        } else if (getType().equals("rightToLeft")) {
            // rightToLeft forward uses the leftToRight backward translations but grows the size
            // from startFraction to endFraction.
            if (isForward()) {
                outerTranslation = new Vector2D(getWidth() / 2.0, 0.0).toString();
                layerSize = new Vector2D(0.0, getHeight()).toString();
                innerTranslation = new Vector2D(getWidth() / -2.0, 0.0).toString();
                startPoint = new Vector2D(width2 * getStartFraction(), getHeight());
                layerSize = startPoint.toString();
                keyValues = new StringBuffer(String.valueOf(startPoint.toString())).append(" ")
                        .append(new Vector2D(width2 * getEndFraction(), getHeight()).toString()).toString();
            } else {
                outerTranslation = new Vector2D(getWidth() / -2.0, 0.0).toString();
                layerSize = new Vector2D(0.0, getHeight()).toString();
                innerTranslation = new Vector2D(getWidth() / 2.0, 0.0).toString();
                startPoint = new Vector2D(width2 * (1.0 - getStartFraction()), getHeight());
                layerSize = startPoint.toString();
                keyValues = new StringBuffer(String.valueOf(startPoint.toString())).append(" ")
                        .append(new Vector2D(width2 * (1.0 - getEndFraction()), getHeight())
                                .toString()).toString();
            }
        } else if (getType().equals("topToBottom")) {
            if (isForward()) {
                // The vertical cases mirror the horizontal ones on the y axis: width stays fixed
                // while height runs over 2 × height × fraction.
                outerTranslation = new Vector2D(0.0, getHeight() / 2.0).toString();
                layerSize = new Vector2D(getWidth(), 0.0).toString();
                innerTranslation = new Vector2D(0.0, getHeight() / -2.0).toString();
                startPoint = new Vector2D(getWidth(), height2 * getStartFraction());
                layerSize = startPoint.toString();
                keyValues = new StringBuffer(String.valueOf(startPoint.toString())).append(" ")
                        .append(new Vector2D(getWidth(), height2 * getEndFraction()).toString()).toString();
            } else {
                outerTranslation = new Vector2D(0.0, getHeight() / -2.0).toString();
                layerSize = new Vector2D(getWidth(), 0.0).toString();
                innerTranslation = new Vector2D(0.0, getHeight() / 2.0).toString();
                startPoint = new Vector2D(getWidth(), height2 * (1.0 - getStartFraction()));
                layerSize = startPoint.toString();
                keyValues = new StringBuffer(String.valueOf(startPoint.toString())).append(" ")
                        .append(new Vector2D(getWidth(), height2 * (1.0 - getEndFraction())).toString()).toString();
            }
        } else if (getType().equals("bottomToTop")) {
            if (isForward()) {
                // bottomToTop forward uses the topToBottom backward translations with forward
                // fractions. For height 50, start 0, end 1 that gives outer (0, -25), inner (0,
                // 25) and size from (width, 0) to (width, 100).
                outerTranslation = new Vector2D(0.0, getHeight() / -2.0).toString();
                layerSize = new Vector2D(getWidth(), 0.0).toString();
                innerTranslation = new Vector2D(0.0, getHeight() / 2.0).toString();
                startPoint = new Vector2D(getWidth(), height2 * getStartFraction());
                layerSize = startPoint.toString();
                keyValues = new StringBuffer(String.valueOf(startPoint.toString())).append(" ")
                        .append(new Vector2D(getWidth(), height2 * getEndFraction()).toString()).toString();
            } else {
                outerTranslation = new Vector2D(0.0, getHeight() / 2.0).toString();
                layerSize = new Vector2D(getWidth(), 0.0).toString();
                innerTranslation = new Vector2D(0.0, getHeight() / -2.0).toString();
                startPoint = new Vector2D(getWidth(), height2 * (1.0 - getStartFraction()));
                layerSize = startPoint.toString();
                keyValues = new StringBuffer(String.valueOf(startPoint.toString())).append(" ")
                        .append(new Vector2D(getWidth(), height2 * (1.0 - getEndFraction())).toString()).toString();
            }
        }
    }
}
