/*
 * Runs one command-line command: it picks the command from the first argument, splits the rest
 * into options and input files, runs the matching conversion and turns the worst message heard
 * into an exit code. Commands with an Args class parse their own options; for the others, "-name
 * value" pairs go into the options map and are read back through option(). Each service gets this
 * object as its listener, so their messages pass through report(), which prints those at or above
 * level and records the worst severity in worst.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * The command-line dispatcher: <code>args[0]</code> names the command, the
 * other arguments are its options and input files. It hears the messages of
 * the services it runs and returns the worst severity: 0 ok, 1 warning,
 * 2 error, 3 fatal error.
 */
public class CommandDispatcher implements ConversionListener2, ConversionListener
{
    /** Commands without an Args class: name, option summary and their help lines. */
    private static final String[][] COMMANDS = {
        {"xmto2xmta", "  xmto2xmta [options] in.xmt          convert an XMT-O document into XMT-A",
         "      -o <file>                     XMT-A file written (default: in_a.xmt)",
         "      -v <yes|no>                   validate the input against its schema (default: no)",
         "      -sd <dir>                     folder holding the schemas xmt-o.xsd and xmt-a.xsd",
         "      -fd <dir>                     folder searched for the schemas when -sd lacks them",
         "      -base <url>                   base URL put before the media files' names",
         "      -title <text>                 title of the conversion",
         "      -pixel <yes|no>               lay text out in pixels (default: yes)",
         "      -width <n>                    window width used to lay text out (default: 1)",
         "      -systemLanguage <list>        the terminal's languages, e.g. en,fr (tests not given pass)",
         "      -systemBitrate <bps>          the terminal's bitrate",
         "      -systemScreenSize <HxW>       the terminal's screen size, e.g. 480X640",
         "      -systemScreenDepth <bits>     the terminal's screen depth",
         "      -systemCaptions <on|off>      whether captions are wanted",
         "      -systemAudioDesc <on|off>     whether audio descriptions are wanted",
         "      -systemOverdubOrSubtitle <v>  overdub or subtitle, the one wanted",
         "      -systemCPU <name>             the terminal's CPU",
         "      -systemOperatingSystem <name> the terminal's operating system",
         "      -systemComponent <list>       the components the terminal has",
         "      -systemRequired <list>        the extensions the terminal supports",
         "      -customTest <id=on|off,...>   the user's state of customTests whose override is visible"},
        {"avgen", "  avgen [options] in1 [in2] out.mp4   mux audio and video files into an MP4 file",
         "      -mode <0-4>                   0 plain with ISMA track ids (default), 1/2 interleaved by buffer size,",
         "                                    3 ISMA encoding, 4 M2T encoding",
         "      -buffer <bytes>               chunk size of modes 1 and 2 (default 1024)",
         "      -maxIsma <bits/s>             maximum bitrate of mode 3 (default 100M)",
         "      -ismaRange <range>            time range of mode 3: \"time [start end] step\" (default \"time 5.0\")",
         "      -maxMp4 <bits/s>              maximum bitrate of mode 4 (default 100M)",
         "      -mp4Range <range>             time range of mode 4 (default \"time 5.0\")",
         "      -title <text>                 title stored in the file"},
        {"mp42xml", "  mp42xml [options] in.mp4            describe an MP4 file in XML and extract its media",
         "      -d <folder>                   folder of the files written (default: that of in.mp4)",
         "      -b <name>                     base name of the files written (default: in): <name>.xml,",
         "                                    <name>Bifs.xml (scene), <name>_N.aac/.m4v/..., <name>.iods"},
        {"xml2bifs", "  xml2bifs [options] in.xml out.bifs  encode BIFS command frames"},
    };

    /** The worst message type heard: -1 none, 0 info ... 4 fatal. */
    private int worst = -1;

    /** The lowest message type printed. */
    private int level = 2;

    /** Values of the options of commands without an Args class. */
    private Map<String, String> options = new HashMap<String, String>();

    /**
     * Runs dispatch and returns its code; any exception is reported as fatal, which gives code 3.
     * With exit set, System.exit ends the process with that code, so the return is reached only
     * when exit is false.
     */
    public int a(String[] args, boolean exit)
    {
        int code;
        try {
            code = dispatch(args);
        } catch (Exception e) {
            report(4, e.toString());
            code = exitCode();
        }
        if (exit) {
            System.exit(code);
        }
        return code;
    }

    private int dispatch(String[] args) throws Exception
    {
        // No argument, or a help flag as the first argument, prints the general help and returns
        // 0.
        if (args.length == 0 || isHelp(args[0])) {
            printHelp();
            return 0;
        }
        // Commands are matched in lower case, so XMTO2XMTA works like xmto2xmta.
        String command = args[0].toLowerCase();
        // createArgs returns an Args object only for wmf2xmto and rap2xmto; any other command must
        // have a row in COMMANDS to be accepted.
        BaseArgs commandArgs = createArgs(command);
        if (commandArgs == null && find(command) == null) {
            // An unknown command is an error, so the exit code is 2.
            report(3, "unknown command: " + args[0] + " (no argument lists the commands)");
            return exitCode();
        }
        // A help flag right after the command prints that command's usage: the Args class's usage
        // and notes, or rows 1 onward of its COMMANDS entry, the summary line first and then the
        // option lines.
        if (args.length > 1 && isHelp(args[1])) {
            if (commandArgs != null) {
                commandArgs.printUsage();
                commandArgs.printNotes();
            } else {
                for (int i = 1; i < find(command).length; i++) {
                    System.out.println(find(command)[i]);
                }
            }
            return 0;
        }
        // used holds what the Args parsers return, and the loop below skips every index i for
        // which it contains Integer i.
        Vector used = new Vector();
        if (commandArgs != null) {
            used.addAll(commandArgs.parseCommonArgs(args));
            used.addAll(commandArgs.parseArgs(args));
            // The Args class's log level replaces the default of 2; the -l lookup below keeps it,
            // since options of Args commands never enter the options map.
            level = commandArgs.getLogLevel();
        }
        Vector files = new Vector();
        Vector ignored = new Vector();
        for (int i = 1; i < args.length; i++) {
            if (used.contains(Integer.valueOf(i))) {
                continue;
            }
            // A lone "-" counts as a file name. For commands without an Args class each option
            // takes the next argument as its value; an option in last place, or any option an Args
            // class did not consume, is only warned about.
            if (args[i].startsWith("-") && args[i].length() > 1) {
                if (commandArgs != null || i + 1 >= args.length) {
                    ignored.add(args[i]);
                } else {
                    // The key is lower-cased but the value is not; example: "-Title Demo" stores
                    // "-title" -> "Demo", and ++i steps over Demo so it is not taken as a file.
                    options.put(args[i].toLowerCase(java.util.Locale.ENGLISH), args[++i]);
                }
            } else {
                files.add(args[i]);
            }
        }
        // A non-numeric -l throws NumberFormatException, which a() reports as fatal.
        level = Integer.parseInt(option("-l", String.valueOf(level)));
        // Ignored options are reported only after the level is settled, so -l decides whether
        // these warnings print.
        for (int i = 0; i < ignored.size(); i++) {
            report(2, "option ignored: " + ignored.get(i));
        }
        // rap2xmto reads its input folder from -i, not from a file argument.
        if (files.isEmpty() && !command.equals("rap2xmto")) {
            // Every command but rap2xmto needs at least one file argument; without one the exit
            // code is 2.
            report(3, "no input file given; " + command + " -help tells the usage");
            return exitCode();
        }
        // Only names accepted above reach this chain, and exactly one branch runs for each of
        // them.
        if (command.equals("wmf2xmto")) {
            wmf2xmto((Wmf2XmtoArgs) commandArgs, files);
        } else if (command.equals("rap2xmto")) {
            rap2xmto((Rap2XmtoArgs) commandArgs, files);
        } else if (command.equals("xmto2xmta")) {
            xmto2xmta(files);
        } else if (command.equals("avgen")) {
            avgen(files);
        } else if (command.equals("mp42xml")) {
            mp42xml(files);
        } else if (command.equals("xml2bifs")) {
            xml2bifs(files);
        }
        // The code reflects every message reported while the command ran, including those the
        // services sent to this listener.
        return exitCode();
    }

    /**
     * Converts each input file into its own XMT-O document in the base folder; a file whose
     * document cannot be created or converted is skipped without saving, and the rest still run.
     */
    private void wmf2xmto(Wmf2XmtoArgs args, Vector files) throws Exception
    {
        String namespaces = "xmlns=\"urn:mpeg:mpeg4:xmto:schema:2002\""
            + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
            + " xsi:schemaLocation=\"urn:mpeg:mpeg4:xmto:schema:2002 xmt-o.xsd\"";
        // mkdirs also creates any missing parent folders of the base folder.
        new java.io.File(args.getBaseDir()).mkdirs();
        for (Object file : files) {
            XmtFile out = new XmtFile();
            out.addListener(this);
            out.setLogLevel(args.getLogLevel());
            Wmf2Xmto converter = new Wmf2Xmto();
            converter.addListener(this);
            // The texture images go beside the XMT-O file, so their urls are plain names.
            if (!out.generateNewDocument("XMT-O", namespaces)
                || !converter.convert((String) file, out.getDocument2(), args.isKeepSource(),
                                      args.getScale(), args.isMixEnabled(), args.getBaseDir(), "",
                                      args.getLogLevel())) {
                continue;
            }
            // An empty output name falls back to the input's file name without its last extension,
            // e.g. pic.wmf gives pic and a.tar.gz gives a.tar; .xmt is appended unless the name
            // already ends with it in any case. A given name is used for every input file.
            String name = args.getOutputName();
            if (name.equals("")) {
                name = new java.io.File((String) file).getName().replaceFirst("\\.[^.]*$", "");
            }
            if (!name.toLowerCase().endsWith(".xmt")) {
                name = name + ".xmt";
            }
            out.setFileName(new java.io.File(args.getBaseDir(), name).getPath());
            out.save();
        }
    }

    /**
     * Only reports an error, so after its options are parsed the command ends with code 2.
     */
    private void rap2xmto(Rap2XmtoArgs args, Vector files)
    {
        // The converter that these options configure is not part of this program.
        report(3, "rap2xmto: the converter is not available; its input format is unknown");
    }

    /**
     * Converts each XMT-O input into an XMT-A file; an input that fails parsing or conversion is
     * skipped and the remaining ones still run.
     */
    private void xmto2xmta(Vector files) throws Exception
    {
        for (Object file : files) {
            String name = (String) file;
            XmtFile in = new XmtFile();
            in.setFileName(name);
            in.addListener(this);
            // The one -sd folder serves both schema arguments of parseAndValidate, and -fd both
            // fallback arguments; validation runs only for -v given exactly as yes.
            String schemas = option("-sd", null);
            String fallback = option("-fd", null);
            if (!in.parseAndValidate(schemas, schemas, fallback, fallback, option("-v", "no").equals("yes"))) {
                continue;
            }
            XmtFile out = new XmtFile();
            out.addListener(this);
            out.generateNewDocument("XMT-A", "xmlns=\"urn:mpeg:mpeg4:xmta:schema:2002\"");
            // Without -o the last extension is replaced by _a.xmt: in.xmt gives in_a.xmt, and a
            // name with no extension gets _a.xmt appended; slashes are excluded from the match, so
            // a dot in a folder name is left alone. A given -o applies to every input.
            out.setFileName(option("-o", name.replaceFirst("(\\.[^./\\\\]*)?$", "_a.xmt")));
            XmtoToXmtaConverter converter = new XmtoToXmtaConverter();
            converter.addListener(this);
            // Options map onto converter setters by position: -base goes to setDescription, -pixel
            // to setEnabled, where any value but no enables, and -width to setTargetVersion.
            converter.setTitle(option("-title", null));
            converter.setDescription(option("-base", ""));
            converter.setEnabled(!option("-pixel", "yes").equals("no"));
            // A non-numeric -width throws NumberFormatException outside the try below, so it ends
            // the whole command as fatal.
            converter.setTargetVersion(Integer.parseInt(option("-width", "1")));
            AttributeTarget settings = new AttributeTarget();
            // Each test in AttributeTarget.TESTS is looked up under a dash plus its lower-cased
            // name, matching how dispatch stored the option keys; tests not given are left unset.
            for (String test : AttributeTarget.TESTS) {
                if (option("-" + test.toLowerCase(), null) != null) {
                    settings.setValue(test, option("-" + test.toLowerCase(), null));
                }
            }
            converter.setSettings(settings);
            // -customTest is a comma list of id=value pairs; a value of exactly on sets the state
            // true and any other value false, while items without '=' or starting with it are
            // skipped. Example: "a=on, b=off" sets a true and b false after trimming.
            for (String test : option("-customtest", "").split(",")) {
                if (test.indexOf('=') > 0) {
                    converter.getContext().setUserState(test.substring(0, test.indexOf('=')).trim(),
                                                        test.substring(test.indexOf('=') + 1).trim().equals("on"));
                }
            }
            try {
                converter.convert(in.getDocument2(), out.getDocument2());
            } catch (Exception e) {
                // convert reports its own failures before throwing; any other exception is told here.
                if (worst < 3) {
                    report(3, e.toString());
                }
                continue;
            }
            out.save();
        }
    }

    private void avgen(Vector files) throws Exception
    {
        // All file arguments but the last are inputs and the last is the MP4 output; with a single
        // file argument the input array is empty.
        String[] inputs = new String[files.size() - 1];
        for (int i = 0; i < inputs.length; i++) {
            inputs[i] = (String) files.get(i);
        }
        MediaConverter converter = new MediaConverter();
        if (!converter.areInputsValid(inputs)) {
            report(3, ResourceBundle.getBundle("avgen.resources.AVgenRes").getString("u"));
            return;
        }
        converter.addListener(this);
        try {
            // Absent numeric options pass 0 for both bitrate limits and 1024 for the buffer, and
            // absent ranges pass null.
            converter.convert(inputs, (String) files.lastElement(), Integer.parseInt(option("-mode", "0")),
                              Integer.parseInt(option("-buffer", "1024")), Integer.parseInt(option("-maxisma", "0")),
                              timeRange(option("-ismarange", null)), Integer.parseInt(option("-maxmp4", "0")),
                              timeRange(option("-mp4range", null)), option("-title", null));
        } catch (Exception e) {
            // configure() throws its bundle message when the setup is not valid.
            report(3, e.getMessage());
        }
    }

    /**
     * Null when the option is absent, else a TimeRange filled by parse.
     */
    private static TimeRange timeRange(String text)
    {
        if (text == null) {
            return null;
        }
        TimeRange range = new TimeRange();
        range.parse(text);
        return range;
    }

    /**
     * Describes the first file argument in two XML documents, the file description and the scene;
     * any further file arguments are not read.
     */
    private void mp42xml(Vector files) throws Exception
    {
        java.io.File in = new java.io.File((String) files.get(0));
        // Example: clip.mp4 gives the base name clip, and the folder defaults to the input's
        // absolute parent folder.
        String name = in.getName().replaceFirst("\\.[^.]*$", "");
        String dir = option("-d", in.getAbsoluteFile().getParent());
        String base = option("-b", name);
        // A trailing separator is added so that dir + base forms a path inside the folder.
        if (!dir.endsWith(java.io.File.separator)) {
            dir += java.io.File.separator;
        }
        new java.io.File(dir).mkdirs();
        XmtFile xml = new XmtFile();
        XmtFile bifs = new XmtFile();
        xml.addListener(this);
        bifs.addListener(this);
        xml.generateNewDocument("mp4file", "");
        bifs.generateNewDocument("bifs", "");
        // A non-zero result counts as an error, yet whatever reached the documents is still saved
        // below.
        if (new Mp4XmlWriter(dir, base, 32).readMpeg4File(in.getPath(), xml.getDocument2(), bifs.getDocument2()) != 0) {
            report(3, "mp42xml: " + in + " could not be read as an MP4 file, or its media not written");
        }
        // Each document is saved only when its root received child nodes.
        if (xml.getDocument2().getDocumentElement().hasChildNodes()) {
            xml.setFileName(dir + base + ".xml");
            xml.save();
        }
        if (bifs.getDocument2().getDocumentElement().hasChildNodes()) {
            bifs.setFileName(dir + base + "Bifs.xml");
            bifs.save();
        }
    }

    /**
     * Encodes the command frames of an XML file into a BIFS file, then reports each frame's time
     * and size as info messages.
     */
    private void xml2bifs(Vector files) throws Exception
    {
        // At least an input and an output file are needed; further file arguments are not used.
        if (files.size() < 2) {
            report(3, "xml2bifs needs an input and an output file; xml2bifs -help tells the usage");
            return;
        }
        if (!new java.io.File((String) files.get(0)).exists()) {
            report(3, files.get(0) + ": no such file");
            return;
        }
        org.apache.xerces.parsers.DOMParser parser = new org.apache.xerces.parsers.DOMParser();
        parser.parse(new java.io.File((String) files.get(0)).toURI().toString());
        org.w3c.dom.Element root = parser.getDocument().getDocumentElement();
        int frames = 0;
        boolean config = false;
        // Only direct children of the root count: frames named commandFrame are counted, and a
        // bifsConfig child must exist or nothing is encoded.
        for (org.w3c.dom.Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            frames += n.getNodeName().equals("commandFrame") ? 1 : 0;
            config |= n.getNodeName().equals("bifsConfig");
        }
        if (!config) {
            report(3, files.get(0) + ": no bifsConfig element");
            return;
        }
        // Both arrays have one slot more than the frame count, and times start at -1, so a frame
        // the encoder sets no time for is reported with -1.
        double[] times = new double[frames + 1];
        java.util.Arrays.fill(times, -1);
        int[] sizes = new int[frames + 1];
        // Mode rw keeps any existing content of the file, and setLength below trims it to the
        // encoder's final write position.
        java.io.RandomAccessFile out = new java.io.RandomAccessFile((String) files.get(1), "rw");
        try {
            BifsEncoder encoder = new BifsEncoder(parser.getDocument(), new BoxWriter(out), 0, '\0');
            int result = encoder.encodeCommandFrames(0, 0, times, sizes);
            out.setLength(out.getFilePointer());
            for (int i = 0; i < frames; i++) {
                report(0, "frame " + i + ": time " + times[i] + ", " + sizes[i] + " bytes");
            }
            if (result != 0) {
                report(3, "xml2bifs: the BIFS encoder failed on " + files.get(0));
            }
        } finally {
            out.close();
        }
    }

    private static BaseArgs createArgs(String command)
    {
        if (command.equals("wmf2xmto")) {
            return new Wmf2XmtoArgs();
        }
        if (command.equals("rap2xmto")) {
            return new Rap2XmtoArgs();
        }
        return null;
    }

    /**
     * The COMMANDS row whose first entry equals the lower-cased command, or null.
     */
    private static String[] find(String command)
    {
        for (String[] c : COMMANDS) {
            if (c[0].equals(command)) {
                return c;
            }
        }
        return null;
    }

    private static boolean isHelp(String arg)
    {
        // -help and -h match in any case; ? matches only as it is.
        return arg.equalsIgnoreCase("-help") || arg.equalsIgnoreCase("-h") || arg.equals("?");
    }

    /** The value of an option of a command without an Args class. */
    private String option(String name, String defaultValue)
    {
        // Keys are dashed and lower-cased as dispatch stored them, so callers must ask for, e.g.,
        // -maxisma rather than -maxIsma.
        String value = options.get(name);
        return value != null ? value : defaultValue;
    }

    /**
     * Lists the help lines of the two Args commands first, then the summary line of each COMMANDS
     * row.
     */
    private void printHelp()
    {
        System.out.println("Usage: java -jar norlevan.jar <command> [options] <files>");
        System.out.println("       java -jar norlevan.jar <command> -help");
        System.out.println("Commands:");
        for (String line : (Vector<String>) new Wmf2XmtoArgs().getHelpLines()) {
            System.out.println(line);
        }
        for (String line : (Vector<String>) new Rap2XmtoArgs().getHelpLines()) {
            System.out.println(line);
        }
        for (String[] c : COMMANDS) {
            System.out.println(c[1]);
        }
        System.out.println("Every command takes -l <level>: the lowest message type shown"
                           + " (0 info, 1 debug, 2 warning, 3 error, 4 fatal).");
    }

    private int exitCode()
    {
        // Warning 2 gives 1, error 3 gives 2 and fatal 4 gives 3; none, info and debug all give 0.
        return worst >= 2 ? worst - 1 : 0;
    }

    /** Prints a message of the given type (0 info ... 4 fatal) and keeps the worst. */
    private void report(int type, String text)
    {
        // The worst type is recorded even when the message is not printed. A message prints when
        // its type is at least level, and info also prints at level 1; example: at level 2 a debug
        // message is dropped but a warning prints.
        worst = Math.max(worst, type);
        if (type >= level || (type == 0 && level <= 1)) {
            // Info has no prefix; the index is clamped to 0 through 4 so that a type out of range
            // still finds one. Warnings and worse go to standard error.
            String[] names = {"", "debug: ", "warning: ", "error: ", "fatal: "};
            (type >= 2 ? System.err : System.out).println(names[Math.max(0, Math.min(type, 4))] + text);
        }
    }

    /**
     * The five LogMessage callbacks map one to one onto report's types 0 to 4.
     */
    public void infoMessage(LogMessage msg)
    {
        report(0, msg.getText());
    }

    public void debugMessage(LogMessage msg)
    {
        report(1, msg.getText());
    }

    public void warningMessage(LogMessage msg)
    {
        report(2, msg.getText());
    }

    public void errorMessage(LogMessage msg)
    {
        report(3, msg.getText());
    }

    public void fatalMessage(LogMessage msg)
    {
        report(4, msg.getText());
    }

    /** MediaConverter's scale: 0 info, 1 warning, 2 error, 100 finished. */
    public void onMessage(Object source, int level, String message)
    {
        // Level 1 becomes a warning and 2 an error; any other level, 100 for finished included, is
        // reported as info.
        report(level == 1 ? 2 : level == 2 ? 3 : 0, message);
    }
}
