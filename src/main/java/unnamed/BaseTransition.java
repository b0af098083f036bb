/*
 * Holds the settings shared by transitions and builds the surrounding scene commands into which a
 * subclass's buildTransition adds its animation. addTransitionNodes validates its inputs and wraps
 * the media group in a Switch between an outer and an inner Transform2D. It records the buffer
 * node and the two generated DEF ids in parentNode, switchId and mediaGroupId, then calls
 * buildTransition. On success it adds an optional region box and the Replace, Insert and Delete
 * commands, plus TimeSensors and routes that switch the original node and later remove the
 * buffered Conditionals; top-level commands go into outputElements.
 */
package unnamed;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class BaseTransition {
    private String               name;
    private String               type;
    /**
     * Zero sends the main Replace straight to outputElements. Any other value defers it into the
     * buffered commands and sets the cycleInterval of the sensor that triggers them.
     */
    private double               reverseDuration = 0.0;
    private double               duration        = 1.0;
    private boolean              forward         = true;
    private Color                color           = Color.black;
    /**
     * Subclasses scale the animated extent by these; the defaults 0 and 1 run a full wipe.
     */
    private double               startFraction   = 0.0;
    private double               endFraction     = 1.0;
    private double               width           = 0.0;
    private double               height          = 0.0;
    private Vector2D             translation     = new Vector2D(0.0, 0.0);
    private double               scale           = 1.0;
    private boolean              loop            = false;
    private Vector               properties      = new Vector();
    /**
     * addTransitionNodes derives margin as 2 × lineWidth, so setLineWidth must be called first for
     * the line width to count.
     */
    private double               lineWidth       = 0.0;
    private double               margin          = 0.0;
    private Hashtable            attributes;
    private XmtoNode          source;
    private Document             document;
    private Node                 parentNode;
    /**
     * After addTransitionNodes, switchId and mediaGroupId hold the DEF ids of the generated outer
     * and inner Transform2D, not the attribute values of the same names; subclasses read them
     * through the getters.
     */
    private String               switchId;
    private String               mediaGroupId;
    private String               groupName;
    private Element              element;
    private Node                 childrenNode;

    public BaseTransition() throws MappingException {
    }

    /**
     * Adds a node beside the media group reference inside the inner transform. childrenNode is
     * null until addTransitionNodes creates it, so an earlier call throws NullPointerException.
     */
    public void appendToChildren(Node child) {
        childrenNode.appendChild(child);
    }

    public double getReverseDuration() {
        return reverseDuration;
    }

    public Node getParentNode() {
        return parentNode;
    }

    public double getMargin() {
        return margin;
    }

    public double getDuration() {
        return duration;
    }

    public Color getColor() {
        return color;
    }

    public double getStartFraction() {
        return startFraction;
    }

    public boolean isLoop() {
        return loop;
    }

    public Element getElement() {
        return element;
    }

    public boolean isForward() {
        return forward;
    }

    /**
     * Returns the stored Vector itself, so ConfigEntry items added through it are the ones
     * addRegionBox scans.
     */
    public Vector getProperties() {
        return properties;
    }

    public Vector2D getTranslation() {
        return translation;
    }

    public double getHeight() {
        return height;
    }

    public double getWidth() {
        return width;
    }

    public String getType() {
        return type;
    }

    public double getEndFraction() {
        return endFraction;
    }

    public String getMediaGroupId() {
        return mediaGroupId;
    }

    public String getSwitchId() {
        return switchId;
    }

    public String getName() {
        return name;
    }

    public Document getDocument() {
        return document;
    }

    public Hashtable getAttributes() {
        return attributes;
    }

    /**
     * BarWipeTransition's version stores the possibly swapped direction as the type and throws
     * MappingException for unknown directions.
     */
    public abstract void setDirection(String direction, boolean reverse) throws MappingException;

    /**
     * Called once by addTransitionNodes after the document, parent buffer and ids are set.
     * Returning false makes addTransitionNodes return false with nothing added to outputElements.
     */
    public abstract boolean buildTransition();

    /**
     * Returns false and leaves outputElements untouched when any argument is null, when source is
     * not a TransitionSource, or when attributes lacks a non-empty "transitionSwitchId" or
     * "mediaGroupId". State such as attributes may already be stored when a later check fails.
     */
    public boolean addTransitionNodes(XmtoNode source, int switchIndex, Document document,
            Vector outputElements, Hashtable attributes, Element node) {
        if (source == null || document == null || outputElements == null
                || attributes == null || node == null) {
            return false;
        }

        if (!(source instanceof TransitionSource)) {
            return false;
        }

        if (attributes == null) {
            this.attributes = new Hashtable(89);
        } else {
            this.attributes = attributes;
        }

        // This is the original Switch node id: the wrapper Insert targets its choice field and the
        // Replace commands below set its whichChoice.
        String switchId = (String) attributes.get("transitionSwitchId");

        if (switchId == null || switchId.length() == 0) {
            return false;
        }

        String mediaGroupId = (String) attributes.get("mediaGroupId");

        if (mediaGroupId == null || mediaGroupId.length() == 0) {
            return false;
        }

        setSource(source);
        setDocument(document);
        setGroupName(mediaGroupId);
        setAttributes(attributes);
        setElement(node);
        // Example: lineWidth 1.5 gives margin 3.0, so a PointSource size of (100, 50) becomes
        // width 103 and height 53.
        setMargin(2.0 * lineWidth);

        if (source instanceof PointSource) {
            // points[0] is read as the region size and points[1] as its translation, so the array
            // needs at least two entries.
            Vector2D points[] = ((PointSource) source).getPointsWithTransition(false);
            setWidth(points[0].getXCoord() + margin);
            setHeight(points[0].getYCoord() + margin);
            setTranslation(points[1]);
        } else {
            // Non-point sources get size -1, so addRegionBox skips the box because it requires
            // positive width and height.
            setWidth(-1.0);
            setHeight(-1.0);
            setTranslation(new Vector2D(0.0, 0.0));
        }

        Element insertElement = document.createElement("Insert");
        insertElement.setAttribute("atNode", switchId);
        insertElement.setAttribute("atField", "choice");

        Element groupsTransform2D1 = document.createElement("Transform2D");
        String groupsId1 = IdManager.nextId(54);
        groupsTransform2D1.setAttribute("DEF", groupsId1);
        groupsTransform2D1.setAttribute("translation", getTranslation().toString());
        insertElement.appendChild(groupsTransform2D1);

        Node groupsChildren1 = document.createElement("children");
        groupsTransform2D1.appendChild(groupsChildren1);

        Element groupsSwitch = document.createElement("Switch");
        groupsSwitch.setAttribute("whichChoice", "1");
        groupsChildren1.appendChild(groupsSwitch);

        Node groupsChoice = groupsSwitch.appendChild(document.createElement("choice"));

        Element groupsTransform2D2 = document.createElement("Transform2D");
        String groupsId2 = IdManager.nextId(54);
        groupsTransform2D2.setAttribute("DEF", groupsId2);
        double xCoord = getTranslation().getXCoord();

        // The inner translation cancels the outer one so the media stays in place. A zero
        // coordinate is left as is, so it stays 0.0 instead of becoming -0.0.
        if (xCoord != 0.0) {
            xCoord = -xCoord;
        }

        double yCoord = getTranslation().getYCoord();

        if (yCoord != 0.0) {
            yCoord = -yCoord;
        }

        groupsTransform2D2.setAttribute("translation", new Vector2D(xCoord, yCoord).toString());
        groupsChoice.appendChild(groupsTransform2D2);

        // Kept in a field so appendToChildren can add nodes next to the media group reference.
        childrenNode = document.createElement("children");
        groupsTransform2D2.appendChild(childrenNode);

        Element groupsUse = document.createElement("OrderedGroup");
        groupsUse.setAttribute("USE", mediaGroupId);
        childrenNode.appendChild(groupsUse);

        Element bufferConditional = document.createElement("Conditional");
        String bufferConditionalId = IdManager.nextId(54);
        bufferConditional.setAttribute("DEF", bufferConditionalId);
        // Its buffer becomes parentNode for buildTransition, so all transition commands wait in
        // this Conditional until it is reverse-activated at the end of this method's setup.
        groupsChildren1.appendChild(bufferConditional);

        Node bufferChoice = document.createElement("buffer");
        bufferConditional.appendChild(bufferChoice);
        setParentNode(bufferChoice);
        // From here getSwitchId and getMediaGroupId return the generated outer and inner
        // Transform2D ids that buildTransition targets.
        setSwitchId(groupsId1);
        setMediaGroupId(groupsId2);

        if (buildTransition()) {
            addRegionBox(document, bufferChoice, groupsId1);

            Element mainReplace = document.createElement("Replace");
            mainReplace.setAttribute("atNode", switchId);
            mainReplace.setAttribute("atField", "whichChoice");
            mainReplace.setAttribute("value", String.valueOf(switchIndex));

            // With no reverse duration the original switch changes at once; otherwise the change
            // waits in the buffer with the transition.
            if (getReverseDuration() == 0.0) {
                outputElements.add(mainReplace);
            } else {
                bufferChoice.appendChild(mainReplace);
            }

            // mainInsert2 below targets groupsId1, which this Insert defines, so it must be added
            // after it.
            outputElements.add(insertElement);

            Element mainInsert1 = document.createElement("Insert");
            mainInsert1.setAttribute("atNode", groupsId1);
            bufferChoice.appendChild(mainInsert1);

            // When the duration sensor's isActive turns false, reverseActivate runs this buffer:
            // it resets the original switch to choice 0 and deletes this Conditional itself.
            Element startStopConditional = document.createElement("Conditional");
            String startStopConditionalId = IdManager.nextId(54);
            startStopConditional.setAttribute("DEF", startStopConditionalId);
            mainInsert1.appendChild(startStopConditional);

            Node startStopChoice = document.createElement("buffer");
            startStopConditional.appendChild(startStopChoice);

            Element bufferReplace = document.createElement("Replace");
            bufferReplace.setAttribute("atNode", switchId);
            bufferReplace.setAttribute("atField", "whichChoice");
            bufferReplace.setAttribute("value", "0");
            startStopChoice.appendChild(bufferReplace);

            Element bufferDelete = document.createElement("Delete");
            bufferDelete.setAttribute("atNode", startStopConditionalId);
            startStopChoice.appendChild(bufferDelete);

            Element durationSensor = document.createElement("TimeSensor");
            String durationSensorId = IdManager.nextId(54);
            durationSensor.setAttribute("DEF", durationSensorId);
            durationSensor.setAttribute("cycleInterval", String.valueOf(getDuration()));
            durationSensor.setAttribute("loop", "false");
            mainInsert1.appendChild(durationSensor);

            Element startStopRoute = document.createElement("ROUTE");
            startStopRoute.setAttribute("fromNode", durationSensorId);
            startStopRoute.setAttribute("fromField", "isActive");
            startStopRoute.setAttribute("toNode", startStopConditionalId);
            startStopRoute.setAttribute("toField", "reverseActivate");
            mainInsert1.appendChild(startStopRoute);

            // Placed in the outer buffer, so running that buffer also removes the Conditional that
            // contains it.
            Element bufferDelete2 = document.createElement("Delete");
            bufferDelete2.setAttribute("atNode", bufferConditionalId);
            bufferChoice.appendChild(bufferDelete2);

            Element mainInsert2 = document.createElement("Insert");
            mainInsert2.setAttribute("atNode", groupsId1);
            outputElements.add(mainInsert2);

            // Goes straight to the output. When its cycle ends, isActive falls and
            // reverse-activates bufferConditional, which runs the transition commands after a
            // delay of reverseDuration.
            Element reverseDurationSensor = document.createElement("TimeSensor");
            String reverseDurationSensorId = IdManager.nextId(54);
            reverseDurationSensor.setAttribute("DEF", reverseDurationSensorId);
            reverseDurationSensor.setAttribute("cycleInterval", String.valueOf(getReverseDuration()));
            reverseDurationSensor.setAttribute("loop", "false");
            mainInsert2.appendChild(reverseDurationSensor);

            Element endRoute = document.createElement("ROUTE");
            endRoute.setAttribute("fromNode", reverseDurationSensorId);
            endRoute.setAttribute("fromField", "isActive");
            endRoute.setAttribute("toNode", bufferConditionalId);
            endRoute.setAttribute("toField", "reverseActivate");
            mainInsert2.appendChild(endRoute);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Each property named "_DRAW_BOX_AROUND_REGION_" adds one box, but only with positive width
     * and height. Value "0" draws around the region (width 103 with lineWidth 1.5 gives 106); any
     * other value draws inside it (103 - 3 - 3 = 97).
     */
    private void addRegionBox(Document document, Node bufferChoice, String switchId) {
        Enumeration propertyEnum = getProperties().elements();

        while (propertyEnum.hasMoreElements()) {
            ConfigEntry pair = (ConfigEntry) propertyEnum.nextElement();

            if (pair.getName() != null && pair.getName().equals("_DRAW_BOX_AROUND_REGION_")
                    && getWidth() > 0.0 && getHeight() > 0.0) {
                Element insertElement = document.createElement("Insert");
                insertElement.setAttribute("atNode", switchId);
                bufferChoice.appendChild(insertElement);

                Node shape = document.createElement("Shape");
                insertElement.appendChild(shape);

                Node appearance = document.createElement("appearance");
                shape.appendChild(appearance);

                Node appearanceNode = document.createElement("Appearance");
                appearance.appendChild(appearanceNode);

                Node material = document.createElement("material");
                appearanceNode.appendChild(material);

                Element material2D = document.createElement("Material2D");
                material2D.setAttribute("emissiveColor", "0.5 0.5 0.5");
                material2D.setAttribute("transparency", "0.7");
                material2D.setAttribute("filled", "false");
                material.appendChild(material2D);

                Node lineProps = document.createElement("lineProps");
                material2D.appendChild(lineProps);

                Element lineProperties = document.createElement("LineProperties");
                lineProps.appendChild(lineProperties);
                lineProperties.setAttribute("width", String.valueOf(lineWidth));

                Node geometry = document.createElement("geometry");
                shape.appendChild(geometry);

                Element rectangle = document.createElement("Rectangle");
                Vector2D dim = null;

                if (pair.getValue().equals("0")) {
                    dim = new Vector2D(getWidth() + (lineWidth * 2.0),
                            getHeight() + (lineWidth * 2.0));
                } else {
                    dim = new Vector2D(getWidth() - margin - (lineWidth * 2.0),
                            getHeight() - margin - (lineWidth * 2.0));
                }

                rectangle.setAttribute("size", dim.toString());
                geometry.appendChild(rectangle);
            }
        }
    }

    public void setReverseDuration(double reverseDuration) {
        this.reverseDuration = reverseDuration;
    }

    public void setParentNode(Node parentNode) {
        this.parentNode = parentNode;
    }

    public void setMargin(double margin) {
        this.margin = margin;
    }

    public void setSource(XmtoNode source) {
        this.source = source;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void setStartFraction(double startFraction) {
        this.startFraction = startFraction;
    }

    public void setElement(Element element) {
        this.element = element;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setLineWidth(double lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setForward(boolean forward) {
        this.forward = forward;
    }

    public void setTranslation(Vector2D translation) {
        this.translation = translation;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setEndFraction(double endFraction) {
        this.endFraction = endFraction;
    }

    public void setMediaGroupId(String mediaGroupId) {
        this.mediaGroupId = mediaGroupId;
    }

    public void setSwitchId(String switchId) {
        this.switchId = switchId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDocument(Document document) {
        this.document = document;
    }

    public void setAttributes(Hashtable attributes) {
        this.attributes = attributes;
    }

    /**
     * Joins name and type with a space; a null name appears as "null".
     */
    public String toString() {
        return new StringBuffer(String.valueOf(getName())).append(" ").append(getType()).toString();
    }
}
