package unnamed;

import java.io.File;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Command line arguments for Wmf2Xmto.
 */
public class Wmf2XmtoArgs extends ConvertArgs
{
    /**
     * toggled by the flags under resource keys c and d
     */
    private boolean keepSource;

    /**
     * true if the flags under resource keys c or d were given
     */
    private boolean mixed;

    /**
     * -r argument
     */
    private String scale;

    /**
     * true if scale was set by command line
     */
    private boolean scaleSet;

    /**
     * toggled by the flags under resource keys e and f
     */
    private boolean mixEnabled;

    /**
     * true if enabling/disabling mixing was specified
     */
    private boolean gSet;


    /**
     * -c argument
     */
    private String baseDir;


    /**
     * -d argument
     */
    private String outputName;


    /**
     * debugging messages
     */
    private static boolean verbose = false;


    /**
     * Loaded when the class initializes; a missing bundle or key throws MissingResourceException.
     * The long flag names and all help and usage text come from this bundle.
     */
    private static ResourceBundle messages =
        ResourceBundle.getBundle(
            "norlevan.resources.convert.ArgWmf2XmtoRes", Locale.getDefault());


    /**
     * Creates a Wmf2XmtoArgs object with default arguments.
     */
    public Wmf2XmtoArgs()
    {
        super();
        mixed = false;
        // Source is kept unless the flag under key c is given.
        keepSource = true;
        scaleSet = false;
        gSet = false;
        // scale is kept as text and may carry a trailing percent sign. "100%" is also the default
        // printed in the usage text.
        scale = "100%";
        mixEnabled = false;
        baseDir = null;
        outputName = null;
    }


    /**
     * Copy Constructor for Wmf2XmtoArgs
     *
     * @param defaults source argument object
     */
    public Wmf2XmtoArgs(Wmf2XmtoArgs defaults)
    {
        super(defaults);
        keepSource = defaults.isKeepSource();
        mixed = defaults.isMixed();
        scale = defaults.getScale();
        scaleSet = defaults.isScaleSet();
        mixEnabled = defaults.isMixEnabled();
        gSet = defaults.isGSet();
        // The accessors substitute defaults, so a copy of a source with unset values holds the
        // working directory and an empty output name rather than null.
        baseDir = defaults.getBaseDir();
        outputName = defaults.getOutputName();
    }


    /**
     * -c accessor method
     *
     * @return the -c directory, or the working directory ending in a separator
     */
    public String getBaseDir()
    {
        // Falls back to user.dir with a trailing platform separator added when missing; e.g.
        // "/home/x" gives "/home/x/". A value given with -c is returned unchanged.
        if (baseDir == null) {
             String workingDir = System.getProperty("user.dir");
                     if (!workingDir.endsWith(File.separator)) {
                           workingDir = workingDir + File.separator;
                     }
                 return workingDir;
        } else {
        return this.baseDir;
        }
    }


    /**
     * -d accessor method
     *
     * @return the -d argument, or an empty string
     */
    public String getOutputName()
    {
        // Callers never receive null here.
        if (outputName == null) {
            return "";
        } else {
        return this.outputName;
        }
    }


    /**
     * -r accessor method
     *
     * @return the scale
     */
    public String getScale()
    {
        return this.scale;
    }


    /**
     * Help lines for this converter's options, taken from the bundle in a fixed order.
     */
    public Vector getHelpLines()
    {
        Vector v = new Vector();
        v.add(messages.getString("g"));
        v.add(messages.getString("h"));
        v.add(messages.getString("i"));
        v.add(messages.getString("j"));
        v.add(messages.getString("k"));
        return v;
    }


    /**
     * mixing flag accessor method
     *
     * @return true if mixing was enabled.
     */
    public boolean isMixEnabled()
    {
        return this.mixEnabled;
    }


    /**
     * keep source flag accessor method
     *
     * @return the keep source state.
     */
    public boolean isKeepSource()
    {
        return this.keepSource;
    }


    /**
     * mixing flag set accessor method
     *
     * @return true if mixing was enabled or disabled explicitly.
     */
    public boolean isGSet()
    {
        return this.gSet;
    }


    /**
     * -r option parameter accessor method
     *
     * @return true if the scale was set.
     */
    public boolean isScaleSet()
    {
        return this.scaleSet;
    }


    public boolean isMixed()
    {
        return this.mixed;
    }


    /**
     * Finds this programs relevant arguments and converts
     * them into values.
     *
     * @param args the command line parameters
     * @return the indices of the relevant arguments in the command line array
     */
    public Vector parseArgs(String [] args)
    {
        // Returns the indices of every argument consumed, option and value alike, so the caller
        // can tell which remain. args[0] is never examined.
        int nIndex;
        String str;
        Vector indecies = new Vector();

        // no arguments, nothing to parse
        if (args.length == 0) {
            return indecies;
        }

        // skip the first argument
        nIndex = 1;
        while (true) {
            /* special check to make sure that there's one
                * argument left to process
                */
            if (nIndex >= args.length) {
                break;
            }
            str = args[nIndex].toUpperCase();
            // The argument is upper-cased first, so -c and -C are the same option. An empty
            // argument string is skipped like any other non-option argument.
            if (str.startsWith("-")) {
                /* check if were possibly looking for a two letter
                    * argument
                    */
                if (str.length() == 2) {
                    switch (str.charAt(1)) {
                        case 'C':
                            // An option given as the last argument has no value; parsing stops,
                            // and the option itself is not recorded.
                            if (nIndex + 1 >= args.length)
                                return indecies;
                            this.baseDir = args[nIndex + 1];
                            indecies.add(new Integer(nIndex));
                            indecies.add(new Integer(nIndex + 1));
                            nIndex += 2;
                            break;

                        case 'D':
                            if (nIndex + 1 >= args.length)
                                return indecies;
                            this.outputName = args[nIndex + 1];
                            indecies.add(new Integer(nIndex));
                            indecies.add(new Integer(nIndex + 1));
                            nIndex += 2;
                            break;

                        case 'R':
                            if (nIndex + 1 >= args.length)
                                return indecies;
                            String tmp = args[nIndex + 1];
                            String excludesPercent = tmp;
                            // Only the number is checked, while the stored value keeps the percent
                            // sign; e.g. "150%" is tested as "150" and stored as "150%". An
                            // invalid value is still consumed, leaving the previous scale and
                            // scaleSet unchanged.
                            if (tmp.endsWith("%")) {
                                excludesPercent =
                                    tmp.substring(0, tmp.length() - 1);
                            }
                            try {
                                Double.valueOf(excludesPercent);
                                setScale(tmp);
                            } catch (Exception e) {
                                if(verbose)
                                    System.out.println("ArgWmf2xmto.parseArgs() - ERROR invalid XMT-O scaling size of \"" + tmp + "\" using default of " + "100%");
                            }
                            indecies.add(new Integer(nIndex));
                            indecies.add(new Integer(nIndex + 1));
                            nIndex += 2;
                            break;

                        // Unknown short options are skipped alone, so a value following one is
                        // then examined as a separate argument.
                        default:
                            nIndex++;
                            break;
                    }
                } else {
                    // check the long flags named in the resource bundle
                    if (str.equalsIgnoreCase("-" + messages.getString("c"))) {
                        setKeepSource(false);
                        indecies.add(new Integer(nIndex));
                    } else if (str.equalsIgnoreCase("-" + messages.getString("d"))) {
                        setKeepSource(true);
                        indecies.add(new Integer(nIndex));
                    } else if (str.equalsIgnoreCase("-" + messages.getString("e"))) {
                        setMixEnabled(true);
                        indecies.add(new Integer(nIndex));
                    } else if (str.equalsIgnoreCase("-" + messages.getString("f"))) {
                        setMixEnabled(false);
                        indecies.add(new Integer(nIndex));
                    }
                    nIndex++;
                }
            } else {
                nIndex++;
            }
        }

        return indecies;
    }


    /**
     * mixing flag toggle
     *
     * @param state desired flag activation states
     */
    public void setMixEnabled(boolean state)
    {
        this.mixEnabled = state;
        // gSet records that mixing was chosen explicitly, whatever the chosen state.
        this.gSet = true;
    }


    /**
     * keep source flag toggle
     *
     * @param state desired flag activation states
     */
    public void setKeepSource(boolean state)
    {
        this.keepSource = state;
        // mixed records that a keep-source flag was given; it does not reflect the mixing choice.
        this.mixed = true;
    }


    /**
     * r option toggle
     *
     * @param scale the size
     */
    private void setScale(String scale)
    {
        this.scale = scale;
        this.scaleSet = true;
    }


    /**
     * Prints the bundle's usage text. The application name and the default scale are formatted
     * into two of its lines.
     */
    public void printUsage()
    {
        String str = "";
        String applicationName = messages.getString("a");
        System.out.println(messages.getString("q"));
        System.out.println(messages.getString("r"));
        System.out.println(new MessageFormat(messages.getString("s")).format(
                new Object[] { applicationName }));
        System.out.println(messages.getString("t"));
        System.out.println(messages.getString("u"));
        System.out.println(messages.getString("v"));
        System.out.println(messages.getString("w"));
        System.out.println(new MessageFormat(messages.getString("x")).format(
                new Object[] { "100%" }));
        System.out.println(messages.getString("y"));
        System.out.println(messages.getString("z"));
        System.out.println(messages.getString("0"));
        System.out.println(messages.getString("1"));
        System.out.println(messages.getString("2"));
        System.out.println(messages.getString("3"));
        System.out.println(messages.getString("4"));
        System.out.println(messages.getString("5"));
        System.out.println(messages.getString("6"));
        System.out.println(messages.getString("7"));
        System.out.println(messages.getString("8"));
        System.out.println(messages.getString("9"));
        System.out.println(messages.getString("A"));
        System.out.println(messages.getString("B"));
        System.out.println(messages.getString("C"));
        System.out.println(messages.getString("D"));
        System.out.println(messages.getString("E"));
        System.out.println(messages.getString("F"));
        System.out.println(messages.getString("G"));
        System.out.println(messages.getString("H"));
        System.out.println(messages.getString("I"));
        System.out.println(messages.getString("J"));
    }


    public void printNotes()
    {
        System.out.println(messages.getString("l"));
        System.out.println(messages.getString("m"));
        System.out.println(messages.getString("n"));
        System.out.println(messages.getString("o"));
        System.out.println(messages.getString("p"));
    }
}
