/*
 * Holds the command-line options for one conversion run and turns a raw argument array into them.
 * A static initializer runs once at class load: it checks whether the faac program can be started,
 * then fills parallel name/value tables and defaults for audio encoders, image formats and stream
 * types. Each instance starts from those defaults. parseArgs overwrites fields and records which
 * ones it set, and the copy constructor carries over only the set values. The help, usage and
 * notes printers read the same static tables, so an option is described only under the same
 * table-size conditions that parseArgs uses to accept it.
 */
package unnamed;

import java.io.File;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Command line arguments for Rap2Xmto.
 *
 */

public class Rap2XmtoArgs extends ConvertArgs
{
    /**
     * -rapAudio [RapAudio] argument
     */
    private int audioType = rapAudioDefault;
    /**
     * Becomes true only when parseArgs matches a -rapAudio value; the copy constructor uses it to
     * decide whether audioType is copied.
     */
    private boolean audioSet;

    /**
     * available audio encoder(s)
     */
    private static String [] rapAudioNames;
    /**
     * Parallel to rapAudioNames: entry i holds the numeric type for the name at the same index,
     * and parseArgs and printUsage read both arrays with one index.
     */
    private static int [] rapAudioValues;
    /**
     * Initial value only; the static block further down reassigns it. Static initializers run in
     * textual order, and the block comes after these declarations, so its assignments are the ones
     * that last.
     */
    private static int rapAudioDefault = 5;

    /**
     * available encoder(s)
     */
    private static boolean rapAudioAvailable = false;
    private static boolean mixAllowed = false;
    /**
     * Default for mixAudio; the static block sets it to true when the faac check succeeds. If the
     * block were moved above this declaration, this false initializer would run afterwards and
     * overwrite that result.
     */
    private static boolean mixDefault = false;

    /**
     * -rapImage [RapImage] argument
     */
    private int imageType = rapImageDefault;
    private boolean imageSet;

    /**
     * available image(s)
     */
    private static String [] rapImageNames;
    private static int [] rapImageValues;
    /**
     * Set by the static block to the value of the last image format it recognises.
     */
    private static int rapImageDefault;

    /**
     * -rapStream [RapStream] argument
     */
    private int streamType = rapStreamDefault;
    private boolean streamSet;

    /**
     * available stream(s)
     */
    private static String [] rapStreamNames;
    private static int [] rapStreamValues;
    private static int rapStreamDefault;

    /**
     * -mixRapAudio or -separateRapAudio flag
     */
    private boolean mixAudio = mixDefault;
    /**
     * True once -mixRapAudio or -separateRapAudio has been parsed; it tells the copy constructor
     * to take mixAudio over.
     */
    private boolean mixed;

    /**
     * -i [InDir] argument
     */
    private String inputPath;

    /**
     * -j [OutDir] argument
     */
    private String outputPath;


    /**
     * Loaded once at class initialization for the default locale; every help, usage and note line
     * is fetched from it by key, and a missing bundle or key raises MissingResourceException.
     */
    private static ResourceBundle messages =
          ResourceBundle.getBundle(
                        "norlevan.resources.convert.ArgRap2XmtoRes", Locale.getDefault());


    /**
     * Detects the available audio encoder and populates the audio,
     * image and stream option tables.
     */
    static {
        int i;
        // Collects the numeric encoder types that passed detection; its size fixes the length of
        // both audio tables.
        Vector availableEncoders;

        availableEncoders = new Vector();
        rapAudioDefault = 5;

         try {
              // The encoder counts as available if the process can be launched at all; any
              // failure, such as the program not being found, lands in the catch and leaves the
              // list empty.
              Runtime.getRuntime().exec("faac");
              rapAudioAvailable = true;
              availableEncoders.add(new Integer(5));
              rapAudioDefault = 5;
         } catch (Throwable t) {
              // faac could not be started
         }

        if(mixAllowed) {
              mixDefault = false;
        }

        if(rapAudioAvailable) {
            // only if rapAudio is recognized do we try to mix to an audio file
            mixDefault = true;
        }


        // Builds the parallel audio tables from the detected list, so with faac startable both
        // hold one entry (aac, 5) and otherwise both are empty.
        rapAudioNames = new String[availableEncoders.size()];
        rapAudioValues = new int[availableEncoders.size()];
        for(i = 0 ; i < availableEncoders.size() ; i++) {
            int index = ((Integer)availableEncoders.elementAt(i)).intValue();
            rapAudioValues[i] = index;
            switch(index) {
            case 1:
                rapAudioNames[i] = "g723";
                break;
            case 5:
                rapAudioNames[i] = "aac";
                break;
            default:
                break;
            }
        }


        // index_ is the write position in the image tables and advances only for recognised types,
        // so it falls behind the loop variable i only when an unknown type is listed.
        int index_ = 0;
        rapImageDefault = 0;

        // available imagers
        Vector availableImagers = new Vector();
        // Listing order matters: each matching case overwrites rapImageDefault, so the last
        // recognised entry wins. With 7 then 6 the tables become png/7 and jpg/6, and the default
        // is 6.
        availableImagers.add(new Integer(7));
        availableImagers.add(new Integer(6));

        rapImageNames = new String[availableImagers.size()];
        rapImageValues = new int[rapImageNames.length];

        for(i = 0 ; i < availableImagers.size() ; i++) {
            int index = ((Integer)availableImagers.elementAt(i)).intValue();

            // Pre-fills the slot, so an unrecognised type leaves an empty name rather than null,
            // in a slot that the next recognised type then overwrites.
            rapImageNames[index_] = "";
            rapImageValues[index_] = index;
            switch(index) {
            case 7:
                rapImageNames[index_] = "png";
                rapImageValues[index_] = index;
                rapImageDefault = rapImageValues[index_];
                index_++;
                break;

            case 6:
                rapImageNames[index_] = "jpg";
                rapImageValues[index_] = index;
                rapImageDefault = rapImageValues[index_];
                index_++;
                break;

            default:
                break;
            }
        }


        int index__ = 0;
        rapStreamDefault = 0;

        // available streamers
        Vector availableStreamers = new Vector();
        // A single stream entry, none/0, which also becomes the default. Because the table has
        // length 1, parseArgs does not accept -rapStream and the stream help, usage and note lines
        // are not printed.
        availableStreamers.add(new Integer(0));

        rapStreamNames = new String[availableStreamers.size()];
        rapStreamValues = new int[rapStreamNames.length];

        for(i = 0 ; i < availableStreamers.size() ; i++) {
            int index = ((Integer)availableStreamers.elementAt(i)).intValue();

            rapStreamNames[index__] = "";
            rapStreamValues[index__] = index;
            switch(index) {
            case 0:
                rapStreamNames[index__] = "none";
                rapStreamValues[index__] = index;
                rapStreamDefault = rapStreamValues[index__];
                index__++;
                break;
            default:
                break;
            }
        }

    }// end static initializer block


    /**
     * Creates a Rap2XmtoArgs object with default arguments.
     */
    public Rap2XmtoArgs()
    {
        // Resets every field explicitly, matching the field initializers, so a fresh object
        // reflects the tables built at class load with no option marked as set.
        super();
        this.inputPath = null;
        this.outputPath = null;
        audioType = rapAudioDefault;
        mixAudio = mixDefault;
        imageType = rapImageDefault;
        streamType = rapStreamDefault;
        audioSet = false;
        mixed = false;
        imageSet = false;
        streamSet = false;
    }


    /**
     * Copy Constructor for Rap2XmtoArgs
     *
     * @param defaults source argument object
     */
    public Rap2XmtoArgs(Rap2XmtoArgs defaults)
    {
        // The field initializers run after this super call, so any value not marked as set in the
        // source keeps this class's default. The set flags of the new object stay false. Paths go
        // through the getters, so a null input path in the source becomes the working directory
        // here, and a null output path becomes an empty string.
        super(defaults);
        inputPath = defaults.getInputPath();
        outputPath = defaults.getOutputPath();
        if (defaults.isAudioSet()) {
            audioType = defaults.getAudioType();
        }
        if (defaults.isMixed()) {
            mixAudio = defaults.isMixAudio();
        }
        if (defaults.isImageSet()) {
            imageType = defaults.getImageType();
        }
        if (defaults.isStreamSet()) {
            streamType = defaults.getStreamType();
        }
    }

    /**
     * -i accessor method
     *
     * @return the -i directory, or the working directory ending in a separator
     */
    public String getInputPath()
    {
        // Falls back to the user.dir property and adds a trailing separator when it is missing,
        // e.g. /home/u becomes /home/u/ where the separator is a slash, so callers can append a
        // file name directly.
        if (inputPath == null) {
             String workingDir = System.getProperty("user.dir");
                     if (!workingDir.endsWith(File.separator)) {
                           workingDir = workingDir + File.separator;
                     }
                 return workingDir;
        } else {
        return this.inputPath;
        }
    }

    /**
     * -j accessor method
     *
     * @return the -j directory, or an empty string
     */
    public String getOutputPath()
    {
        if (outputPath == null) {
            // An empty string rather than null lets callers concatenate the result without a null
            // check.
            return "";
        } else {
        return this.outputPath;
        }
    }

    /**
     * audio mixing accessor method
     *
     * @return true if audio is mixed.
     */
    public boolean isMixAudio()
    {
        return this.mixAudio;
    }

    /**
     * rapAudio option parameter accessor method
     *
     * @return abstract syntax rapAudio
     */
    public int getAudioType()
    {
        return this.audioType;
    }

    /**
     * rapImage option parameter accessor method
     *
     * @return abstract syntax rapImage
     */
    public int getImageType()
    {
        return this.imageType;
    }

    /**
     * rapStream option parameter accessor method
     *
     * @return abstract syntax rapStream
     */
    public int getStreamType()
    {
        return this.streamType;
    }


    /**
     * Returns the short help lines in display order. An option line is added only under the
     * condition that lets parseArgs accept that option, so a table with one entry or none adds no
     * line.
     */
    public Vector getHelpLines()
    {
        Vector v = new Vector();
        v.add(messages.getString("0"));
        v.add(messages.getString("1"));
        if (this.rapAudioNames.length > 1) {
            v.add(messages.getString("2"));
        }
        if (rapAudioAvailable && mixAllowed) {
            v.add(messages.getString("6"));
        }
        if (this.rapImageNames.length > 1) {
            v.add(messages.getString("3"));
        }
        if (this.rapStreamNames.length > 1) {
            v.add(messages.getString("4"));
        }
        return v;
    }


    /**
     * -mixRapAudio and -separateRapAudio flag accessor method
     *
     * @return true if either flag was set.
     */
    public boolean isMixed()
    {
        return this.mixed;
    }

    /**
     * rapAudio option parameter accessor method
     *
     * @return true if options were set.
     */
    public boolean isAudioSet()
    {
        return this.audioSet;
    }

    /**
     * rapImage option parameter accessor method
     *
     * @return true if options were set.
     */
    public boolean isImageSet()
    {
        return this.imageSet;
    }

    /**
     * rapStream option parameter accessor method
     *
     * @return true if options were set.
     */
    public boolean isStreamSet()
    {
        return this.streamSet;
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
        int nIndex;
        String str;
        // Collects the array positions consumed as options or option values, in the order they
        // were matched, so a caller can tell which entries this parser handled.
        Vector indecies = new Vector();

        // no arguments, nothing to parse
        if (args.length == 0) {
            return indecies;
        }

        // skip the first argument
        nIndex = 1;
        // Every branch below either advances nIndex by one or two positions or returns, so the
        // loop always ends.
        while (true) {
            /* special check to make sure that there's one
                * argument left to process
                */
            if (nIndex >= args.length) {
                break;
            }
            // The argument is upper-cased before matching, so -i and -I are the same option. An
            // empty argument string is skipped.
            str = args[nIndex].toUpperCase(Locale.ENGLISH);
            if (str.length() > 0 && str.charAt(0) == '-') {
                /* check if were possibly looking for a two letter
                    * argument
                    */
                if (str.length() == 2) {
                    switch (str.charAt(1)) {
                        case 'I':
                            // An option with no value after it ends parsing and returns the
                            // positions found so far, and the option itself is not recorded. The
                            // value is read from the original array, so its case is kept: {prog,
                            // -i, In} sets inputPath to In and returns [1, 2].
                            if (nIndex + 1 >= args.length)
                                return indecies;
                            this.inputPath = args[nIndex + 1];
                            indecies.add(new Integer(nIndex));
                            indecies.add(new Integer(nIndex + 1));
                            nIndex += 2;
                            break;

                        case 'J':
                            if (nIndex + 1 >= args.length)
                                return indecies;
                            this.outputPath = args[nIndex + 1];
                            indecies.add(new Integer(nIndex));
                            indecies.add(new Integer(nIndex + 1));
                            nIndex += 2;
                            break;

                        // Unknown single-letter options are skipped by one position without being
                        // recorded.
                        default:
                            nIndex++;
                            break;
                    }
                } else {

                    // check if the rapAudio option was set
                    if (str.equalsIgnoreCase("-rapAudio") && this.rapAudioNames.length > 1) {

                        // make sure we have enough args
                        if (nIndex + 1 >= args.length)
                            return indecies;

                        // Compares the value with each known name, ignoring case. When nothing
                        // matches, the option and its value are still stepped over, but neither
                        // position is recorded and audioType keeps its default.
                        for (int i = 0; i < this.rapAudioNames.length; i++) {
                            if (this.rapAudioNames[i].equalsIgnoreCase(args[nIndex + 1])) {
                                indecies.add(new Integer(nIndex));
                                indecies.add(new Integer(nIndex + 1));
                                audioType = this.rapAudioValues[i];
                                this.audioSet = true;
                            }
                        }
                        nIndex += 2;

                    }
                    // check if the rapImage option was set
                    else if (str.equalsIgnoreCase("-rapImage") && this.rapImageNames.length > 1) {

                        // make sure we have enough args
                        if (nIndex + 1 >= args.length)
                            return indecies;

                        // Matches the same way as for audio: with the tables png/7 and jpg/6,
                        // -rapImage JPG sets imageType to 6 and records both positions.
                        for (int i = 0; i < this.rapImageNames.length; i++) {
                            if (this.rapImageNames[i].equalsIgnoreCase(args[nIndex + 1])) {
                                indecies.add(new Integer(nIndex));
                                indecies.add(new Integer(nIndex + 1));
                                imageType = this.rapImageValues[i];
                                imageSet = true;
                            }
                        }
                        nIndex += 2;

                    }
                    // check if the rapStream option was set
                    else if (str.equalsIgnoreCase("-rapStream") && this.rapStreamNames.length > 1) {

                        // make sure we have enough args
                        if (nIndex + 1 >= args.length)
                            return indecies;

                        for (int i = 0; i < this.rapStreamNames.length; i++) {
                            if (this.rapStreamNames[i].equalsIgnoreCase(args[nIndex + 1])) {
                                indecies.add(new Integer(nIndex));
                                indecies.add(new Integer(nIndex + 1));
                                streamType = this.rapStreamValues[i];
                                streamSet = true;
                            }
                        }
                        nIndex += 2;

                    }
                    // check if the mixRapAudio option was set
                    else if (str.equalsIgnoreCase("-mixRapAudio") && rapAudioAvailable) {
                        // A flag without a value, so only its own position is recorded and the
                        // loop moves on by one.
                        indecies.add(new Integer(nIndex));
                        mixAudio = true;
                        this.mixed = true;
                        nIndex++;
                    }
                    // check if the separateRapAudio option was set
                    else if (str.equalsIgnoreCase("-separateRapAudio") && mixAllowed) {
                        indecies.add(new Integer(nIndex));
                        mixAudio = false;
                        this.mixed = true;
                        nIndex++;
                    }
                    else {
                        // Long options that are unknown, or whose table has too few entries to
                        // accept them, are stepped over one position. A following value is then
                        // visited on its own and ignored unless it starts with a dash.
                        nIndex++;
                    }

                }
            } else {
                // Non-option arguments such as file names are stepped over and not recorded.
                nIndex++;
            }
        }

        return indecies;
    }


    /**
     * Prints the fixed usage lines, then a section for each option whose table has more than one
     * entry, listing the accepted names and the default.
     */
    public void printUsage()
    {
        System.out.println(messages.getString("a"));
        System.out.println(messages.getString("b"));
        System.out.println(messages.getString("c"));
        System.out.println(messages.getString("d"));
        System.out.println(messages.getString("e"));
        System.out.println(messages.getString("f"));
        System.out.println(messages.getString("g"));
        System.out.println(messages.getString("h"));
        System.out.println(messages.getString("i"));
        System.out.println(messages.getString("j"));
        System.out.println(messages.getString("k"));

        if (this.rapAudioNames.length > 1) {
            System.out.println(messages.getString("l"));
            System.out.println(messages.getString("m"));
            String defaultValue = "";
            // Builds the comma-separated list of accepted names; the default name starts empty and
            // is filled in when a later entry's value equals the default.
            StringBuffer sb = new StringBuffer();
            sb.append(this.rapAudioNames[0]);
            if (rapAudioDefault == 0) {
                defaultValue = this.rapAudioNames[0];
            }
            for (int i = 1; i < this.rapAudioNames.length; i++) {
                sb.append(", ").append(this.rapAudioNames[i]);
                if (this.rapAudioValues[i] == rapAudioDefault) {
                    defaultValue = this.rapAudioNames[i];
                }
            }
            // Each pattern is formatted with MessageFormat and receives one argument: first the
            // joined list, then the default name.
            System.out.println(new MessageFormat(messages.getString("u")).format(
                    new Object[] { sb.toString() }));
            System.out.println(new MessageFormat(messages.getString("t")).format(
                    new Object[] { defaultValue }));
        }
        if (rapAudioAvailable && mixAllowed) {
            System.out.println(messages.getString("n"));
            System.out.println(messages.getString("o"));
        }
        if (this.rapImageNames.length > 1) {
            System.out.println(messages.getString("p"));
            System.out.println(messages.getString("q"));
            String defaultValue = "";
            // With the image tables png/7 and jpg/6 and a default of 6, the loop builds "png, jpg"
            // and picks jpg as the default name.
            StringBuffer sb = new StringBuffer();
            sb.append(this.rapImageNames[0]);
            if (rapImageDefault == 0) {
                defaultValue = this.rapImageNames[0];
            }
            for (int i = 1; i < this.rapImageNames.length; i++) {
                sb.append(", ").append(this.rapImageNames[i]);
                if (this.rapImageValues[i] == rapImageDefault) {
                    defaultValue = this.rapImageNames[i];
                }
            }
            System.out.println(new MessageFormat(messages.getString("u")).format(
                    new Object[] { sb.toString() }));
            System.out.println(new MessageFormat(messages.getString("t")).format(
                    new Object[] { defaultValue }));
        }
        // With the stream table holding only none, this section is skipped.
        if (this.rapStreamNames.length > 1) {
            System.out.println(messages.getString("r"));
            System.out.println(messages.getString("s"));
            String defaultValue = "";
            StringBuffer sb = new StringBuffer();
            sb.append(this.rapStreamNames[0]);
            if (rapStreamDefault == 0) {
                defaultValue = this.rapStreamNames[0];
            }
            for (int i = 1; i < this.rapStreamNames.length; i++) {
                sb.append(", ").append(this.rapStreamNames[i]);
                if (this.rapStreamValues[i] == rapStreamDefault) {
                    defaultValue = this.rapStreamNames[i];
                }
            }
            System.out.println(new MessageFormat(messages.getString("u")).format(
                    new Object[] { sb.toString() }));
            System.out.println(new MessageFormat(messages.getString("t")).format(
                    new Object[] { defaultValue }));
        }
    }


    /**
     * Prints the general notes, then a note for each option under the same conditions used by
     * getHelpLines and printUsage.
     */
    public void printNotes()
    {
        System.out.println(messages.getString("v"));
        System.out.println(messages.getString("w"));
        if (this.rapAudioNames.length > 1) {
            System.out.println(messages.getString("x"));
        }
        if (rapAudioAvailable && mixAllowed) {
            System.out.println(messages.getString("5"));
        }
        if (this.rapImageNames.length > 1) {
            System.out.println(messages.getString("y"));
        }
        if (this.rapStreamNames.length > 1) {
            System.out.println(messages.getString("z"));
        }
    }
}
