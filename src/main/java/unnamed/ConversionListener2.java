package unnamed;

import java.util.EventListener;

/**
 * Hears the messages of a conversion service, one method per message type.
 */
public interface ConversionListener2 extends EventListener
{
    void infoMessage(LogMessage msg);

    void debugMessage(LogMessage msg);

    void warningMessage(LogMessage msg);

    void errorMessage(LogMessage msg);

    void fatalMessage(LogMessage msg);
}
