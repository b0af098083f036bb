/*
 * Logs a conversion's exceptions through the given source, adding the stack trace when the level
 * set by configure is 1.
 */
package unnamed;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Reports the exceptions of a conversion through its source.
 */
public class ConversionMonitor
{
    /**
     * Static, so one configure call sets it for every source.
     */
    private static int level = 0;

    public static void configure(ListenerSource src, int aLevel)
    {
        level = aLevel;
    }

    public static void handleException(ListenerSource src, Exception e)
    {
        src.log(4, 0, e.toString());
        if (level == 1) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            src.log(1, 0, trace.toString());
        }
    }
}
