package unnamed;

import java.io.FileOutputStream;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.BaseMarkupSerializer;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * A class derived from DocumentBase that provides support for DOM based parsing
 * and validation of Xmt documents. Generation and writing of an empty document
 * (defaults) is also supported.
 */

public class XmtFile extends DocumentBase implements ErrorHandler {

    /**
     * General debug mode to trace parsing and validation operations.
     */
    private static boolean debug = false;

    /**
     * The DOM document.
     */
    private Document document = null;

    /**
     * The XMT file path.
     */
    private String filePath = null;

    /**
     * Invoked when an Xml parsing/validation error occurs. Dispatches
     * a <code>LogMessage</code> to report the error.
     *
     * @param exception the parser exception.
     *
     * @throws SAXException when an unrecoverable error occurs during the
     *                      parsing.
     */
    public void error(SAXParseException exception) throws SAXException {

        //
        // Log a message if appropriate.
        //
        if (getLogLevel() >= 0 &&
            getLogLevel() <= 3) {

            // A log level L lets through messages whose type is at least L. Warnings pass at
            // levels 0 to 2, errors at 0 to 3 and fatal errors at 0 to 4, and a negative level
            // silences all three. Returning without throwing lets the parser carry on after the
            // error.
            StringBuffer message = new StringBuffer();

            message.append("Error on line ");
            message.append(exception.getLineNumber());
            message.append(" column ");
            message.append(exception.getColumnNumber());
            message.append(" has the following problem. ");
            message.append(exception);

            fireLogMessage(
                new LogMessage(this,
                               3,
                               0,
                               message.toString()));
        }

        //
        // Print debug info if appropriate.
        //
        if (debug) {

            // Debug output is sent as type 1 whenever debug is set, whatever the log level.
            StringBuffer message = new StringBuffer();

            message.append("XmtFile.error() - PublicId=");
            message.append(exception.getPublicId());
            message.append(" SystemId=");
            message.append(exception.getSystemId());
            message.append(" line=");
            message.append(exception.getLineNumber());
            message.append(" column=");
            message.append(exception.getColumnNumber());
            message.append(" exception=");
            message.append(exception);

            fireLogMessage(
                new LogMessage(this,
                               1,
                               0,
                               message.toString()));
        }
    }

    /**
     * Invoked when an Xml parsing/validation fatal error occurs.
     * Dispatches a <code>LogMessage</code> to report the error.
     *
     * @param exception the parser exception.
     *
     * @throws SAXException when an unrecoverable error occurs during the
     *                      parsing.
     */
    public void fatalError(SAXParseException exception) throws SAXException {

        //
        // Log a message if appropriate.
        //
        if (getLogLevel() >= 0 &&
            getLogLevel() <= 4) {

            // Fatal errors have the widest gate, so they are the last to be silenced as the level
            // rises. Because this returns normally and continue-after-fatal-error is set, the
            // parser keeps going past a fatal error instead of aborting.
            StringBuffer message = new StringBuffer();

            message.append("Fatal Error on line ");
            message.append(exception.getLineNumber());
            message.append(" column ");
            message.append(exception.getColumnNumber());
            message.append(" has the following problem. ");
            message.append(exception);

            fireLogMessage(
                new LogMessage(this,
                               4,
                               0,
                               message.toString()));
        }

        //
        // Print debug info if appropriate.
        //
        if (debug) {

            StringBuffer message = new StringBuffer();

            message.append("XmtFile.fatalError() - PublicId=");
            message.append(exception.getPublicId());
            message.append(" SystemId=");
            message.append(exception.getSystemId());
            message.append(" line=");
            message.append(exception.getLineNumber());
            message.append(" column=");
            message.append(exception.getColumnNumber());
            message.append(" exception=");
            message.append(exception);

            fireLogMessage(
                new LogMessage(this,
                               1,
                               0,
                               message.toString()));
        }
    }

    /**
     * Generate a new empty document with the given root element and
     * root element attributes.
     *
     * @param rootElement      the document root element name.
     * @param namespaceAttribs a string containing the namespace attributes
     *                         for the root element.
     * @return <code>true</code> if the new document was successfully generated.
     */
    public boolean generateNewDocument(String rootElement,
                                       String namespaceAttribs) {

        //
        // Instantiate and configure the parser/validator.
        //
        DOMParser domParser = new DOMParser();

        try {

            // Keep going after a fatal error so that every problem reaches this handler. The
            // outcome is then judged from getDocument() rather than from an exception.
            domParser.setFeature(
                "http://apache.org/xml/features/continue-after-fatal-error",
                true);
            // Namespace processing is on, so namespace attributes passed in namespaceAttribs are
            // treated as declarations on the root element.
            domParser.setFeature("http://xml.org/sax/features/namespaces",
                                 true);
            // With external entities and the external DTD turned off, parsing the generated string
            // never reads anything outside it.
            domParser.setFeature(
                "http://xml.org/sax/features/external-general-entities",
                false);
            domParser.setFeature(
                "http://xml.org/sax/features/external-parameter-entities",
                false);
            domParser.setFeature(
                "http://apache.org/xml/features/nonvalidating/load-external-dtd",
                false);
            // Set before parse() so that problems in the generated text go through error(),
            // fatalError() and warning().
            domParser.setErrorHandler(this);

        } catch (SAXException e) {

            // Any feature the parser rejects aborts generation, and the current document is left
            // as it was.
            if (debug) {

                StringBuffer message = new StringBuffer();

                message.append(
                    "XmtFile.generateNewXmtDocument() - setting parser features - exception - ");
                message.append(e);

                fireLogMessage(
                    new LogMessage(this,
                                   1,
                                   0,
                                   message.toString()));
                e.printStackTrace();

            }

            //
            // Log a message if appropriate.
            //
            if (getLogLevel() >= 0 &&
                getLogLevel() <= 3) {

                StringBuffer message = new StringBuffer();

                message.append("Error generating new ");
                message.append(rootElement);
                message.append(" document. ");
                message.append(e);

                fireLogMessage(
                    new LogMessage(this,
                                   3,
                                   0,
                                   message.toString()));

            }

            return false;
        }

        //
        // Create an xml string representing an empty xmt document.
        //
        StringBuffer buf = new StringBuffer();

        // Example: rootElement "XMT-O" with namespaceAttribs "a=\"1\"" gives the declaration line
        // followed by <XMT-O a="1"></XMT-O>. namespaceAttribs is inserted as is, so it must be
        // well-formed attribute text, and a null value is appended as the word null.
        buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        buf.append("<");
        buf.append(rootElement);
        buf.append(" ");
        buf.append(namespaceAttribs);
        buf.append(">");
        buf.append("</");
        buf.append(rootElement);
        buf.append(">");

        //
        // Transform the xml string to a DOM document.
        //
        try {

            java.io.StringReader stringReader =
                new java.io.StringReader(buf.toString());
            InputSource inputSource = new InputSource(stringReader);

            domParser.parse(inputSource);

            stringReader.close();
        } catch (Exception e) {

            if (debug) {

                StringBuffer message = new StringBuffer();

                message.append(
                    "XmtFile.generateNewXmtDocument() - Error generating new ");
                message.append(rootElement);
                message.append(" document exception - ");
                message.append(e);

                fireLogMessage(
                    new LogMessage(this,
                                   1,
                                   0,
                                   message.toString()));
                e.printStackTrace(); 
            }

            //
            // Log a message if appropriate.
            //
            if (getLogLevel() >= 0 &&
                getLogLevel() <= 3) {

                StringBuffer message = new StringBuffer();

                message.append("Error generating new ");
                message.append(rootElement);
                message.append(" document. ");
                message.append(e);

                fireLogMessage(
                    new LogMessage(this,
                                   3,
                                   0,
                                   message.toString()));
 
            }

            // On a parse failure the previous document is kept.
            return false;
        }

        // A null result still overwrites any earlier document, after which save() refuses to
        // write.
        document = domParser.getDocument();

        if (document == null) {

            //
            // Log a message if appropriate.
            //
            if (getLogLevel() >= 0 &&
                getLogLevel() <= 3) {

                StringBuffer message = new StringBuffer();

                message.append("Error generating new ");
                message.append(rootElement);
                message.append(" document.");

                fireLogMessage(
                    new LogMessage(this,
                                   3,
                                   0,
                                   message.toString()));
 
            }

            return false;

        }

        return true;
    }

    /**
     * Return the document.
     */
    public Document getDocument2() {
        // Null before the first generateNewDocument() or parseAndValidate() that reaches
        // getDocument(), and after either one gets a null document from the parser.
        return document;
    }

    /**
     * Return the xmt file path.
     *
     * @return the Xmt file path.
     */
    public String getFilePath() {
        // Only stored here. save() and parseAndValidate() work from getFileName(), not from this
        // field.
        return filePath;
    }

    /**
     * Read in the contents of the Xmt xml input document. If the validate
     * arg is true, validate the document. The <code>XmtEntityResolver</code>
     * class is used to resolve the schema location during
     * validation. Once validated/parsed, the document is kept by this object.
     *
     * @param primarySchemaDir  the dir where the xmt xml desc schema will be
     *                          looked for first.
     * @param overrideSchemaDir the other dir where the xmt xml desc schema
     *                          will be looked for.
     * @param primaryFallbackDir  the fallback dir where the xmt xml desc
     *                            schema will be looked for.
     * @param overrideFallbackDir the other fallback dir where the xmt xml desc
     *                            schema will be looked for.
     * @param validate          if <code>true</code> validate the xml input
     *                          document against the Xml schema associated with
     *                          with the document.
     * @return <code>true</code> if the xml document contents were successfully
     *          parsed and validated.
     */
    public boolean parseAndValidate(String primarySchemaDir,
                                    String overrideSchemaDir,
                                    String primaryFallbackDir,
                                    String overrideFallbackDir,
                                    boolean validate) {

        // getFileName() is the single source for both the file path and the URL tried below. A
        // null or empty name stops here without touching the current document.
        if (getFileName() == null ||
            getFileName().equals("")) {

            //
            // Log a message if appropriate.
            //
            if (getLogLevel() >= 0 &&
                getLogLevel() <= 3) {

                fireLogMessage(
                    new LogMessage(
                        this,
                        3,
                        0,
                        "No file specified"));

            }

            return false;
        }

        //
        // Instantiate and configure the parser/validator.
        //
        DOMParser domParser = new DOMParser();

        try {

            // Validation follows the caller's flag, and schema validation is enabled alongside it
            // so that XML Schema is used when validating.
            domParser.setFeature("http://xml.org/sax/features/validation",
                                 validate);
            // As in generateNewDocument(), errors go to this handler and parsing continues.
            // Validation errors therefore do not by themselves make this method return false; true
            // means the parser produced a document.
            domParser.setFeature(
                "http://apache.org/xml/features/continue-after-fatal-error",
                true);
            domParser.setFeature("http://xml.org/sax/features/namespaces",
                                 true);
            domParser.setFeature(
                "http://apache.org/xml/features/validation/schema",
                validate);
            // External entities and the external DTD are not loaded. Schema locations are resolved
            // through XmtEntityResolver instead.
            domParser.setFeature(
                "http://xml.org/sax/features/external-general-entities",
                false);
            domParser.setFeature(
                "http://xml.org/sax/features/external-parameter-entities",
                false);
            domParser.setFeature(
                "http://apache.org/xml/features/nonvalidating/load-external-dtd",
                false);

            domParser.setErrorHandler(this);
            // The resolver gets the input file name, the two fallback and then the two schema
            // directories, in the order of its constructor. It must be
            // set before parse() to take part in the lookup.
            domParser.setEntityResolver(
                new XmtEntityResolver(getFileName(),
                                           primaryFallbackDir,
                                           overrideFallbackDir,
                                           primarySchemaDir,
                                           overrideSchemaDir));

        } catch (SAXException e) {

            if (debug) {

                StringBuffer message = new StringBuffer();

                message.append(
                    "XmtFile.parseAndValidateDocument() - setting parser features - exception - ");
                message.append(e);

                fireLogMessage(
                    new LogMessage(this,
                                   1,
                                   0,
                                   message.toString()));
                e.printStackTrace(); 
            }

            //
            // Log a message if appropriate.
            //
            if (getLogLevel() >= 0 &&
                getLogLevel() <= 3) {

                StringBuffer message = new StringBuffer();

                message.append("Error parsing document ");
                message.append(getFileName());
                message.append(". ");
                message.append(e);

                fireLogMessage(
                    new LogMessage(this,
                                   3,
                                   0,
                                   message.toString()));

            }

            return false;
        }

        //
        // Read in and parse the XMT xml document. If the validate flag is set
        // validation will take place.
        //
        java.io.InputStream is = null;
        try {

            java.io.File f = new java.io.File(getFileName());

            // A name that exists on the local file system is read as a file, and anything else is
            // tried as a URL. A name that is neither ends in the catch below with the URL or I/O
            // error.
            if (f.exists()) {

                is = new java.io.FileInputStream(getFileName());

            } else { //see if it's a URL.

                java.net.URL url = new java.net.URL(getFileName());
                is = url.openStream();

            }

            InputSource inputSource = new InputSource(is);
            // The document's own address, against which its media files are found.
            inputSource.setSystemId(f.exists() ? f.toURI().toString() : getFileName());

            domParser.parse(inputSource);

        } catch (Exception e) {

            if (debug) {

                StringBuffer message = new StringBuffer();

                message.append(
                    "XmtFile.parseAndValidate() - Error parsing XMT document exception - ");
                message.append(e);

                fireLogMessage(
                    new LogMessage(this,
                                   1,
                                   0,
                                   message.toString()));
                e.printStackTrace(); 
            }

            //
            // Log a message if appropriate.
            //
            if (getLogLevel() >= 0 &&
                getLogLevel() <= 3) {

                StringBuffer message = new StringBuffer();

                message.append("Error parsing document ");
                message.append(getFileName());
                message.append(". ");
                message.append(e);

                fireLogMessage(
                    new LogMessage(this,
                                   3,
                                   0,
                                   message.toString()));

            }

            return false;
        } finally {

            if (is != null) {
                try {
                    is.close();
                } catch (java.io.IOException e) {
                }
            }
        }

        // A null result overwrites any earlier document, as in generateNewDocument().
        document = domParser.getDocument();

        if (document == null) {

            //
            // Log a message if appropriate.
            //
            if (getLogLevel() >= 0 &&
                getLogLevel() <= 3) {

                StringBuffer message = new StringBuffer();

                message.append("Error parsing document ");
                message.append(getFileName());

                fireLogMessage(
                    new LogMessage(this,
                                   3,
                                   0,
                                   message.toString()));

            }

            return false;

        }

        // The success message is type 0 and is sent regardless of the log level.
        if (validate && document.getDocumentElement() != null) {

            StringBuffer message = new StringBuffer();

            message.append("    Validated ");
            message.append(
                document.getDocumentElement().getNodeName());
            message.append(" file - ");
            message.append(getFileName());

            fireLogMessage(
                new LogMessage(this,
                               0,
                               0,
                               message.toString()));

        }

        return true;
    }

    /**
     * Output the document to the file specified by the
     * file name attribute.
     *
     * @return <code>true</code> if the file was successfully saved.
     */
    public boolean save() {

        // Computed before the checks so that failure messages can name the root element. It is
        // empty when there is no document or no root.
        String rootName = ((document == null ||
        document.getDocumentElement() == null) ? "" : 
        document.getDocumentElement().getNodeName());
        // Keeps the failure message from showing null as the file name.
        String fPath = (getFileName() != null ? getFileName() : "");

        // This failure message is type 3 and, unlike the other error messages, is sent without
        // checking the log level.
        if (getFileName() == null ||
            getFileName().equals("") ||
            document == null) {

            StringBuffer message = new StringBuffer();

            message.append("Error in writing ");
            message.append(rootName);
            message.append(" file \"");
            message.append(fPath);
            message.append("\"");

            fireLogMessage(
                new LogMessage(
                    this,
                    3,
                    0,
                    message.toString()));

            return false;

        }

        FileOutputStream fos = null;
        try {

            // Serialize as UTF-8
            OutputFormat format = new OutputFormat();

            // Two-space indentation, and a line width of zero turns off line wrapping.
            format.setIndent(2);
            format.setLineWidth(0);
            format.setEncoding("UTF-8");
            // Uses the platform line separator, so the output follows local text-file conventions.
            format.setLineSeparator(
                System.getProperty(
                    "line.separator"));

            // Writes to getFileName() and replaces any existing file.
            fos = new FileOutputStream(getFileName());
            BaseMarkupSerializer serial = new XMLSerializer(fos, format);

            serial.serialize(document);
            serial.endDocument();

            fos.close();

            StringBuffer message = new StringBuffer();

            message.append("    Generated ");
            message.append(rootName);
            message.append(" file - ");
            message.append(getFileName());

            fireLogMessage(new LogMessage(this,
                                          0,
                                          0,
                                          message.toString()));

        } catch (Exception e) {

            if (debug) {

                StringBuffer message = new StringBuffer();

                message.append(
                    "XmtFile.saveXmt() - Error in writing ");
                message.append(rootName);
                message.append(" file \"");
                message.append(getFileName());
                message.append("\" exception=");
                message.append(e);

                fireLogMessage(
                    new LogMessage(this,
                                   1,
                                   0,
                                   message.toString()));
                e.printStackTrace(); 
            }

            //
            // Log a message if appropriate.
            //
            if (getLogLevel() >= 0 &&
                getLogLevel() <= 3) {

                StringBuffer message = new StringBuffer();

                message.append("Error in writing ");
                message.append(rootName);
                message.append(" file \"");
                message.append(getFileName());
                message.append("\" exception=");
                message.append(e);

                fireLogMessage(
                    new LogMessage(this,
                                   3,
                                   0,
                                   message.toString()));

            }

            return false;
        } finally {

            if (fos != null) {
                try {
                    fos.close();
                } catch (java.io.IOException e) {
                }
            }
        }

        return true;
    }

    /**
     * Set the xmt file path.
     *
     * @param aValue the new xmt file path.
     */
    public void setFilePath(String aValue) {

        filePath = aValue;

    }

    /**
     * Invoked when an Xml parsing/validation warning occurs. Dispatches
     * a <code>LogMessage</code> to report the warning.
     *
     * @param exception the parser exception.
     *
     * @throws SAXException when an unrecoverable error occurs during the
     *                      parsing.
     */
    public void warning(SAXParseException exception) throws SAXException {

        //
        // Log a message if appropriate.
        //
        if (getLogLevel() >= 0 &&
            getLogLevel() <= 2) {

            // Warnings pass only at levels 0 to 2, the narrowest gate, so they are the first to be
            // silenced as the level rises.
            StringBuffer message = new StringBuffer();

            message.append("Warning on line ");
            message.append(exception.getLineNumber());
            message.append(" column ");
            message.append(exception.getColumnNumber());
            message.append(" has the following problem. ");
            message.append(exception);

            fireLogMessage(
                new LogMessage(this,
                               2,
                               0,
                               message.toString()));
        }

        //
        // Print debug info if appropriate.
        //
        if (debug) {

            StringBuffer message = new StringBuffer();

            message.append("XmtFile.warning() - PublicId=");
            message.append(exception.getPublicId());
            message.append(" SystemId=");
            message.append(exception.getSystemId());
            message.append(" line=");
            message.append(exception.getLineNumber());
            message.append(" column=");
            message.append(exception.getColumnNumber());
            message.append(" exception=");
            message.append(exception);

            fireLogMessage(
                new LogMessage(this,
                               1,
                               0,
                               message.toString()));
        }
    }
}
