/*
 * Holds a file name and a log level and passes log messages to the registered listeners. Each
 * message is sent to every listener through the method chosen by its type. The log level is only
 * stored here and is not used as a filter.
 */
package unnamed;

import javax.swing.event.EventListenerList;

/**
 * A document file with a name and a log level that reports its messages to
 * ConversionListener2 listeners.
 */
public abstract class DocumentBase
{
    private String fileName = null;
    private int logLevel = 0;
    private EventListenerList listeners = new EventListenerList();

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public int getLogLevel()
    {
        return logLevel;
    }

    public void setLogLevel(int logLevel)
    {
        this.logLevel = logLevel;
    }

    public void addListener(ConversionListener2 listener)
    {
        listeners.add(ConversionListener2.class, listener);
    }

    /**
     * Type 0 goes to info, 1 to debug, 3 to error and 4 to fatal; 2 or any other value goes to
     * warning.
     */
    public void fireLogMessage(LogMessage msg)
    {
        // getListeners returns an array of the listeners as they stand when the call is made.
        for (ConversionListener2 l : listeners.getListeners(ConversionListener2.class)) {
            switch (msg.getType()) {
                case 0: l.infoMessage(msg); break;
                case 1: l.debugMessage(msg); break;
                case 3: l.errorMessage(msg); break;
                case 4: l.fatalMessage(msg); break;
                default: l.warningMessage(msg); break;
            }
        }
    }
}
