package unnamed;

/**
 * A service that sends LogMessages to ConversionListener2 listeners.
 */
public interface ListenerSource
{
    void addListener(ConversionListener2 listener);

    void log(int type, int code, String text);

    void dispatch(LogMessage msg);
}
