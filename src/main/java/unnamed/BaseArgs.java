package unnamed;

import java.util.Vector;

/**
 * Base of the command argument objects. It holds the options every command
 * takes: <code>-l level</code>, the lowest message type shown (0 info,
 * 1 debug, 2 warning, 3 error, 4 fatal).
 */
public abstract class BaseArgs
{
    private int logLevel = 2;

    public BaseArgs()
    {
    }

    public BaseArgs(BaseArgs defaults)
    {
        logLevel = defaults.getLogLevel();
    }

    public int getLogLevel()
    {
        return logLevel;
    }

    /**
     * Reads the common options; args[0], the command, is skipped.
     *
     * @return the indices of the arguments consumed
     */
    public Vector parseCommonArgs(String[] args)
    {
        Vector indices = new Vector();
        for (int i = 1; i + 1 < args.length; i++) {
            if (args[i].equalsIgnoreCase("-l")) {
                try {
                    logLevel = Integer.parseInt(args[i + 1]);
                } catch (NumberFormatException e) {
                    // keeps the previous level
                }
                indices.add(Integer.valueOf(i));
                indices.add(Integer.valueOf(++i));
            }
        }
        return indices;
    }

    public abstract Vector parseArgs(String[] args);

    public abstract Vector getHelpLines();

    public abstract void printUsage();

    public abstract void printNotes();
}
