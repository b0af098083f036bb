package unnamed;

import java.io.File;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.event.EventListenerList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A class that implements the <code>ConvertService</code> interface to
 * convert a Wmf file to Xmt format.
 *
 * @see ConvertService
 *
 */

public class Wmf2Xmto
    implements ConvertService,

               ListenerSource {

    /**
     * The resource bundle for i18n.
     */
    private static ResourceBundle bundle =
        ResourceBundle.getBundle(
            "wmf2xmto.resources.Wmf2XmtoRes",
            Locale.getDefault());

    /**
     * The list of conversion listeners.
     */
    private EventListenerList listeners = new EventListenerList();

    /**
     * General debug flag.
     */
    private static boolean debug = false;

    /**
     * Add the conversion listener.
     *
     * @see ConversionListener2
     * @see ListenerSource
     */
    public void addListener(ConversionListener2 listener) {

        // Registered under ConversionListener2.class, which is the key dispatch() matches on.
        listeners.add(ConversionListener2.class, listener);

    }

    /**
     * Convert the specified Wmf file (file path specified in arg list) to Xmt,
     * adding the result to the given document. The definition name is the
     * file name with its last '.' replaced by '_' (i.e. test.wmf becomes
     * test_wmf).
     *
     * @param filePath      the input Wmf file path
     * @param document      the xmt document to append elements to
     * @param centered      the centering flag; its negation is passed to the
     *                      renderer.
     * @param size          the size of the wmf file. If followed by a %, the
     *                      value is a percentage. Otherwise, the size is
     *                      used in Xmt units.
     * @param renderOnYUp   the render-on-Y-up flag passed to the renderer.
     * @param texturePrefix an optional prefix, made to end with a file
     *                      separator.
     * @param textureDir    an optional directory, made to end with a file
     *                      separator.
     * @param smoothShading the setting passed to the conversion monitor.
     *
     * @return <code>true</code> if success.
     *
     * @see ConvertService
     */
    public boolean convert(String filePath,
                           Document document,
                           boolean centered,
                           String size,
                           boolean renderOnYUp,
                           String texturePrefix,
                           String textureDir,
                           int smoothShading) {

        // This entry always passes a null append element, so output goes into the whole document
        // rather than into a group.
        return doConvert(filePath,
                         document,
                         null,
                         centered,
                         size,
                         renderOnYUp,
                         texturePrefix,
                         textureDir,
                         smoothShading);

    }

    /**
     * Do the actual conversion.
     *
     * @see #convert
     * @see ListenerSource
     */
    private boolean doConvert(String filePath,
                              Document document,
                              Element appendElement,
                              boolean centered,
                              String size,
                              boolean renderOnYUp,
                              String texturePrefix,
                              String textureDir,
                              int smoothShading) {

        // Every early exit returns this false value. It becomes true only after the converter has
        // been built without an exception.
        boolean converted = false;

        if (filePath == null) {

            // A missing path is reported as type 4.
            String s = Wmf2Xmto.bundle.getString("b");
            log(4, 0, s);

            if (debug) {
                log(1,
                                    0,
                                    "Wmf2Xmto.convert() - exiting failure="
                                    + s);

            }

            return converted;
        }

        File file = new File(filePath);

        // Only local files are accepted here, with no URL fallback. A missing file is an error of
        // the input (type 3), not a failure of the conversion.
        if (!file.exists()) {

            MessageFormat format =
                new MessageFormat(bundle.getString("c"));

            String s = format.format(new Object[]{filePath});
            log(3, 0, s);

            if (debug) {
                log(1,
                                    0,
                                    "Wmf2Xmto.convert() - exiting failure="
                                    + s);

            }

            return converted;
        }

        boolean appendMode = (appendElement == null ? false : true);

        // In append mode the document argument is ignored and replaced by the group's owner
        // document.
        document = (appendMode) ? appendElement.getOwnerDocument() : document;

        if (document == null ||
            document.getDocumentElement() == null) {

            String s = new MessageFormat(bundle.getString("a"))
                           .format(new Object[]{"XMT-O"});
            log(4, 0, s);

            if (debug) {
                log(1,
                                    0,
                                    "Wmf2Xmto.convert() - exiting failure="
                                    + s);

            }

            return converted;
        }

        // The root must be named exactly XMT-O. The failure message gets the actual name, or empty
        // text when it is null.
        String xmt = document.getDocumentElement().getNodeName();

        if ((xmt == null) ||
            (!xmt.equals("XMT-O"))) {

            MessageFormat format =
                new MessageFormat(bundle.getString("d"));

            String s = format.format(
                    new Object[]{((xmt == null) ? "" : xmt), "XMT-O"});
            log(4, 0, s);

            if (debug) {
                log(1,
                                    0,
                                    "Wmf2Xmto.convert() - exiting failure="
                                    + s);
            }

            return converted;
        }

        if (appendMode) {

            // Appending is only allowed into an element named group.
            String tag = appendElement.getNodeName();

            if ((tag == null) ||
                (!tag.equals("group"))) {

                MessageFormat format =
                    new MessageFormat(bundle.getString("f"));

                String s = format.format(
                        new Object[]{
                            ((tag == null) ? "" : tag), "group"});
                log(4, 0, s);

                if (debug) {
                    log(1,
                                        0,
                                        "Wmf2Xmto.convert() - exiting failure="
                                        + s);
                }

                return converted;
            }

        }

        // Defaults to 100 percent. For example, "50%" gives 50 percent and "200" gives 200 Xmt
        // units. An unparsable value keeps 100, but the flag depends on the suffix: "abc%" gives
        // 100 percent while "abc" gives 100 units, because percentSize is cleared before parseInt
        // fails.
        int intSize = 100;
        boolean percentSize = true;

        try {

            size = size.toLowerCase();

            if (size.endsWith("%")) {
                size = size.substring(0, size.length() - 1);

            } else {
                percentSize = false;
            }

            intSize = Integer.parseInt(size);

        } catch (NumberFormatException e) {
            ;
        }

        // The dot is replaced before the directory is stripped. With '/' as separator,
        // "/data/test.wmf" becomes "/data/test_wmf" and then "test_wmf". A dot in a directory name
        // is also changed, but it is stripped off afterwards.
        String xmtDef = filePath;
        int dotIdx = xmtDef.lastIndexOf('.');

        if (dotIdx != -1) {

            StringBuffer s = new StringBuffer(xmtDef);

            s.setCharAt(dotIdx, '_');

            xmtDef = s.toString();

        }

        // Only File.separatorChar is recognised, so a path using another separator keeps its
        // directory part.
        int sepIdx = xmtDef.lastIndexOf(File.separatorChar);

        if (sepIdx != -1) {
            xmtDef = xmtDef.substring(sepIdx + 1);
        }

        if (texturePrefix == null) {
            texturePrefix = "";
        }

        // With '/' as separator, "tex" becomes "tex/", "tex/" is unchanged, and an empty value
        // stays empty.
        if ((texturePrefix.length() > 0) &&
            (!texturePrefix.endsWith(File.separator))) {
            texturePrefix = texturePrefix + File.separator;
        }

        if (textureDir == null) {
            textureDir = "";
        }

        if ((textureDir.length() > 0) &&
            (!textureDir.endsWith(File.separator))) {
            textureDir = textureDir + File.separator;
        }

        try {

            // From here on, any exception is handed to ConversionMonitor.handleException() and the
            // method returns false.
            ConversionMonitor.configure(this,
                                                      smoothShading);

            XmlRenderer xmlRenderer = null;

            if (appendMode) {

                // The renderer receives the negated centered flag.
                xmlRenderer = new XmlRenderer(
                        appendElement,
                        !centered,
                        renderOnYUp,
                        intSize,
                        percentSize,
                        xmtDef,
                        texturePrefix,
                        textureDir);

            }

            else {
                xmlRenderer =
                    new XmlRenderer(
                        document,
                        !centered,
                        renderOnYUp,
                        intSize,
                        percentSize,
                        xmtDef,
                        texturePrefix,
                        textureDir);

            }

            // Success means only that constructing the converter did not throw.
            Converter converter =
                new Converter(filePath, xmlRenderer);

            converted = true;

        } catch (Exception e) {

            ConversionMonitor.handleException(this, e);

        }

        return converted;

    }

    /**
     * Log a conversion message.
     *
     * @param type the type of conversion message.
     * @param code an optional integer code.
     * @param text the message text.
     *
     * @see ListenerSource
     */
    public void log(int type, int code, String text) {

        LogMessage msg = new LogMessage(this, type,
                                                      code, text);

        dispatch(msg);

    }

    /**
     * Dispatch the specified conversion message.
     *
     * @param msg the message to dispatch.
     *
     * @see LogMessage
     * @see ListenerSource
     */
    public void dispatch(LogMessage msg) {

        // Guaranteed to return a non-null array
        Object[] l = listeners.getListenerList();

        // Process the listeners last to first, notifying those
        // that are interested in this event
        for (int i = l.length - 2; i >= 0;
                i -= 2) {

            // getListenerList() holds class and listener pairs, with the class at the even index
            // and the listener right after it. Walking from the end notifies the most recently
            // added listener first.
            if (ConversionListener2.class == l[i]) {

                // Type 0 is info, 1 debug, 3 error and 4 fatal. Type 2 and any other value go to
                // warningMessage().
                switch (msg.getType()) {

                    case 0:

                        ((ConversionListener2) l[i
                         + 1]).infoMessage(msg);
                        break;

                    case 1:

                        ((ConversionListener2) l[i
                         + 1]).debugMessage(msg);
                        break;

                    case 3:

                        ((ConversionListener2) l[i
                         + 1]).errorMessage(msg);
                        break;

                    case 4:

                        ((ConversionListener2) l[i
                         + 1]).fatalMessage(msg);
                        break;

                    default:

                        ((ConversionListener2) l[i
                         + 1]).warningMessage(msg);
                        break;

                }

            }

        }
    }
}
