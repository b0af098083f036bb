package unnamed;

import java.awt.Dimension;
import java.io.File;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

public class MediaConverter implements Runnable, ConversionListener
{
    private static boolean debug = false;

    /**
     * The bundle is loaded once when the class is initialized. A missing bundle makes class
     * initialization fail.
     */
    private static ResourceBundle messages = ResourceBundle.getBundle("avgen.resources.AVgenRes", Locale.getDefault());

    // Parameters to configure the conversion.
    private int timescale = 1000;
    private String[] inputFiles = null;
    private String outputFile = null;
    private File tempFile = null;
    private String ismaOutput = null;
    private String mp4Output = null;
    private int bufferSize = 1024;
    private int maxIsmaSize = (1024 * 1024) * 100; // 100M
    private int maxMp4Size = (1024 * 1024) * 100; // 100M
    private TimeRange ismaOptions = null;
    private TimeRange mp4Options = null;

    // Storage and control variables for working with the class library.
    private MediaFile[] sources = null;
    private Vector listeners = new Vector();
    private boolean cancelled = false;
    private Mp4Writer writer = null;
    private String title = null;
    private int ismaTrackId = -1;
    private boolean ismaMode = false;
    private int nextTrackId = 3;
    private static int maxProgress = 100;
    private static double reserveRatio = 0.10; // Share of progress not spent on the tracks.
    private static int totalBudget = 0;   // Total current progress budget.
    private int trackBudget = 0;   // Individual track progress budget.
    private int progress = 0;   // Current overall conversion progress.
    private long totalBytes = 0;
    private boolean useTimeWeights = true; // Or calculate progress by bytes.
    private double byteRatio = 0.0;   // (trackBudget * 1.0) / (double)totalBytes.

    // Internal state machine variables.
    private int mode = 0;
    private int status = 0; // Status returned to caller.

    // Set true if ISMA encoding is possible.
    private static boolean ismaSupported = false;

    // Set true if M2T encoding is possible.
    private static boolean m2tSupported = false;

    static
    {
        // Check for the external encoder only once.
        try
        {
            // Class.forName() either returns a class or throws, so any Throwable, including
            // linkage errors, leaves m2tSupported false.
            m2tSupported = (Class.forName("unnamed.I4en") != null);
            if (debug) System.out.println("AVgenConverter static init - " + "m2tSupported_=" + m2tSupported);
        }
        catch (Throwable t)
        {
            if (debug) System.out.println("AVgenConverter static init - " + "m2tSupported_=" + m2tSupported + " throwable=" + t);
        }
    }

    //==========================================================================
    //
    // Create an callback listener interface.

    /**
     * Add a listener object.
     */
    public void addListener(ConversionListener l)
    {
        if (!listeners.contains(l))
            listeners.add(l);
    }

    //--------------------------------------------------------------------------
    //
    // onMessage callback.

    /**
     * Handle message callbacks.
     *
     * Records the highest level seen and prints messages sent by this object.
     */
    public void onMessage(Object source, int level, String message)
    {
        // Record the highest level of status. Use for app exit code, etc.
        switch (level)
        {
            case 2: // error
                // status only ever rises. It is not reset by configure(), so it holds the highest
                // level seen since the object was created.
                if (status < 2)
                    status = 2;
                break;
            case 1: // warning
                if (status < 1)
                    status = 1;
                break;
            default:
                break;
        }

        // Levels from every source are recorded, but only this object's own messages are printed.
        if (source == this)
            System.out.println(message);
    }

    //==========================================================================
    //
    // Clean up.

    /**
     * Clean up after conversion. Release resources and remove the temporary file.
     */
    private void cleanUp()
    {
        // The writer is closed before the temporary file is deleted, because in modes 3 and 4 that
        // file is the writer's output and an open handle can keep it from being deleted.
        // Exceptions from close() are ignored so the deletion is still attempted.
        if (writer != null)
        {
            try
            {
                writer.close();
            }
            catch (Exception e)
            {
            }
            writer = null;
            System.gc();
        }

        if (sources != null)
        {
            for (int i = 0; i < sources.length; i++)
            {
                try
                {
                    if (sources[i] != null)
                        sources[i].close();
                }
                catch (Exception e)
                {
                }
            }
        }

        if (tempFile != null)
        {
            try
            {
                String filePath = tempFile.getAbsolutePath();
                boolean success = tempFile.delete();

                // Retry the deletion a few times, collecting garbage in between.
                if (!success)
                {
                    // Up to 10 retries with a 100 ms pause each, so about a second of waiting at
                    // most. Garbage collection lets unreferenced streams release their file
                    // handles.
                    int tryCount = 10;
                    while (!success && tryCount > 0)
                    {
                        tryCount--;
                        System.gc();
                        success = tempFile.delete();
                        if (!success)
                        {
                            try { Thread.sleep(100); } catch (Throwable t) {}
                        }
                        if (debug) report(2, "AVgenConverter.cleanUp() - tryCount=" + tryCount);
                    }
                }

                // Report failure to remove the temporary file.
                if (!success)
                {
                    // runConversion() sends its level-100 message before calling cleanUp(), so
                    // listeners can receive this error after the final message.
                    String errMsg = new MessageFormat( messages.getString("0") ).format( new Object[] { filePath } );
                    report(2, errMsg );
                }
            } catch (Exception e) {}
        }
        // tempFile is cleared even when deletion failed, so a second cleanUp() does not try again.
        tempFile = null;
    }

    //==========================================================================
    //

    /**
     * Internal encoding worker utility.
     *
     * @param  iInputFile   Input file.
     * @param  iOutputFile  Output file.
     * @param  iBitrate     Encoder bitrate control setting.
     * @param  iRange       Encoding time range.
     * @param  iIsma        Set TRUE if making an ISMA file, FALSE for MP4 mode.
     * @return              TRUE if successful, else FALSE.
     */
    private boolean encodeWith(String iInputFile, String iOutputFile, int iBitrate, TimeRange iRange, boolean iIsma)
    {
        // (1) Create the encoder object by name; it is only looked up in MP4 mode.
        boolean success = true;
        Encoder encoder = null;
        try
        {
            Class clz = null;
            // The encoder class is only looked up for MP4 mode. In ISMA mode clz stays null and
            // the method returns false with message "P".
            if (!iIsma)
                clz = Class.forName("unnamed.I4en");

            if (clz != null)
                encoder = (Encoder)clz.newInstance();

            if (encoder == null)
            {
                // If the class object can't be created, stop.
                String aMessageIdKey = iIsma ? "P" : "Q";
                String errMsg = messages.getString( aMessageIdKey );
                System.out.println(errMsg);
                return false;
            }
        }
        catch (Exception e)
        {
            // ClassNotFoundException, instantiation failures and a ClassCastException from the
            // cast all land here. Subclasses of Error are not caught.
            String aMessageIdKey = iIsma ? "R" : "S";
            String errMsg = new MessageFormat( messages.getString( aMessageIdKey ) ).format( new Object[] { e } );
            System.out.println(errMsg);
            e.printStackTrace();
            return false;
        }

        // (2) Encode the file or section thereof.
        try
        {
            // iRange must not be null. configure() substitutes a default range when none is given.
            encoder.init(iRange.getStart(), iRange.getEnd(), iRange.getStep());
            if (iIsma)
                encoder.setMp4Mode(false); // make ISMA file
            else
                encoder.setMp4Mode(true); // make M2T file in MP4 config
            encoder.setBitrate(iBitrate);
            // encode() returning 0 means success, and any other value stops the conversion.
            success = (encoder.encode(iInputFile, iOutputFile) == 0);
            if (!success)
            {
                // If the class execution fails, stop.
                String aMessageIdKey = iIsma ? "V" : "W";
                String errMsg = messages.getString( aMessageIdKey );
                System.out.println(errMsg);
                return false;
            }
            else
            {
                double cratio = encoder.getResult();

                // Round this to 2 places for tidier display formatting.
                cratio = (0.01 * (int)((100.0 * cratio) + 0.5));

                String aMessageIdKey = iIsma ? "T" : "U";
                String errMsg = new MessageFormat( messages.getString( aMessageIdKey ) ).
                                format( new Object[] { iOutputFile, String.valueOf(cratio) } );
                System.out.println(errMsg);
                // Record this in the 'successful completion' results message buffer.
                report(0, new MessageFormat( messages.getString( "Z" ) ).
                       format( new Object[] { String.valueOf(cratio) } ));
            }
        }
        catch (Exception e)
        {
            String aMessageIdKey = iIsma ? "X" : "Y";
            String errMsg = new MessageFormat( messages.getString( aMessageIdKey ) ).
                            format( new Object[] { iOutputFile, e } );
            System.out.println(errMsg);
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    //==========================================================================
    //
    // Synchronous top-level conversion entry point.

    /**
     * Run the conversion in the calling thread and return a status code.
     *
     * Clients may use this method to do a simple, synchronous conversion,
     * without needing to call configure() separately. Usage results in
     * the current thread being blocked during the conversion.
     *
     * Error text is sent to System.out and generated through the event callback.
     *
     * @param  iInputFiles   Array of input file names (usually 1 or 2 names).
     * @param  iOutputFile   Output file name.
     * @param  iMode         Conversion mode (0 to 4).
     * @param  iBufferSize   Size in bytes.
     * @param  iMaxIsmaSize  Maximum encoded ISMA bitrate.
     * @param  iIsmaOptions  Options specified for ISMA encoding.
     * @param  iMaxMp4Size   Maximum encoded M2T bitrate.
     * @param  iMp4Options   Options specified for MP4/M2T encoding.
     * @param  iTitle        User-specified title, or NULL.
     * @return               Highest message level reported: 0=ok, 1=warning, 2=error.
     * @throws Exception     Thrown if the setup/parameters are invalid.
     */
    public synchronized int convert(String[] iInputFiles, String iOutputFile, int iMode,
                                    int iBufferSize, int iMaxIsmaSize, TimeRange iIsmaOptions,
                                    int iMaxMp4Size, TimeRange iMp4Options, String iTitle)
    throws Exception
    {
        // configure() throws on invalid setup before this object listens to itself, so those
        // errors reach the caller as exceptions and not through status.
        configure(iInputFiles, iOutputFile, iMode, iBufferSize, iMaxIsmaSize, iIsmaOptions,
                  iMaxMp4Size, iMp4Options, iTitle);

        // Listen to our own messages to record the status and print them.
        addListener(this);

        runConversion();

        // Return the highest level of status returned.
        return status;
    }

    //==========================================================================
    //
    // Convert files in the calling thread:
    //

    /**
     * Do the file conversion task in this thread.
     */
    private synchronized void runConversion()
    {
        // run() can reach here without a successful configure(), so the inputs are checked again.
        // Every exit path sends a level-100 message, which marks the end of the conversion, and
        // then calls cleanUp().
        if (inputFiles == null)
        {
            report(2, formatMessage(2, messages.getString("f"), null));
            report(100, messages.getString("d"));
            cleanUp();
            return;
        }
        if (outputFile == null)
        {
            report(2, formatMessage(2, messages.getString("h"), null));
            report(100, messages.getString("d"));
            cleanUp();
            return;
        }
        // These are the same limits configure() applies. They are repeated so the fields are
        // consistent whichever path set them.
        switch (mode)
        {
            case 1: // Use buffer size.
            case 2:
                if (bufferSize < 100)
                    bufferSize = 1024 * 1;
                break;
            case 3: // Use max isma size.
                if (!isIsmaSupported())
                {
                    report(2, formatMessage(2, messages.getString("O"), null));
                    report(100, messages.getString("d"));
                    cleanUp();
                    return;
                }
                if (ismaOutput == null)
                {
                    report(2, formatMessage(2, messages.getString("h"), null));
                    report(100, messages.getString("d"));
                    cleanUp();
                    return;
                }
                // A maximum below 1024 is replaced by 100 MiB, which is 104,857,600.
                if (maxIsmaSize < (1024 * 1))
                    maxIsmaSize = (1024 * 1024) * 100; // 100M
                break;
            case 4: // Use max mp4 size.
                if (!isM2tSupported())
                {
                    report(2, formatMessage(2, messages.getString("O"), null));
                    report(100, messages.getString("d"));
                    cleanUp();
                    return;
                }
                if (mp4Output == null)
                {
                    report(2, formatMessage(2, messages.getString("h"), null));
                    report(100, messages.getString("d"));
                    cleanUp();
                    return;
                }
                if (maxMp4Size < (1024 * 1))
                    maxMp4Size = (1024 * 1024) * 100; // 100M
                break;
            default:
                break;
        }

        if (timescale <= 0)
        {
            report(2, formatMessage(2, messages.getString("i"), null));
            report(100, messages.getString("d"));
            cleanUp();
            return;
        }
        if (cancelled)
        {
            report(100, messages.getString("e"));
            cleanUp();
            return;
        }

        String action;
        String fileOut = null;
        // fileOut is the file the user asked for. In modes 3 and 4, outputFile is the temporary
        // file.
        switch (mode)
        {
            case 2: // Use buffer size.
                fileOut = outputFile;
                break;
            case 3: // Use max isma size.
                fileOut = ismaOutput;
                break;
            case 4: // Use max mp4 size.
                fileOut = mp4Output;
                break;
            case 1: // Use buffer size.
            default:
                fileOut = outputFile;
                break;
        }
        action = messages.getString("j");
        report(0, formatMessage(0, action + " " + fileOut, null));

        if (title != null)
            report(0, title);

        // (1) Warn about improper file suffixes for media files.
        //
        switch (mode)
        {
            case 2: // Use buffer size.
                // The suffix is compared without regard to case, and a mismatch is only a warning:
                // the conversion continues.
                if (!outputFile.toUpperCase().endsWith(messages.getString("I").toUpperCase()))
                    report(1, formatMessage(1, messages.getString("k"), outputFile));
                break;
            case 3: // Use max isma size.
                if (!ismaOutput.toUpperCase().endsWith(messages.getString("J").toUpperCase()))
                    report(1, formatMessage(1, messages.getString("D"), ismaOutput));
                break;
            case 4: // Use max mp4 size.
                if (!mp4Output.toUpperCase().endsWith(messages.getString("K").toUpperCase()))
                    report(1, formatMessage(1, messages.getString("E"), mp4Output));
                break;
            case 1:
            default:
                if (!outputFile.toUpperCase().endsWith(messages.getString("I").toUpperCase()))
                    report(1, formatMessage(1, messages.getString("k"), outputFile));
                break;
        }

        if (cancelled)
        {
            report(100, messages.getString("e"));
            cleanUp();
            return;
        }

        // (2) Encode the resulting MP4 or MOV file.
        //
        try
        {
            // Once the writer exists, every failure path must go through cleanUp() so that it is
            // closed.
            writer = new Mp4Writer(outputFile, timescale, title);
            TrackOutput[] trackOutputs = new TrackOutput[sources.length];

            // Create the output for each track.
            if (mode != 1 &&
                mode != 2)
            {
                int byteCount = 0;
                for (int i = 0; i < sources.length; i++)
                {
                    try
                    {
                        report(0, formatMessage(0, messages.getString("m") + " " + inputFiles[i], null));
                        Track track = sources[i].getTrack();
                        // Track ids are handed out from 3 upward in input order, so two inputs get
                        // 3 and 4. configure() resets the counter.
                        track.setTrackId(nextTrackId++);
                        TrackSettings params = track.getSettings();

                        // Each source's own timescale replaces the timescale field, and a
                        // non-positive value falls back to 1000. The writer keeps the timescale it
                        // was created with, and the field keeps the last track's value.
                        int d_timescale = sources[i].getTimescale();
                        if (d_timescale > 0)
                            timescale = d_timescale;
                        else
                            timescale = 1000;
                        params.timescale = timescale;

                        TrackWriter trackWriter = writer.createTrack(track);
                        int sampleCount = 0;
                        double sampleStart = 0.0;
                        double byteIncr = 0.0;
                        computeByteRatio(inputFiles[i]);
                        // byteTotal is the progress value at which this track's budget ends. For
                        // the second of two inputs in mode 3 that is 50 + 50 = 100.
                        int byteTotal = byteCount + trackBudget;

                        for (Sample smp = sources[i].nextSample(); smp != null ; smp = sources[i].nextSample())
                        {
                            // Cancellation is checked before each sample, and the partial output
                            // is released through cleanUp().
                            if (cancelled)
                            {
                                report(100, messages.getString("e"));
                                cleanUp();
                                return;
                            }
                            sampleCount++;
                            double sampleEnd;
                            double samplePosition;

                            // Check for valid timing entries.
                            if (d_timescale > 0 &&
                                smp.startTicks != -1 &&
                                smp.durationTicks != -1)
                            {
                                sampleStart    = (double)smp.startTicks / timescale;
                                sampleEnd      = (double)(smp.startTicks + smp.durationTicks) / timescale;
                                samplePosition = smp.startTicks * 1000.0 / timescale;
                            }
                            else
                            {
                                sampleStart    = smp.startMs / 1000.0;
                                sampleEnd      = smp.endMs / 1000.0;
                                samplePosition = sampleStart;
                            }

                            SampleEntry sample = new SampleEntry(smp.index, smp.size, sampleStart,
                                                                 sampleEnd, smp.offset, smp.flags);
                            trackWriter.addSample(sample);

                            // Track progress by time, or by accumulated sample bytes.
                            if (useTimeWeights)
                                byteIncr = samplePosition;
                            else
                                byteIncr += (double)smp.size;
                            int newProgress = byteCount + (int)(byteIncr * byteRatio);
                            // The cap keeps a track from running past its own share of the
                            // progress budget.
                            progress = (newProgress > byteTotal) ? byteTotal : newProgress;
                        }

                        // An input that yields no samples aborts the whole conversion, not just
                        // its own track.
                        if (sampleCount == 0)
                        {
                            report(2, formatMessage(2, messages.getString("n"), inputFiles[i]));
                            report(100, messages.getString("d"));
                            cleanUp();
                            return;
                        }

                        // Extend the duration by the average sample spacing.
                        double lastDuration = 0.0;
                        if (sampleCount > 1)
                            lastDuration = sampleStart / (sampleCount - 1);
                        double trackDuration = sampleStart + lastDuration;

                        trackWriter.setDuration(trackDuration);
                        reportTrackInfo(sources[i], trackDuration);
                        // The source is closed as soon as its samples are copied. In modes 1 and 2
                        // the sources are closed after writeAll().
                        sources[i].close();

                        trackOutputs[i] = writer.addTrack(trackWriter.build());
                        // Progress snaps to the end of the track's budget whatever the loop
                        // reached, and that value becomes the base for the next track.
                        progress = byteCount + trackBudget;
                        byteCount = progress;
                    }
                    catch (Exception e)
                    {
                        // A conversion error has occurred.
                        report(2, formatMessage(2, e.getMessage(), inputFiles[i]));
                        report(100, messages.getString("d"));
                        cleanUp();
                        return;
                    }
                }
            }

            // ISMA ids are computed only in modes 0 and 1. The input files are reopened by name,
            // after the copied sources have been closed.
            if (ismaMode)
                ismaTrackId = getIsmaTrackId(inputFiles);

            switch (mode)
            {
                case 2:
                case 1: // Use buffer size.
                    String msgText = null;
                    // Mode 1 passes format 2 and mode 2 passes format 3 to writeAll().
                    int fmt = 2;
                    if (mode == 1)
                    {
                        msgText = messages.getString("o");
                        fmt = 2;
                    }
                    else // (mode == 2)
                    {
                        msgText = messages.getString("p");
                        fmt = 3;
                    }

                    report(0, formatMessage(0, msgText, null));
                    report(0, formatMessage(0, messages.getString("A") + ": " + bufferSize, null));

                    try
                    {
                        writer.writeAll(sources, sources.length, fmt, bufferSize, ismaTrackId, false, false);

                        for (int i = 0; i < sources.length; i++)
                        {
                            sources[i].close();
                            // Each slot is filled by a separate call to writer.getTrackOutput(),
                            // once per source.
                            trackOutputs[i] = writer.getTrackOutput();
                        }
                    }
                    catch (Exception e)
                    {
                        // A conversion error has occurred.
                        report(2, formatMessage(2, messages.getString("q"), null));
                        report(100, messages.getString("d"));
                        cleanUp();
                        return;
                    }
                    break;

                // Modes 3 and 4 already copied their tracks above. Their encoding runs after the
                // commit.
                case 3:
                    break;

                case 4:
                default:
                    break;
            }

            // In modes 0, 3 and 4 the array holds one entry per input, in input order.
            if (!writer.commit(trackOutputs))
            {
                report(2, formatMessage(2, messages.getString("N"), null));
                report(100, messages.getString("d"));
                cleanUp();
                return;
            }
            // The writer is closed and cleared before encoding, so the temporary file is complete
            // when the encoder reads it and cleanUp() does not close it again.
            writer.close();
            writer = null;

            // Report the ISMA track id.
            if (ismaMode)
            {
                String value = null;
                // A negative id means no valid ISMA id could be found, and message "M" is reported
                // instead.
                if (ismaTrackId >= 0)
                {
                    value = MessageFormat.format(messages.getString("z"), new Integer(ismaTrackId));
                }
                else
                {
                    value = messages.getString("M");
                }
                report(0, formatMessage(0, value, null));
            }

            switch (mode)
            {
                case 3: // Use max isma size.
                case 4: // Use max mp4 size.
                    report(0, formatMessage(0, messages.getString("C"), null));

                    int bitrate = 0;
                    TimeRange xr = null;
                    String fOut = null;
                    boolean isIsma = false;

                    if (mode == 3)
                    {
                        bitrate = maxIsmaSize;
                        xr = ismaOptions;
                        fOut = ismaOutput;
                        isIsma = true;
                    }
                    else // (mode == 4)
                    {
                        bitrate = maxMp4Size;
                        xr = mp4Options;
                        fOut = mp4Output;
                        isIsma = false;
                    }
                    report(0, formatMessage(0, messages.getString("B") + ": " + bitrate, null));

                    // Do the encoding.
                    if (!encodeWith(outputFile, fOut, bitrate, xr, isIsma))
                    {
                        action = messages.getString("G");
                        report(2, formatMessage(2, action, null));
                        report(100, messages.getString("d"));
                        cleanUp();
                        return;
                    }
                    break;

                case 2:
                case 1: // Use buffer size.
                default:
                    break;
            }
        }
        catch (Exception e)
        {
            // A conversion error has occurred.
            report(2, formatMessage(2, e.getMessage(), null));
            report(100, messages.getString("d"));
            cleanUp();
            return;
        }

        // Progress reaches maxProgress only on this success path, after any encoding has finished.
        progress = maxProgress;
        report(100, messages.getString("d"));

        // Clean up.
        cleanUp();
    }

    //==========================================================================
    //
    // Static utility methods:

    /**
     * Does the named file exist?
     * Ignores any '#' fragment suffix in the name.
     */
    public static boolean fileExists(String name)
    {
        // A null name counts as not existing.
        if (name == null)
            return false;

        String s = stripFragment(name);

        return (new File(s)).exists();
    }

    /**
     * Can the passed file name be opened as a media file?
     *
     * @param  iFileName Name of the file to test.
     * @return           Returns true if iFileName can be opened by the library.
     */
    public static boolean isSupportedSource(String iFileName)
    {
        if (iFileName == null)
            return false;

        try
        {
            // Any exception while opening counts as unsupported.
            MediaFile f = MediaFile.open(iFileName);
            if (f != null)
            {
                try { f.close(); } catch (Exception ce) {}
                return true;
            }
        }
        catch (Exception e) {}

        return false;
    }

    /**
     * Send a message to all registered listeners.
     */
    private void report(int level, String message)
    {
        // Listeners are called in registration order on the thread running the conversion.
        for (Enumeration e = listeners.elements(); e.hasMoreElements() ; )
        {
            ConversionListener l = (ConversionListener)e.nextElement();
            l.onMessage(MediaConverter.this, level, message);
        }
    }

    /**
     * Get the file extension: the text after the last '.', up to a
     * following '#' fragment delimiter if there is one.
     * Returns an empty string if there is no '.'.
     */
    public static String getExtension(String iPath)
    {
        if (iPath == null)
            return null;

        String xtn = "";
        // Only the last '#' and the last '.' are considered. For example, "clip.mp4#2" gives
        // "mp4", and "clip.mp4" also gives "mp4".
        int poundIdx  = iPath.lastIndexOf("#");
        int periodIdx = iPath.lastIndexOf(".");
        if (periodIdx >= 0)
        {
            if (poundIdx > periodIdx)
                xtn = iPath.substring( periodIdx + 1, poundIdx );
            else
                xtn = iPath.substring( periodIdx + 1 );
        }
        return xtn;
    }

    /**
     * Strip off any '#' fragment suffix after the extension.
     *
     * @param  iPath  String identifying a specific file in a file system.
     * @return        Returns iPath without its fragment suffix, ELSE iPath content.
     */
    public static String stripFragment(String iPath)
    {
        if (iPath == null)
            return null;

        String name = null;
        int poundIdx = iPath.lastIndexOf("#");
        int periodIdx = iPath.lastIndexOf(".");
        // A fragment is removed only if a '.' past the first character comes before it.
        // "clip.mp4#2" becomes "clip.mp4", while "clip#2" and ".mp4#1" are returned unchanged.
        if (periodIdx > 0 && poundIdx > periodIdx)
            name = iPath.substring( 0, poundIdx );
        else
            name = iPath;
        return name;
    }

    /**
     * Get the current ISMA baseline track id. This is the max() of either audio
     * or video track id values.
     */
    public int getIsmaTrackId(String[] iSources)
    {
        // One or two files only, with at most one audio and one video track, and each file must
        // exist. Any violation, or any exception, yields -1.
        int id = -1;
        if (iSources == null ||
            iSources.length == 0 ||
            iSources.length > 2) // no 3+ file support!
            return -1;

        boolean hasAudio = false;
        boolean hasVideo = false;
        int audioId = -1;
        int videoId = -1;
        try
        {
            for (int i = 0; i < iSources.length; i++)
            {
                if (!fileExists(iSources[i]))
                    return -1;

                MediaFile f = MediaFile.open(iSources[i]);
                Track trk = f.getTrack();
                // The file is closed right after its track is read, and the track object is used
                // afterwards.
                f.close();

                if (isAudioTrack(trk))
                {
                    if (hasAudio) // May only have 1 audio track!
                        return -1;
                    hasAudio = true;
                    audioId  = TrackUtils.getTrackId(trk);
                }
                else if (isVideoTrack(trk))
                {
                    if (hasVideo) // May only have 1 video track!
                        return -1;
                    hasVideo = true;
                    videoId  = TrackUtils.getTrackId(trk);
                }
                else
                    return -1; // Invalid input media type.
            }

            // Normal audio-video interleaved tracks.
            if (hasAudio || hasVideo)
            {
                if ((hasAudio && audioId== -1) ||
                    (hasVideo && videoId== -1))
                {
                    // A track without a valid id makes the result invalid.
                    id = -1;
                }
                else
                {
                    // Return the higher audio or video id value.
                    id = (audioId > videoId)?audioId:videoId;
                }
            }
        }
        catch (Exception e) {}
        return id;
    }

    /**
     * Compute the ratio used to turn a track's time or byte position into
     * progress within its budget.
     */
    private void computeByteRatio(String iFileName)
    {
        try
        {
            // Try to use MediaFile.getDuration().
            MediaFile mediaFile = MediaFile.open(iFileName);
            // A positive duration selects time-weighted progress, with the ratio spreading this
            // track's budget over the duration. A budget of 50 over a duration of 200 gives 0.25
            // per unit of position.
            totalBytes = mediaFile.getDuration();
            try { mediaFile.close(); } catch (Exception ce) {}

            if (totalBytes > 0)
            {
                byteRatio = (trackBudget * 1.0) / (double)totalBytes;
                useTimeWeights = true;
            }
            else
            {
                // Use mp4-only chunk-level getters.
                totalBytes = 0;
                useTimeWeights = false;
                // With no usable duration, progress is weighted by bytes. For "mp4" names the
                // sizes come from the container's chunk table for the track found from the full
                // name. For any other extension the file length is used.
                String xtn = getExtension(iFileName);

                // Handle mp4-based extensions:
                if (xtn.equalsIgnoreCase("mp4"))
                {
                    String fname = stripFragment(iFileName);
                    Mp4Reader r = new Mp4Reader(fname);
                    // findTrackId() receives the name with its fragment, while the reader opens
                    // the stripped file name. A track id of 0 or below leaves totalBytes at 0.
                    int tid = r.findTrackId(iFileName);
                    if (tid > 0)
                    {
                        ChunkReader cr = r.openChunks(tid);
                        int count = cr.getSampleCount();
                        for (int j = 0; j < count; j++)
                            totalBytes += cr.getChunkSize(j);
                        cr.close();
                    }
                    r.close();
                }
                else
                {
                    // Use the physical file size for any other extension.
                    String fname = stripFragment(iFileName);
                    totalBytes = new File (fname).length ();
                }
                byteRatio = (trackBudget * 1.0) / (double)totalBytes;
            }
        }
        catch (Throwable t)
        {
            // Revert to time-based progress calculations.
            useTimeWeights = true;
            totalBytes = 0;
            byteRatio = (trackBudget * 1.0);
        }
    }

    //==========================================================================
    //
    // Initialize class properties:

    /**
     * Set up the properties of this object for a conversion.
     *
     * @param  iInputFiles   Array of input file names (usually 1 or 2 names).
     * @param  iOutputFile   Output file name.
     * @param  iMode         Conversion mode (0 to 4).
     * @param  iBufferSize   Size in bytes.
     * @param  iMaxIsmaSize  Maximum encoded ISMA bitrate.
     * @param  iIsmaOptions  Options specified for ISMA encoding.
     * @param  iMaxMp4Size   Maximum encoded M2T bitrate.
     * @param  iMp4Options   Options specified for MP4/M2T encoding.
     * @param  iTitle        User-specified title, or NULL.
     * @throws Exception     Thrown if the setup/parameters are invalid.
     */
    public synchronized void configure(String[] iInputFiles, String iOutputFile, int iMode,
                                       int iBufferSize, int iMaxIsmaSize, TimeRange iIsmaOptions,
                                       int iMaxMp4Size, TimeRange iMp4Options, String iTitle)
    throws Exception
    {
        // Initialize class properties.
        this.inputFiles = (String[])null;
        // All conversion state is reset before validation, so a failed call cannot leave settings
        // from an earlier conversion in place. status and the listener list are not reset here.
        this.outputFile = (String)null;
        this.tempFile = (File)null;
        this.ismaOutput = (String)null;
        this.mp4Output = (String)null;
        this.mode = iMode;
        this.bufferSize = 1024;
        this.maxIsmaSize = (1024 * 1024) * 100; // 100M
        this.maxMp4Size = (1024 * 1024) * 100; // 100M
        this.sources = null;
        this.cancelled = false;
        this.writer = null;
        this.timescale = 1000;
        this.title = null;
        this.ismaTrackId = -1;
        this.ismaMode = false;
        this.nextTrackId = 3;
        this.totalBudget = 0; // Total current progress budget.
        this.trackBudget = 0; // Individual track progress budget.
        this.progress = 0; // Current overall conversion progress.
        this.useTimeWeights = true; // Or calculate progress by bytes.
        this.byteRatio = (double)0.0; // (this.trackBudget * 1.0) / (double)this.totalBytes.

        // Ensure that the output is all a-ok.
        if (iOutputFile == null)
        {
            // The output is checked before the inputs, so when both are missing the output message
            // is the one thrown.
            String action = messages.getString("h");
            String errMsg = formatMessage(2, action, null);
            throw new Exception(errMsg);
        }

        // Ensure that the inputs are all a-ok.
        if (iInputFiles == null)
        {
            String action = messages.getString("f");
            String errMsg = formatMessage(2, action, null);
            throw new Exception(errMsg);
        }

        switch (iMode)
        {
            case 1: // Use buffer size.
            case 2:
                if (iBufferSize < 100)
                    iBufferSize = 1024 * 1;
                break;

            case 3: // Use max isma size.
                // The support checks throw before any input file is opened.
                if (!isIsmaSupported())
                {
                    String action = messages.getString("O");
                    String errMsg = formatMessage(2, action, iOutputFile);
                    throw new Exception(errMsg);
                }
                if (iMaxIsmaSize < (1024 * 1))
                    iMaxIsmaSize = (1024 * 1024) * 100; // 100M
                break;

            case 4: // Use max mp4 size.
                if (!isM2tSupported())
                {
                    String action = messages.getString("O");
                    String errMsg = formatMessage(2, action, iOutputFile);
                    throw new Exception(errMsg);
                }
                if (iMaxMp4Size < (1024 * 1))
                    iMaxMp4Size = (1024 * 1024) * 100; // 100M
                break;

            default:
                break;
        }

        this.sources = new MediaFile[iInputFiles.length];

        for(int i = 0; i < iInputFiles.length; i++)
        {
            try
            {
                // Each file must exist before it is opened. The first missing file aborts
                // configure() with its name in the message.
                if (!fileExists(iInputFiles[i]))
                {
                    String action = messages.getString("t");
                    String errMsg = formatMessage(2, action, iInputFiles[i]);
                    throw new Exception(errMsg);
                }
            }
            catch (Exception e)
            {
                String errMsg = e.getMessage();
                throw new Exception(errMsg);
            }
            this.sources[i] = MediaFile.open(iInputFiles[i]);
        }

        // Calculate track progress budgets.
        switch (iMode)
        {
            case 1: // Use buffer size.
            case 2:
                // Modes 1 and 2 hold back reserveRatio of the progress: (int)(100 * (1.0 - 0.10))
                // = 90. Every other mode gives the whole 100 to the tracks.
                this.totalBudget = (int)(maxProgress * (1.0 - reserveRatio));
            break;
            default:
                this.totalBudget = maxProgress;
                break;
        }
        // Integer division by the number of inputs. An empty input array throws
        // ArithmeticException here. With three inputs and a budget of 100, each track gets 33, and
        // the last point is only reached when progress is set to maxProgress at the end.
        this.trackBudget = this.totalBudget / iInputFiles.length;

        // Retain the input file names.
        this.inputFiles = iInputFiles;

        switch (iMode)
        {
            case 3: // Use max isma size.
                // In modes 3 and 4, the MP4 is first written to a temporary file with the same
                // suffix expected of mode 1 and 2 output. The user's file name is kept for the
                // encoding step. createTempFile() creates the file on disk, and cleanUp() deletes
                // it.
                this.tempFile = File.createTempFile("IsmaGenTemp", "." + messages.getString("I"));
                this.outputFile = this.tempFile.getAbsolutePath();
                this.ismaOutput = iOutputFile;
                break;
            case 4: // Use max mp4 size.
                this.tempFile = File.createTempFile("IsmaGenTemp", "." + messages.getString("I"));
                this.outputFile = this.tempFile.getAbsolutePath();
                this.mp4Output = iOutputFile;
                break;
            case 1: // Use buffer size.
            case 2:
            default:
                this.outputFile = iOutputFile;
                break;
        }

        // Additional properties related to each of the basic conversion formats.
        this.bufferSize = iBufferSize;
        this.maxIsmaSize = iMaxIsmaSize;
        this.maxMp4Size = iMaxMp4Size;

        // Fall back to a default time range if none is specified.
        if (iIsmaOptions == null)
        {
            this.ismaOptions = new TimeRange();
            this.ismaOptions.parse("time 5.0");
        }
        else
        {
            this.ismaOptions = iIsmaOptions;
        }

        if (iMp4Options == null)
        {
            this.mp4Options = new TimeRange();
            this.mp4Options.parse("time 5.0");
        }
        else
        {
            this.mp4Options = iMp4Options;
        }
        this.title = iTitle;

        // Set up ISMA baseline encoding mode options.
        switch (iMode)
        {
            // Only modes 0 and 1 look up and report ISMA track ids.
            case 0:
            case 1:
                this.ismaMode = true;
                break;
            default:
                break;
        }
    }

    //==========================================================================
    //

    /**
     * Does the passed file have an audio track?
     */
    public boolean hasAudioTrack(String name)
    {
        boolean has = false;
        try
        {
            if (!fileExists(name))
                return false;
            MediaFile f = MediaFile.open(name);
            has = isAudioTrack(f.getTrack());
            f.close();
        }
        catch (Exception e) {}
        return has;
    }

    /**
     * Test whether the passed track is audio data.
     *
     * @param iTrack a decoded media track object.
     */
    public boolean isAudioTrack(Track iTrack)
    {
        boolean aokay = false;
        try
        {
            // Media type 5 counts as audio. A null track or any exception yields false.
            if (iTrack.getMediaType() == 5)
                aokay = true;
        }
        catch (Exception e) {}
        return aokay;
    }

    /**
     * Returns true if M2T encoding is supported, ELSE false.
     */
    public static boolean isM2tSupported()
    {
        return m2tSupported;
    }

    /**
     * Check to see if ISMA encoding is indeed supported,
     * if so, return true, ELSE false.
     */
    public static boolean isIsmaSupported()
    {
        return ismaSupported;
    }

    /**
     * Validate the number and type of the input files.
     *
     * The number of input files is either one or two,
     * with at most one audio and at most one video file.
     *
     * @param  iInputFiles  A String array of file names.
     * @return              Returns true if the inputs are valid.
     */
    public boolean areInputsValid(String[] iInputFiles)
    throws Exception
    {
        // Uses the same count and type rules as getIsmaTrackId(), but does not look at track ids.
        if (iInputFiles == null ||
            iInputFiles.length == 0 ||
            iInputFiles.length > 2) // no 3+ file support!
            return false;

        boolean hasAudio = false;
        boolean hasVideo = false;
        try
        {
            for (int i = 0; i < iInputFiles.length; i++)
            {
                if (!fileExists(iInputFiles[i]))
                    return false;

                MediaFile f = MediaFile.open(iInputFiles[i]);
                Track trk = f.getTrack();
                f.close();

                if (isAudioTrack(trk))
                {
                    if (hasAudio) // May only have 1 audio track!
                        return false;
                    hasAudio = true;
                }
                else if (isVideoTrack(trk))
                {
                    if (hasVideo) // May only have 1 video track!
                        return false;
                    hasVideo = true;
                }
                else
                    return false; // Invalid input media type.
            }

            // Normal audio-video interleaved tracks.
            if (hasAudio || hasVideo)
                return true;
        }
        catch (Exception e) {}
        return false;
    }

    /**
     * Does the passed file have a video track?
     */
    public boolean hasVideoTrack(String fname)
    {
        boolean has = false;
        try
        {
            if (!fileExists(fname))
                return false;
            MediaFile f = MediaFile.open(fname);
            has = isVideoTrack(f.getTrack());
            f.close();
        }
        catch (Exception e) {}
        return has;
    }

    /**
     * Test whether the passed track is supported video data.
     * Object types 108 and 192 are not accepted; object type 32 only
     * with a channel count of 1.
     */
    public boolean isVideoTrack(Track iTrack)
    {
        boolean aokay = false;
        try
        {
            // Media type 4 is checked first. Any exception, including a null track, yields false.
            if (iTrack.getMediaType() == 4)
            {
                switch (iTrack.getObjectType())
                {
                    case 32:
                        // Object type 32 is accepted only when the channel count is 1. Otherwise
                        // it falls through into case 108's break and stays rejected.
                        SampleDescription sd = (SampleDescription)iTrack.getEntry().getConfig();
                        if (sd.getSampleEntry().getChannelCount() == 1)
                        {
                            aokay = true;
                            break;
                        }
                    case 108:
                        break;
                    case 192:
                        break;
                    default:
                        aokay = true;
                        break;
                }
            }
        }
        catch (Exception e) {}
        return aokay;
    }

    //==========================================================================
    //

    /**
     * Format the track information and report it to the listeners.
     *
     * @param iTrack    --  MediaFile reference object.
     * @param iDuration --  Time in seconds.
     */
    private void reportTrackInfo(MediaFile iTrack, double iDuration)
    throws Exception
    {
        // Display track and encoding information.
        String duration = null;
        // Durations under a second are shown in whole milliseconds, others to a tenth of a second.
        // For example, 0.25 is shown as "250ms" and 12.34 as "12.3s".
        if (iDuration < 1)
        {
            duration = String.valueOf(Math.round(1000 * iDuration)) + "ms";
        }
        else
        {
            duration = String.valueOf(Math.round(10.0 * iDuration) / 10.0) + "s";
        }

        String message = null;
        int mediaType = iTrack.getMediaType();
        int codecId = iTrack.getCodecId();
        Track trk = iTrack.getTrack();
        final int AUDIO = 0;
        final int VIDEO = 1;
        final int VISUAL = 2;
        int sampleEntryType = -1;
        // Audio is tested first, then supported video. Video with codec id 108 or 192 is reported
        // as VISUAL and never gets an ISMA id. Any other track reports nothing.
        if (isAudioTrack(trk))
            sampleEntryType = AUDIO;
        else if (isVideoTrack(trk))
            sampleEntryType = VIDEO;
        else if (mediaType == 4 &&
                 (codecId == 108 || codecId == 192))
            sampleEntryType = VISUAL;

        String codecName = null;
        int trackId = -1;
        if (sampleEntryType == AUDIO)
        {
            codecName = CodecNames.getCodecName(mediaType, codecId);

            int timescale = iTrack.getTimescale();
            message = codecName + " -- " + duration + ",  " + timescale + " Hz";
            int channelCount = 0;

            switch (codecId)
            {
                case 64:
                    AudioSpecificConfig asc = (AudioSpecificConfig)trk.getEntry().getConfig();
                    if (asc != null)
                    {
                        channelCount = asc.getChannelCount();
                        if (ismaMode)
                            trackId = TrackUtils.getTrackId(trk);
                    }
                    break;
                // Codecs 193 and 195 are always shown with a count of 1. Codecs other than these
                // and 64 show no count.
                case 193:
                case 195:
                    channelCount = 1;
                    break;
            }

            if (channelCount > 0)
                message += ",  " + channelCount + " " + messages.getString("w");
            if (ismaMode)
            {
                message += ",  ISMA " + messages.getString("x") + " ";
                if (trackId >= 0)
                    message += trackId;
                else
                    message += messages.getString("y");
            }

            report(0, formatMessage(0, message, null));
        }
        else if (sampleEntryType == VIDEO || sampleEntryType == VISUAL)
        {
            if (sampleEntryType == VIDEO)
            {
                // Codec 32 gets a fixed name instead of the table lookup.
                if (codecId == 32)
                    codecName = "MPEG-4 Video";
                else
                    codecName = CodecNames.getCodecName(mediaType, codecId);
            }
            else
                codecName = CodecNames.getCodecName(mediaType, codecId);

            message = codecName + " -- " + duration + ",  ";

            // Append the frame size.
            final Dimension dim = iTrack.getDimension();
            message += (int)dim.getWidth()  + " x " + (int)dim.getHeight();

            if (sampleEntryType == VIDEO && ismaMode)
                trackId = TrackUtils.getTrackId(trk);
            if (ismaMode)
            {
                message += ",  ISMA " + messages.getString("x") + " ";
                if (trackId >= 0)
                    message += trackId;
                else
                    message += messages.getString("y");
            }
            report(0, formatMessage(0, message, null));
        }
    }

    /**
     * Prefix a message according to its level and the input file it concerns.
     *
     * @param iQuality    --  Message level: 0=plain, 1=warning, else error.
     * @param iMessage    --  Message text.
     * @param iInputFile  --  Related file name, or NULL.
     */
    private String formatMessage(int iQuality, String iMessage, String iInputFile)
    {
        String preFix = null;
        // Level 0 has no prefix and level 1 uses key "b". Every other level, including 100, uses
        // key "c".
        switch (iQuality)
        {
            case 0:
                preFix = "";
                break;
            case 1:
                preFix = messages.getString("b") + ": ";
                break;
            default:
                preFix = messages.getString("c") + ": ";
                break;
        }

        String errMsg;
        if(iInputFile != null)
            errMsg = preFix + "(" + iInputFile + ") " + iMessage;
        else
            errMsg = preFix + iMessage;

        return errMsg;
    }

    //==========================================================================
    //
    // Make it easy to set up a runnable or Thread for this object instance:

    /**
     * Run the configured conversion, e.g. from a Thread.
     */
    public void run()
    {
        try
        {
            runConversion();
        }
        catch (Exception e)
        {
            report(2, formatMessage(2, e.getMessage(), null));
            report(100, messages.getString("d"));
        }
    }
}
