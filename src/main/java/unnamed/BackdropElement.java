/*
 * Models a backdrop element that checks and stores its attributes, exposes one mappable attribute,
 * and hands out stable generated ids per ElasId. setAttribute first passes each attribute to the
 * superclass. It then checks src through MediaObjectInformation, color through ValueParser, and
 * the custom-test and system attributes for emptiness, reporting rejected values through
 * reportError. The AttributeProvider methods read parallel static tables whose one entry maps
 * color to backColor. Unique, begin and end ids come from IdManager on first request and are then
 * cached per ElasId. getDefsId returns the unique id of the first ElasId in the element's timing
 * model when the element lies in defs.
 */
package unnamed;

import java.awt.Color;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

public class BackdropElement extends AbstractDefsElement implements AttributeProvider, AttributeHolder, CustomTestRefAttr, CustomTestAttr {
    /**
     * Static switch, set false in the static block, that gates the diagnostic report in getDefsId.
     */
    private static boolean debug;
    private String systemAudioDesc;
    private String systemBitrate;
    private String systemCaptions;
    private String systemComponent;
    private String systemCPU = "";
    private String systemLanguage;
    private String systemOperatingSystem;
    private String systemOverdubOrSubtitle;
    private String systemRequired;
    private String systemScreenDepth;
    private String systemScreenSize;
    /**
     * Lazily created maps from ElasId to generated id, one per id kind, so repeated requests for
     * the same ElasId return the same string. Hashtable rejects null keys, so a null ElasId throws
     * NullPointerException.
     */
    private Hashtable uniqueIdCache;
    private Hashtable beginIdCache;
    private Hashtable endIdCache;
    /**
     * Loaded once at class initialization; getBundle throws MissingResourceException when a bundle
     * cannot be found, which makes class loading fail.
     */
    private static ResourceBundle messages;
    private static ResourceBundle backdropMessages;
    /**
     * customTest, src and color stay null until setAttribute accepts a value for them.
     */
    private String customTest;
    private String src;
    private String color;

    static {
        BackdropElement.debug = false;
        BackdropElement.messages = ResourceBundle.getBundle("xmto2xmta.resources.Xmto2XmtaRes", Locale.getDefault());
        BackdropElement.backdropMessages = ResourceBundle.getBundle("xmto2xmta.resources.BackdropRes", Locale.getDefault());
    }

    /**
     * Sets the system fields to empty strings so their getters return "" before any attribute is
     * set; systemLanguage is not set here, so getSystemLanguage returns null until that attribute
     * arrives.
     */
    public BackdropElement() {
        this.systemAudioDesc = "";
        this.systemBitrate = "";
        this.systemCaptions = "";
        this.systemComponent = "";
        this.systemOperatingSystem = "";
        this.systemOverdubOrSubtitle = "";
        this.systemRequired = "";
        this.systemScreenDepth = "";
        this.systemScreenSize = "";
    }

    /**
     * Passes the value through only when type equals defaultType; a null value or any mismatch
     * gives an empty string. For example, types 2 and 2 return the value unchanged, while 2 and 0
     * return "". attribName is not used.
     */
    public String filterValue(final String attribName, final String value, final int type, final int defaultType) {
        if (value == null) {
            return "";
        }
        if (type == defaultType) {
            return value;
        }
        return "";
    }

    /**
     * Scans attributeNames and returns the map type at the matching index; color gives 2 and any
     * other name gives 0.
     */
    public int getAttributeMapType(final String xingAttribName) {
        for (int i = 0; i < BackdropElement.attributeNames.length; ++i) {
            if (BackdropElement.attributeNames[i].equals(xingAttribName)) {
                return BackdropElement.attributeMapTypes[i];
            }
        }
        return 0;
    }

    /**
     * Returns the formatted color once setAttribute has stored one. Before that, color falls back
     * to the table default "0.0 0.0 0.0", and names outside the table give null.
     */
    public String getAttributeValue(final String xingAttribName) {
        if ("color".equals(xingAttribName) && this.color != null) {
            return this.color;
        }
        for (int i = 0; i < BackdropElement.attributeNames.length; ++i) {
            if (BackdropElement.attributeNames[i].equals(xingAttribName)) {
                return BackdropElement.attributeDefaults[i];
            }
        }
        return null;
    }

    /**
     * Maps color to backColor through the parallel tables; unknown names give null.
     */
    public String getAttributeMapName(final String xingAttribName) {
        for (int i = 0; i < BackdropElement.attributeNames.length; ++i) {
            if (BackdropElement.attributeNames[i].equals(xingAttribName)) {
                return BackdropElement.attributeMapNames[i];
            }
        }
        return null;
    }

    /**
     * Returns an empty string for every name.
     */
    public String getDefaultString(final String xingAttribName) {
        return "";
    }

    /**
     * Ignores the attribute name, so every attribute of this element shares the unique id of the
     * given ElasId.
     */
    public String getUniqueIdFor(final String attribName, final ElasId elaId) {
        return this.getUniqueId(elaId);
    }

    /**
     * color gives type 2; every other name gives 0.
     */
    public int getAttributeType(final String xingAttribName) {
        for (int i = 0; i < BackdropElement.attributeNames.length; ++i) {
            if (BackdropElement.attributeNames[i].equals(xingAttribName)) {
                return BackdropElement.attributeTypes[i];
            }
        }
        return 0;
    }

    public String getSystemAudioDesc() {
        return this.systemAudioDesc;
    }

    public String getSystemBitrate() {
        return this.systemBitrate;
    }

    public String getSystemCPU() {
        return this.systemCPU;
    }

    public String getSystemCaptions() {
        return this.systemCaptions;
    }

    public String getSystemComponent() {
        return this.systemComponent;
    }

    public String getSystemLanguage() {
        return this.systemLanguage;
    }

    public String getSystemOperatingSystem() {
        return this.systemOperatingSystem;
    }

    public String getSystemOverdubOrSubtitle() {
        return this.systemOverdubOrSubtitle;
    }

    public String getSystemRequired() {
        return this.systemRequired;
    }

    public String getSystemScreenDepth() {
        return this.systemScreenDepth;
    }

    public String getSystemScreenSize() {
        return this.systemScreenSize;
    }

    /**
     * Null until setAttribute accepts a color; after that it holds the normalized text from
     * TimeFormat.formatColor.
     */
    public String getColor() {
        return this.color;
    }

    /**
     * On a cache miss it asks IdManager for a new id. When the element has a non-empty id, it
     * appends an underscore and that id, so for element id bg1 the result is the generated id
     * followed by _bg1. The string is then cached, and later calls with the same ElasId return it
     * without drawing another id.
     */
    public String getUniqueId(final ElasId elaId) {
        if (this.uniqueIdCache == null) {
            this.uniqueIdCache = new Hashtable(89);
        }
        String uniqueId = (String) this.uniqueIdCache.get(elaId);
        if (uniqueId == null) {
            // Drawn only on a miss, so each ElasId costs at most one IdManager call per instance
            // for this id kind.
            uniqueId = IdManager.nextId(24);
            if (this.getElementId() != null && !this.getElementId().equals("")) {
                uniqueId = String.valueOf(uniqueId) + "_" + this.getElementId();
            }
            this.uniqueIdCache.put(elaId, uniqueId);
        }
        return uniqueId;
    }

    /**
     * Returns an empty string when the element is not in defs, or when the timing model, group
     * list, interval list or ElasId list is null. Each list must also be non-empty, since
     * firstElement throws NoSuchElementException on an empty Vector.
     */
    public String getDefsId() {
        if (!this.isInDefs()) {
            if (BackdropElement.debug) {
                // Reported only when debug is on; the empty string is returned either way.
                this.reportError(1, 0, "InternalElement.getXmtaDefsId() - is being called on a none defs object", this.getElement());
            }
            return "";
        }
        // the id of the first ELAS id of the first active interval of the first timing group
        final TimingModel timingModel = this.getConverter().getTimeScheduler();
        if (timingModel == null) {
            return "";
        }
        // Timing groups are looked up by this element's key in the converter's timing model.
        final Vector timingGroups = timingModel.getTimingGroups(this.getKey());
        if (timingGroups == null) {
            return "";
        }
        // Only the first timing group, its first interval and that interval's first ElasId matter;
        // later groups, intervals and repeats never change the defs id.
        final TimingGroup timingGroup = (TimingGroup) timingGroups.firstElement();
        final Vector activeIntervals = timingGroup.getIntervals();
        if (activeIntervals == null) {
            return "";
        }
        final ActiveInterval activeInterval = (ActiveInterval) activeIntervals.firstElement();
        final Vector elaIds = activeInterval.getElasIds();
        if (elaIds == null) {
            return "";
        }
        final ElasId elaId = (ElasId) elaIds.firstElement();
        // Goes through getUniqueId, so the defs id is the same cached string the element gives for
        // that ElasId everywhere else.
        return this.getUniqueId(elaId);
    }

    /**
     * Same lazy-cache scheme as getUniqueId, but with its own cache and IdManager argument 3, so
     * begin ids are cached apart from unique and end ids.
     */
    public String getBeginId(final ElasId elaId) {
        if (this.beginIdCache == null) {
            this.beginIdCache = new Hashtable(89);
        }
        String beginId = (String) this.beginIdCache.get(elaId);
        if (beginId == null) {
            beginId = IdManager.nextId(3);
            if (this.getElementId() != null && !this.getElementId().equals("")) {
                beginId = String.valueOf(beginId) + "_" + this.getElementId();
            }
            this.beginIdCache.put(elaId, beginId);
        }
        return beginId;
    }

    /**
     * Same scheme again, with its own cache and IdManager argument 4.
     */
    public String getEndId(final ElasId elaId) {
        if (this.endIdCache == null) {
            this.endIdCache = new Hashtable(89);
        }
        String endId = (String) this.endIdCache.get(elaId);
        if (endId == null) {
            endId = IdManager.nextId(4);
            if (this.getElementId() != null && !this.getElementId().equals("")) {
                endId = String.valueOf(endId) + "_" + this.getElementId();
            }
            this.endIdCache.put(elaId, endId);
        }
        return endId;
    }

    public String getCustomTest() {
        return this.customTest;
    }

    public String getSrc() {
        return this.src;
    }

    /** The src: a backdrop with an image needs the object descriptor stream. */
    public String getValue() {
        return this.src;
    }

    /**
     * Resolves src against this element through ObjectDescriptorElement; if resolution throws, the
     * unresolved src is returned instead.
     */
    public String getSrcPath() {
        try {
            return ObjectDescriptorElement.resolve(this.getElement(), this.getSrc());
        }
        catch (Exception e) {
            return this.getSrc();
        }
    }

    /**
     * The superclass always sees the attribute first, and its result is returned only for names
     * not handled below. Each name handled here returns true even when the value is rejected. A
     * rejected value leaves the field as it was and is reported through reportError.
     */
    public boolean setAttribute(final String name, final String value) {
        final boolean retval = super.setAttribute(name, value);
        // The path is resolved only to classify the media; src stores the raw value, and
        // getSrcPath resolves it again when asked.
        if ("src".equals(name)) {
            String fullname;
            try {
                fullname = ObjectDescriptorElement.resolve(this.getElement(), value);
            }
            catch (Exception e) {
                fullname = value;
            }
            final MediaObjectInformation moi = new MediaObjectInformation(fullname);
            // A media kind of 0 rejects the src, reported with message a from the backdrop bundle,
            // filled with the tag location and the raw value.
            if (moi.getMediaKind() == 0) {
                final MessageFormat formatter = new MessageFormat(BackdropElement.backdropMessages.getString("a"));
                final StringBuffer tagLocationBuffer = new StringBuffer();
                // The tag location is the node name, plus id="..." when the element has an id; for
                // an element named backdrop with id bg1 it reads backdrop id="bg1".
                tagLocationBuffer.append(this.getElement().getNodeName());
                if (this.getElementId() != null && !this.getElementId().equals("")) {
                    tagLocationBuffer.append(" ").append("id").append("=\"").append(this.getElementId()).append("\"");
                }
                final String[] args = { tagLocationBuffer.toString(), value };
                final String errorMessage = formatter.format(args);
                this.reportError(2, 0, errorMessage, this.getElement(), name);
            }
            else {
                this.src = value;
            }
            return true;
        }
        if ("color".equals(name)) {
            // Stores the color in the form TimeFormat.formatColor produces, so getColor and
            // getAttributeValue return that normalized text rather than the input. An unparsable
            // value is reported with the node name alone, without the id, followed by the
            // attribute name and the value.
            final Color colorVal = ValueParser.parseColor(value);
            if (colorVal != null) {
                this.color = TimeFormat.formatColor(colorVal);
            }
            else {
                final String[] args2 = { this.getElement().getNodeName(), name, value };
                final MessageFormat formatter2 = new MessageFormat(BackdropElement.messages.getString("g"));
                final String errorMessage2 = formatter2.format(args2);
                this.reportError(3, 0, errorMessage2, this.getElement(), name);
            }
            return true;
        }
        if ("customTest".equals(name)) {
            // Only a non-null, non-empty value is stored; otherwise the error lists the tag
            // location, the attribute name and an empty value.
            if (value != null && !value.equals("")) {
                this.customTest = value;
            }
            else {
                final MessageFormat formatter = new MessageFormat(BackdropElement.messages.getString("g"));
                final StringBuffer tagLocationBuffer = new StringBuffer();
                tagLocationBuffer.append(this.getElement().getNodeName());
                if (this.getElementId() != null && !this.getElementId().equals("")) {
                    tagLocationBuffer.append(" ").append("id").append("=\"").append(this.getElementId()).append("\"");
                }
                final String[] args = { tagLocationBuffer.toString(), name, "" };
                final String errorMessage = formatter.format(args);
                this.reportError(3, 0, errorMessage, this.getElement(), name);
            }
            return true;
        }
        // The system attributes below follow the customTest pattern: store a non-empty value, or
        // report it through the shared g message and keep the earlier value.
        if ("systemAudioDesc".equals(name)) {
            if (value != null && !value.equals("")) {
                this.systemAudioDesc = value;
            }
            else {
                final MessageFormat formatter = new MessageFormat(BackdropElement.messages.getString("g"));
                final StringBuffer tagLocationBuffer = new StringBuffer();
                tagLocationBuffer.append(this.getElement().getNodeName());
                if (this.getElementId() != null && !this.getElementId().equals("")) {
                    tagLocationBuffer.append(" ").append("id").append("=\"").append(this.getElementId()).append("\"");
                }
                final String[] args = { tagLocationBuffer.toString(), name, "" };
                final String errorMessage = formatter.format(args);
                this.reportError(3, 0, errorMessage, this.getElement(), name);
            }
            return true;
        }
        if ("systemBitrate".equals(name)) {
            if (value != null && !value.equals("")) {
                this.systemBitrate = value;
            }
            else {
                final MessageFormat formatter = new MessageFormat(BackdropElement.messages.getString("g"));
                final StringBuffer tagLocationBuffer = new StringBuffer();
                tagLocationBuffer.append(this.getElement().getNodeName());
                if (this.getElementId() != null && !this.getElementId().equals("")) {
                    tagLocationBuffer.append(" ").append("id").append("=\"").append(this.getElementId()).append("\"");
                }
                final String[] args = { tagLocationBuffer.toString(), name, "" };
                final String errorMessage = formatter.format(args);
                this.reportError(3, 0, errorMessage, this.getElement(), name);
            }
            return true;
        }
        if ("systemCaptions".equals(name)) {
            if (value != null && !value.equals("")) {
                this.systemCaptions = value;
            }
            else {
                final MessageFormat formatter = new MessageFormat(BackdropElement.messages.getString("g"));
                final StringBuffer tagLocationBuffer = new StringBuffer();
                tagLocationBuffer.append(this.getElement().getNodeName());
                if (this.getElementId() != null && !this.getElementId().equals("")) {
                    tagLocationBuffer.append(" ").append("id").append("=\"").append(this.getElementId()).append("\"");
                }
                final String[] args = { tagLocationBuffer.toString(), name, "" };
                final String errorMessage = formatter.format(args);
                this.reportError(3, 0, errorMessage, this.getElement(), name);
            }
            return true;
        }
        if ("systemComponent".equals(name)) {
            if (value != null && !value.equals("")) {
                this.systemComponent = value;
            }
            else {
                final MessageFormat formatter = new MessageFormat(BackdropElement.messages.getString("g"));
                final StringBuffer tagLocationBuffer = new StringBuffer();
                tagLocationBuffer.append(this.getElement().getNodeName());
                if (this.getElementId() != null && !this.getElementId().equals("")) {
                    tagLocationBuffer.append(" ").append("id").append("=\"").append(this.getElementId()).append("\"");
                }
                final String[] args = { tagLocationBuffer.toString(), name, "" };
                final String errorMessage = formatter.format(args);
                this.reportError(3, 0, errorMessage, this.getElement(), name);
            }
            return true;
        }
        if ("systemCPU".equals(name)) {
            if (value != null && !value.equals("")) {
                this.systemCPU = value;
            }
            else {
                final MessageFormat formatter = new MessageFormat(BackdropElement.messages.getString("g"));
                final StringBuffer tagLocationBuffer = new StringBuffer();
                tagLocationBuffer.append(this.getElement().getNodeName());
                if (this.getElementId() != null && !this.getElementId().equals("")) {
                    tagLocationBuffer.append(" ").append("id").append("=\"").append(this.getElementId()).append("\"");
                }
                final String[] args = { tagLocationBuffer.toString(), name, "" };
                final String errorMessage = formatter.format(args);
                this.reportError(3, 0, errorMessage, this.getElement(), name);
            }
            return true;
        }
        // Unlike the other system attributes, only null is rejected here, so an empty
        // systemLanguage is stored.
        if ("systemLanguage".equals(name)) {
            if (value != null) {
                this.systemLanguage = value;
            }
            else {
                final MessageFormat formatter = new MessageFormat(BackdropElement.messages.getString("g"));
                final StringBuffer tagLocationBuffer = new StringBuffer();
                tagLocationBuffer.append(this.getElement().getNodeName());
                if (this.getElementId() != null && !this.getElementId().equals("")) {
                    tagLocationBuffer.append(" ").append("id").append("=\"").append(this.getElementId()).append("\"");
                }
                final String[] args = { tagLocationBuffer.toString(), name, "" };
                final String errorMessage = formatter.format(args);
                this.reportError(3, 0, errorMessage, this.getElement(), name);
            }
            return true;
        }
        if ("systemOperatingSystem".equals(name)) {
            if (value != null && !value.equals("")) {
                this.systemOperatingSystem = value;
            }
            else {
                final MessageFormat formatter = new MessageFormat(BackdropElement.messages.getString("g"));
                final StringBuffer tagLocationBuffer = new StringBuffer();
                tagLocationBuffer.append(this.getElement().getNodeName());
                if (this.getElementId() != null && !this.getElementId().equals("")) {
                    tagLocationBuffer.append(" ").append("id").append("=\"").append(this.getElementId()).append("\"");
                }
                final String[] args = { tagLocationBuffer.toString(), name, "" };
                final String errorMessage = formatter.format(args);
                this.reportError(3, 0, errorMessage, this.getElement(), name);
            }
            return true;
        }
        if ("systemOverdubOrSubtitle".equals(name)) {
            if (value != null && !value.equals("")) {
                this.systemOverdubOrSubtitle = value;
            }
            else {
                final MessageFormat formatter = new MessageFormat(BackdropElement.messages.getString("g"));
                final StringBuffer tagLocationBuffer = new StringBuffer();
                tagLocationBuffer.append(this.getElement().getNodeName());
                if (this.getElementId() != null && !this.getElementId().equals("")) {
                    tagLocationBuffer.append(" ").append("id").append("=\"").append(this.getElementId()).append("\"");
                }
                final String[] args = { tagLocationBuffer.toString(), name, "" };
                final String errorMessage = formatter.format(args);
                this.reportError(3, 0, errorMessage, this.getElement(), name);
            }
            return true;
        }
        if ("systemRequired".equals(name)) {
            if (value != null && !value.equals("")) {
                this.systemRequired = value;
            }
            else {
                final MessageFormat formatter = new MessageFormat(BackdropElement.messages.getString("g"));
                final StringBuffer tagLocationBuffer = new StringBuffer();
                tagLocationBuffer.append(this.getElement().getNodeName());
                if (this.getElementId() != null && !this.getElementId().equals("")) {
                    tagLocationBuffer.append(" ").append("id").append("=\"").append(this.getElementId()).append("\"");
                }
                final String[] args = { tagLocationBuffer.toString(), name, "" };
                final String errorMessage = formatter.format(args);
                this.reportError(3, 0, errorMessage, this.getElement(), name);
            }
            return true;
        }
        if ("systemScreenDepth".equals(name)) {
            if (value != null && !value.equals("")) {
                this.systemScreenDepth = value;
            }
            else {
                final MessageFormat formatter = new MessageFormat(BackdropElement.messages.getString("g"));
                final StringBuffer tagLocationBuffer = new StringBuffer();
                tagLocationBuffer.append(this.getElement().getNodeName());
                if (this.getElementId() != null && !this.getElementId().equals("")) {
                    tagLocationBuffer.append(" ").append("id").append("=\"").append(this.getElementId()).append("\"");
                }
                final String[] args = { tagLocationBuffer.toString(), name, "" };
                final String errorMessage = formatter.format(args);
                this.reportError(3, 0, errorMessage, this.getElement(), name);
            }
            return true;
        }
        if ("systemScreenSize".equals(name)) {
            if (value != null && !value.equals("")) {
                this.systemScreenSize = value;
            }
            else {
                final MessageFormat formatter = new MessageFormat(BackdropElement.messages.getString("g"));
                final StringBuffer tagLocationBuffer = new StringBuffer();
                tagLocationBuffer.append(this.getElement().getNodeName());
                if (this.getElementId() != null && !this.getElementId().equals("")) {
                    tagLocationBuffer.append(" ").append("id").append("=\"").append(this.getElementId()).append("\"");
                }
                final String[] args = { tagLocationBuffer.toString(), name, "" };
                final String errorMessage = formatter.format(args);
                this.reportError(3, 0, errorMessage, this.getElement(), name);
            }
            return true;
        }
        // Names not handled above return the superclass's result.
        return retval;
    }

    /**
     * Parallel tables indexed together: entry i of each array describes attributeNames[i], so
     * adding an attribute means adding one entry at the same position in all five.
     */
    private static final String[] attributeNames;
    private static final int[] attributeTypes;
    private static final String[] attributeMapNames;
    private static final int[] attributeMapTypes;
    private static final String[] attributeDefaults;

    static {
        // Filled in the second static block; static blocks run in textual order, and the first one
        // does not read these tables.
        attributeNames = new String[] { "color" };
        attributeTypes = new int[] { 2 };
        attributeMapNames = new String[] { "backColor" };
        attributeMapTypes = new int[] { 2 };
        attributeDefaults = new String[] { "0.0 0.0 0.0" };
    }
}
